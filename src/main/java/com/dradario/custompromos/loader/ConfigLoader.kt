/*
 * load reads the address and timeout from the subclass and hands them to loadConfig, which reports
 * to a ConfigLoaderListener. create builds the OkHttp-backed loader and wires in a file cache
 * under filesDir/promo_config, an ETag store, logcat logging, the device request data and an
 * analytics sender over the given logger.
 */
package com.dradario.custompromos.loader

import android.content.Context
import app.info.DeviceInfo
import app.logging.LogcatLogger
import app.analytics.logger.AnalyticsLogger
import com.dradario.custompromos.loader.etag.ETagStore
import com.dradario.custompromos.loader.okhttp.OkHttpConfigLoader
import kotlinx.serialization.json.Json
import promo.sdk.core.analytics.config.ConfigAnalyticsSender
import promo.sdk.core.data.cache.Cache
import java.io.File

/**
 * Loads the promo config from [getUrl], falling back to the cached and then the bundled one.
 */
abstract class ConfigLoader {

    abstract fun getCachedConfig(): ConfigResponse
    abstract fun getDefaultConfig(): ConfigResponse
    abstract fun getTimeout(): Long
    abstract fun getUrl(): String
    /**
     * The result reaches the listener either through onComplete with a ConfigResponse or through
     * onError.
     */
    abstract fun loadConfig(url: String, timeoutSeconds: Long, listener: ConfigLoaderListener)
    abstract fun getAppVersion(): String

    fun getLibraryVersion() = LIBRARY_VERSION

    /** Loads the config from the configured address within the configured timeout. */
    fun load(listener: ConfigLoaderListener) = loadConfig(getUrl(), getTimeout(), listener)

    /**
     * create passes the timeout in seconds and the default kotlinx Json instance to the loader.
     */
    companion object {
        // Also sent to the server as libraryVersion by DeviceConfigRequestDataProvider.
        const val LIBRARY_VERSION = "1.0.0"

        /**
         * The loader of the config at [url], with [configAssetFilePath] as the bundled default;
         * requests and their results are logged to [analyticsLogger].
         */
        fun create(
            context: Context,
            url: String,
            configAssetFilePath: String,
            timeoutSeconds: Long,
            deviceInfo: DeviceInfo,
            analyticsLogger: AnalyticsLogger
        ): ConfigLoader = OkHttpConfigLoader(
            context = context,
            jsonParser = Json,
            deviceInfoResolver = deviceInfo,
            configAssetFilePath = configAssetFilePath,
            timeout = timeoutSeconds,
            cache = Cache(File(context.filesDir, "promo_config")),
            etagStore = ETagStore(context),
            logger = LogcatLogger(),
            url = url,
            configRequestDataProvider = DeviceConfigRequestDataProvider(context, deviceInfo),
            configAnalyticsSender = ConfigAnalyticsSender(analyticsLogger)
        )
    }
}
