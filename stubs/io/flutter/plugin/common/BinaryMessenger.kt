/*
 * Stand-in for the Flutter engine's messenger, which no registry serves: it keeps the handler of
 * each channel that a plug-in registers and plays the Dart side's part, sending a method call to
 * that handler or listening to an event channel.
 */
package io.flutter.plugin.common

class BinaryMessenger {

    internal val methodHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    internal val streamHandlers = mutableMapOf<String, EventChannel.StreamHandler>()

    /** Sends [call] to the plug-in that registered [channel]; an unknown channel is not implemented. */
    fun invokeMethod(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // No codec runs here, so arguments and results pass as objects, and a value that Flutter's
        // standard codec cannot encode reaches the handler unchanged.
        val handler = methodHandlers[channel] ?: return result.notImplemented()
        // As the engine does, an exception in the handler answers the call with an error.
        try {
            handler.onMethodCall(call, result)
        } catch (e: RuntimeException) {
            result.error("error", e.message, null)
        }
    }

    /** Starts listening on the event [channel]; false when no plug-in registered it. */
    fun listen(channel: String, sink: EventChannel.EventSink): Boolean {
        val handler = streamHandlers[channel] ?: return false
        handler.onListen(null, sink)
        return true
    }
}
