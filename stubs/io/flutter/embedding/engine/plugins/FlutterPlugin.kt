/* Stand-in for Flutter's FlutterPlugin: what the engine hands a plug-in when it is attached. */
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {

    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * Carries only the context and messenger, unlike Flutter's binding, which also offers the
     * engine, assets and texture and platform-view registries.
     */
    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)
}
