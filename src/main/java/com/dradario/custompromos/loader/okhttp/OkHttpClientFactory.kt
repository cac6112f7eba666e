/*
 * Builds an OkHttp client whose connect, read and write timeouts all equal timeoutSeconds, and
 * whose interceptor puts one fixed User-Agent on every request.
 */
package com.dradario.custompromos.loader.okhttp

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

fun createClient(userAgent: String, timeoutSeconds: Long): OkHttpClient {
    return OkHttpClient().newBuilder()
        .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val newRequest = chain.request().newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent)
                .build()

            chain.proceed(newRequest)
        }
        .build()
}
