/*
 * Stand-in for the Flutter engine, which no registry serves: it holds the messenger, attaches
 * the plug-ins added to it, and tells the activity-aware ones of the host activity.
 */
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {

    val binaryMessenger = BinaryMessenger()
    val plugins = Plugins()

    private val pluginBinding = FlutterPlugin.FlutterPluginBinding(context.applicationContext, binaryMessenger)
    private var activityBinding: ActivityPluginBinding? = null

    inner class Plugins {
        internal val added = mutableListOf<FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            // A second plug-in of the same class is added and attached again in this stub, while
            // Flutter's engine logs a warning and skips it.
            added += plugin
            plugin.onAttachedToEngine(pluginBinding)
            activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
        }
    }

    fun attachToActivity(activity: Activity) {
        activityBinding = ActivityPluginBinding(activity).also { binding ->
            plugins.added.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
        }
    }

    fun detachFromActivity() {
        activityBinding = null
        plugins.added.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
    }
}
