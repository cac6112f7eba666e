/*
 * Shows an HTML promo in a WebView. onCreate checks the three intent extras, loads the page and
 * starts a timeout. A finished page cancels that timeout, while a main-frame error or the timeout
 * itself ends the activity through finishWithError; back and the close button end it through
 * finishCancelled. The timeout runnable runs on a main-thread handler and is removed when the page
 * finishes and on destroy.
 */
package com.dradario.custompromos.promos.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import app.util.hasAllExtras
import app.util.hideSystemUi
import com.dradario.custompromos.promos.promo.PromoClickProcessor
import java.util.concurrent.TimeUnit
import promo.sdk.core.R

internal class HtmlActivity : BasePromoActivity() {

    /**
     * Read only after hasRequiredParams has confirmed the extra; otherwise the !! throws.
     */
    private val campaignId get() = intent.getStringExtra(EXTRA_CAMPAIGN_ID)!!

    /**
     * Bound to the main looper, so the timeout runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val timeoutRunnable = Runnable {
        logWarning("Can't load page due to timeout. Url: ${intent.getStringExtra(HTML_URL_EXTRA)}")
        finishWithError()
    }

    companion object {
        private const val EXTRA_CAMPAIGN_ID = "campaignId"
        private const val HTML_URL_EXTRA = "htmlUrl"
        private const val HTML_TIMEOUT = "timeoutSeconds"
    }

    /**
     * Each missing key is passed to the callback, which logs it.
     */
    private fun hasRequiredParams(): Boolean = intent.hasAllExtras(
        EXTRA_CAMPAIGN_ID, HTML_URL_EXTRA, HTML_TIMEOUT
    ) { requiredParameter ->
        logError("Can't find parameter with key '$requiredParameter' in intent. Closing promo.")
    }

    /**
     * Back closes the promo through finishCancelled instead of the default handling.
     */
    override fun onBackPressed() {
        finishCancelled()
    }

    private fun logError(message: String) {
        Log.e("HtmlActivity", message)
    }

    private fun logWarning(message: String) {
        Log.w("HtmlActivity", message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extras no content view is set and the activity closes with an error result.
        if (hasRequiredParams()) {
            setupViews()
        } else {
            finishWithError()
        }
    }

    /**
     * The timeout counts from here: a timeoutSeconds of 10 gives a 10000 ms delay, and 0 runs it
     * on the next pass of the message loop.
     */
    private fun setupViews() {
        setContentView(R.layout.activity_html)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finishCancelled() }
        findViewById<WebView>(R.id.wvPromo).apply {
            webViewClient = PromoWebViewClient()
            // The !! holds because onCreate calls setupViews only after hasRequiredParams.
            loadUrl(intent.getStringExtra(HTML_URL_EXTRA)!!)
        }
        // A missing page by the timeout closes the promo with an error.
        handler.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(intent.getIntExtra(HTML_TIMEOUT, 0).toLong()))
    }

    override fun onDestroy() {
        // Removed so the timeout cannot finish an activity that has already been destroyed.
        handler.removeCallbacks(timeoutRunnable)
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the system bars again each time the window regains focus.
        if (hasFocus) {
            hideSystemUi()
        }
    }

    /** A loaded page shows; a link followed in it is the promo's click. */
    private inner class PromoWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            // Cancels the timeout first, so a loaded page stays open.
            handler.removeCallbacks(timeoutRunnable)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Errors in images or other subresources are ignored; only a failed main page closes
            // the promo.
            if (request.isForMainFrame) {
                logError("Can't load page. Error: ${error.description}")
                finishWithError()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            PromoClickProcessor.forCampaign(campaignId)
                .onPromoClickedDefault(this@HtmlActivity, ::closePromoWithClickAction)
            // Returning true stops the WebView from navigating, so the page stays as it is while
            // the click action runs.
            return true
        }
    }
}
