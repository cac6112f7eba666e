/*
 * Registers the analytics, consent and purchase plugins each time an engine is configured, and
 * exposes the application's purchase tracker to them.
 */
package app

import app.analytics.AnalyticsPlugin
import app.consent.ConsentPlugin
import app.purchase.PurchaseComponents
import app.purchase.PurchasePlugin
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The launcher: hosts the Flutter engine with the app's plugins. It gives the purchase plugin its
 * tracker, whose name the analytics components already take.
 */
class MainActivity : FlutterFragmentActivity(), PurchaseComponents {

    /**
     * Read on each access. It throws ClassCastException if the application is not HostApplication,
     * and it needs HostApplication.onCreate to have run.
     */
    override val tracker get() = (application as HostApplication).purchaseTracker

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(AnalyticsPlugin())
        flutterEngine.plugins.add(ConsentPlugin())
        flutterEngine.plugins.add(PurchasePlugin())
    }
}
