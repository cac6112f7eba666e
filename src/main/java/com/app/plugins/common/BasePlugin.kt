/*
 * A base for the app's Flutter plugins. Attaching to the engine stores the binding and makes this
 * object the handler of the method channel called name; attaching to an activity stores that
 * activity. The accessors return null outside those windows, and subclasses override onMethodCall
 * to answer their methods.
 */
package com.app.plugins.common

import android.app.Activity
import android.app.Application
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Opens the method channel under [name] and keeps the engine and activity the plugin is attached
 * to. A method the plugin does not know answers "not implemented".
 */
open class BasePlugin(val name: String) : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private var attachedActivity: Activity? = null

    fun activity(): Activity? = attachedActivity

    /**
     * Null when the plugin is detached or when the context is not an Application.
     */
    fun application(): Application? = applicationContext() as? Application

    fun applicationContext(): Context? = pluginBinding?.applicationContext

    fun registerEventChannel(name: String, handler: EventChannel.StreamHandler) {
        // checkNotNull throws IllegalStateException if this is called before onAttachedToEngine or
        // after detaching.
        EventChannel(checkNotNull(pluginBinding).binaryMessenger, name).setStreamHandler(handler)
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = binding
        MethodChannel(binding.binaryMessenger, name).setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // A new channel object with the same name and messenger clears the handler that was set on
        // attach.
        MethodChannel(binding.binaryMessenger, name).setMethodCallHandler(null)
        pluginBinding = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        attachedActivity = binding.activity
    }

    override fun onDetachedFromActivity() {
        attachedActivity = null
    }
}
