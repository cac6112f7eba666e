/*
 * Holds the image loader shared by promo screens. Once installed on the application, it passes
 * itself to each PromoActivity as that activity is created.
 */
package promo.sdk.core.di.dependencies

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import app.session.util.ActivityLifecycleTracker
import com.dradario.custompromos.promos.activities.PromoActivity
import io.reactivex.Single
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * What the promo screens need, handed to each promo activity that the app creates.
 */
class PromosDependencies(val imageLoader: ImageLoader = ImageLoader(OkHttpClient())) {

    /** Fetches and decodes an image when subscribed. */
    class ImageLoader(private val client: OkHttpClient) {
        /**
         * The request runs only on subscription and blocks the subscribing thread, since no
         * scheduler is set here.
         */
        fun getImage(url: String): Single<Bitmap> = Single.fromCallable {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Image request failed: ${response.code()}")
                BitmapFactory.decodeStream(response.body()?.byteStream()) ?: throw IOException("Not an image: $url")
            }
        }
    }

    /** Hands these dependencies to every promo activity that [application] creates. */
    fun install(application: Application) {
        // install should run before any promo activity is created, and each call registers another
        // callback.
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleTracker() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                (activity as? PromoActivity)?.setDependencies(this@PromosDependencies)
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }
}
