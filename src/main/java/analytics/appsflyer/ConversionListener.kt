/*
 * Receives the attribution SDK's conversion and app-open callbacks and only writes them to logcat
 * under the ConversionListener tag: debug level for data, warning level for failures. A null map
 * or error is printed as null, and the class is open so subclasses can act on the data.
 */
package analytics.appsflyer

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener

/**
 * Logs the attribution data that AppsFlyer reports.
 */
open class ConversionListener : AppsFlyerConversionListener {

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        Log.d("ConversionListener", "conversion data: $data")
    }

    override fun onConversionDataFail(error: String?) {
        Log.w("ConversionListener", "conversion data failed: $error")
    }

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
        Log.d("ConversionListener", "app open attribution: $data")
    }

    override fun onAttributionFailure(error: String?) {
        Log.w("ConversionListener", "attribution failed: $error")
    }
}
