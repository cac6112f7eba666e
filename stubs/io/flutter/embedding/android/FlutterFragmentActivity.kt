/*
 * Stand-in for Flutter's FlutterFragmentActivity: a FragmentActivity that creates the engine,
 * lets the app register its plug-ins and attaches them to itself.
 */
package io.flutter.embedding.android

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine

open class FlutterFragmentActivity : FragmentActivity() {

    lateinit var flutterEngine: FlutterEngine
        private set

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stub's engine runs no Dart code and shows no Flutter view, unlike Flutter's
        // activity, which hosts the UI in a FlutterFragment.
        flutterEngine = FlutterEngine(this)
        configureFlutterEngine(flutterEngine)
        flutterEngine.attachToActivity(this)
    }

    override fun onDestroy() {
        flutterEngine.detachFromActivity()
        super.onDestroy()
    }
}
