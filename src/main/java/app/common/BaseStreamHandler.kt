/*
 * Holds the event sink between onListen and onCancel so subclasses can push events to Dart.
 */
package app.common

import io.flutter.plugin.common.EventChannel

/**
 * Keeps the sink while Dart listens; it is null otherwise.
 */
open class BaseStreamHandler : EventChannel.StreamHandler {

    var eventSink: EventChannel.EventSink? = null
        /**
         * Only the channel callbacks change it, so code that sends events must handle null.
         */
        private set

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }
}
