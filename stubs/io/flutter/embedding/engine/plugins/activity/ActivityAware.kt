/* Stand-in for Flutter's ActivityAware: a plug-in that is told of the host activity. */
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

/**
 * Lacks the config-change callbacks of Flutter's interface, so no plug-in is told of a detach and
 * reattach for a configuration change.
 */
interface ActivityAware {

    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}

class ActivityPluginBinding(val activity: Activity)
