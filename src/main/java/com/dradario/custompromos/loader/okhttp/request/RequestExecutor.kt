/*
 * Wraps a blocking OkHttp call in a lazy Maybe.
 */
package com.dradario.custompromos.loader.okhttp.request

import io.reactivex.Maybe
import okhttp3.OkHttpClient
import okhttp3.Request

/** The status, body and ETag of an answer. */
data class LoaderResult(val code: Int, val body: String, val etag: String?)

object RequestExecutor {

    /** Runs [request] when subscribed; a failed call ends in an error. */
    fun execute(request: Request, client: OkHttpClient): Maybe<LoaderResult> = Maybe.fromCallable {
        // Every status code gives a result, so callers must check code. use closes the response; a
        // missing body gives an empty string and a missing ETag header gives null.
        client.newCall(request).execute().use { response ->
            LoaderResult(response.code(), response.body()?.string().orEmpty(), response.header("ETag"))
        }
    }
}
