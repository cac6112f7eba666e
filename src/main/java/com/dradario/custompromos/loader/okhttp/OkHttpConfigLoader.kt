/*
 * Loads the promo config by POSTing a JSON request and falls back to a cached or bundled asset
 * config when the network is down, the call fails or the response carries an error. loadConfig
 * builds and executes the request on the io scheduler, maps it through ResponseMapper and reports
 * to the listener on the main thread. A good remote config is cached under the asset path and its
 * ETag stored per device UID, which buildRequest later sends as If-None-Match. Analytics record
 * each request and its outcome.
 */
package com.dradario.custompromos.loader.okhttp

import android.annotation.SuppressLint
import android.content.Context
import com.dradario.custompromos.loader.ConfigLoader
import com.dradario.custompromos.loader.ConfigLoaderListener
import com.dradario.custompromos.loader.ConfigRequestDataProvider
import com.dradario.custompromos.loader.ConfigResponse
import com.dradario.custompromos.loader.appVersionName
import com.dradario.custompromos.loader.etag.ETagStore
import com.dradario.custompromos.loader.isNetworkAvailable
import com.dradario.custompromos.loader.okhttp.request.RequestExecutor
import com.dradario.custompromos.loader.readString
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlinx.serialization.json.Json
import okhttp3.Request
import promo.sdk.core.analytics.config.ConfigAnalyticsSender
import promo.sdk.core.data.cache.Cache
import app.info.DeviceInfo
import app.logging.Logger

internal class OkHttpConfigLoader(
    private val context: Context,
    private val jsonParser: Json,
    private val deviceInfoResolver: DeviceInfo,
    private val configAssetFilePath: String,
    private val timeout: Long,
    private val cache: Cache,
    private val etagStore: ETagStore,
    private val logger: Logger,
    private val url: String,
    private val configRequestDataProvider: ConfigRequestDataProvider,
    private val configAnalyticsSender: ConfigAnalyticsSender
) : ConfigLoader() {

    override fun getCachedConfig(): ConfigResponse {
        // The asset file path doubles as the cache key, matching the write in deliverRemoteConfig;
        // a missing or erroneous entry falls through to getDefaultConfig.
        val cachedConfig = cache[configAssetFilePath, ConfigResponse::class.java]

        return if (cachedConfig == null || cachedConfig.hasError()) {
            logInfo("Cached config not found, getting default config")
            getDefaultConfig()
        } else {
            logInfo("Getting config from cache")
            cachedConfig.withSource(ConfigResponse.Source.CACHE)
        }
    }

    override fun getDefaultConfig(): ConfigResponse {
        return try {
            ConfigResponse.takeDefault(context.assets.open(configAssetFilePath).readString())
        } catch (e: IOException) {
            ConfigResponse.takeDefault("")
        }
    }

    override fun getTimeout() = timeout
    override fun getUrl() = url
    override fun getAppVersion() = context.appVersionName()

    @SuppressLint("CheckResult")
    override fun loadConfig(url: String, timeoutSeconds: Long, listener: ConfigLoaderListener) {
        configAnalyticsSender.sendConfigRequest()
        if (context.isNetworkAvailable()) {
            // Building the request inside fromCallable keeps entity creation and the ETag lookup
            // on the io scheduler chosen below.
            Single.fromCallable { buildRequest() }
                .flatMapMaybe {
                    // A new client is built per load so it uses this call's timeoutSeconds rather
                    // than getTimeout().
                    val client = createClient(buildUserAgent(), timeoutSeconds)
                    RequestExecutor.execute(it, client)
                }
                .toSingle()
                .map(ResponseMapper.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Null reports the request as successful, even if the response later turns
                        // out to hold an error.
                        configAnalyticsSender.sendConfigRequestResult(null)
                        deliverRemoteConfig(it, listener)
                    },
                    {
                        logError(it)
                        configAnalyticsSender.sendConfigRequestResult("errorMessage: ${it.message}")
                        deliverCachedConfig(listener)
                    }
                )
        } else {
            logInfo("No network connection. Trying to use cached or default config response")
            deliverCachedConfig(listener)
            configAnalyticsSender.sendConfigRequestResult("network is not available")
        }
    }

    private fun buildRequest(): Request {
        val requestBody =
            ConfigRequestBody(jsonParser, configRequestDataProvider.buildConfigRequestEntity())
        val requestBuilder = Request.Builder()
            .url(getUrl())
            .post(requestBody)

        logInfo("Making POST request to ${getUrl()}")
        logInfo("With request body: $requestBody")

        // Add ETag header if it exists
        val etagKey = deviceInfoResolver.getDeviceUid()
        if (etagStore.contains(etagKey)) {
            val etag = etagStore[etagKey]
            logInfo("added ETag to request : $etag")
            requestBuilder.addHeader("If-None-Match", etag)
        }
        return requestBuilder.build()
    }

    private fun buildUserAgent(): String {
        // The result has three slash-separated parts; when the http.agent property is unset the
        // first part is empty, so the string starts with a slash.
        val javaAgent = System.getProperty("http.agent").orEmpty()
        return "$javaAgent/${getAppVersion()}/${getLibraryVersion()}"
    }

    private fun logError(e: Throwable) {
        logger.error("OkHttpConfigLoader", e)
    }

    private fun logInfo(message: String) {
        logger.info("OkHttpConfigLoader", message)
    }

    private fun deliverCachedConfig(listener: ConfigLoaderListener) {
        // Calls onError only when even the asset fallback carries an error; otherwise the cached
        // or default response goes to onComplete.
        with(getCachedConfig()) {
            if (hasError()) {
                logInfo("Cached or default config has error")
                listener.onError()
            } else {
                logInfo("Cached or default config received. Json: $config")
                listener.onComplete(this)
            }
        }
    }

    private fun deliverRemoteConfig(response: ConfigResponse, listener: ConfigLoaderListener) {
        // Only an error-free remote response is cached and has its ETag saved, so a bad response
        // never overwrites a good cached config.
        if (response.hasError()) {
            logInfo("Remote config has error. Trying to use cached or default config.")
            deliverCachedConfig(listener)
        } else {
            logInfo("Remote config received. Json: ${response.config}")
            cache[configAssetFilePath] = response
            // A response without an ETag leaves any previously stored ETag in place.
            response.etag?.let { etagStore[deviceInfoResolver.getDeviceUid()] = it }
            listener.onComplete(response)
        }
    }
}
