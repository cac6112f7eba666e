/*
 * Full-screen banner promo that checks its intent extras on creation, then on every start loads
 * the image from the dependencies delivered through dependenciesSubject. A main-thread timeout
 * races the load: success removes the timeout and shows the bitmap, while timeout or load error
 * finishes with an error result. Tapping the image hands the campaign to PromoClickProcessor with
 * closePromoWithClickAction as the finish step; the close button and Back finish as cancelled.
 */
package com.dradario.custompromos.promos.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.dradario.custompromos.promos.promo.PromoClickProcessor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import promo.sdk.core.R
import app.util.hasAllExtras
import app.util.hideSystemUi

internal class BannerActivity : BasePromoActivity() {

    /**
     * Throws if the extra is missing; it is read only from the click listener, which is set up
     * after hasRequiredParams has passed.
     */
    private val campaignId get() = intent.getStringExtra(EXTRA_CAMPAIGN_ID)!!

    private var imageSubscription: Disposable? = null

    companion object {
        private const val EXTRA_CAMPAIGN_ID = "campaignId"
        private const val IMAGE_URL_EXTRA = "imageUrl"
        private const val IMAGE_TIMEOUT = "timeoutSeconds"
    }

    private fun hasRequiredParams(): Boolean = intent.hasAllExtras(
        EXTRA_CAMPAIGN_ID, IMAGE_URL_EXTRA, IMAGE_TIMEOUT
    ) { requiredParameter ->
        logError("Can't find parameter with key '$requiredParameter' in intent. Closing promo.")
    }

    private fun onCloseRequested() {
        finishCancelled()
    }

    override fun onBackPressed() {
        finishCancelled()
    }

    private fun logError(message: String) {
        Log.e("BannerActivity", message)
    }

    private fun logWarning(message: String) {
        Log.w("BannerActivity", message)
    }

    private fun loadImage() {
        val url = intent.getStringExtra(IMAGE_URL_EXTRA)
        // A missing timeout extra reads as 0, so the timeout is posted with no delay.
        val timeoutSeconds = intent.getIntExtra(IMAGE_TIMEOUT, 0)
        val handler = Handler(Looper.getMainLooper())
        val timeoutRunnable = Runnable {
            logWarning("Can't load image due to timeout. Url: $url. Timeout seconds: $timeoutSeconds")
            finishWithError()
        }

        // flatMapSingle waits until setDependencies has pushed a value; because the subject is a
        // BehaviorSubject, dependencies set before onStart are replayed.
        imageSubscription = dependenciesSubject
            .flatMapSingle { dependencies -> dependencies.imageLoader.getImage(url!!) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { handler.removeCallbacks(timeoutRunnable) }
            .subscribe(
                { bitmap ->
                    handler.removeCallbacks(timeoutRunnable)
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<ImageView>(R.id.ivPromo).setImageBitmap(bitmap)
                },
                { throwable ->
                    logError("Can't load image. Error: $throwable")
                    finishWithError()
                }
            )

        // Posted after subscribing; for example timeoutSeconds 5 schedules finishWithError 5000 ms
        // later unless the success callback removes it first.
        handler.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (hasRequiredParams()) {
            setupViews()
        } else {
            finishWithError()
        }
    }

    private fun setupViews() {
        setContentView(R.layout.activity_banner)
        findViewById<ImageView>(R.id.ivPromo).setOnClickListener {
            PromoClickProcessor.forCampaign(campaignId)
                .onPromoClickedDefault(this, ::closePromoWithClickAction)
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            onCloseRequested()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start because onStop disposes the previous subscription and its timeout.
        loadImage()
    }

    override fun onStop() {
        super.onStop()
        imageSubscription?.dispose()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUi()
        }
    }
}
