/*
 * Maps a LoaderResult to a ConfigResponse in the Rx chain, throwing for any status outside 200 to
 * 299, so for example a 304 or a 500 ends in the subscriber's error branch rather than producing a
 * response.
 */
package com.dradario.custompromos.loader.okhttp

import com.dradario.custompromos.loader.ConfigResponse
import com.dradario.custompromos.loader.okhttp.request.LoaderResult
import io.reactivex.functions.Function

internal class ResponseMapper : Function<LoaderResult, ConfigResponse> {

    override fun apply(loaderResult: LoaderResult): ConfigResponse {
        if (loaderResult.code !in 200..299) {
            val message = "Failed to load remote config. Error code: ${loaderResult.code}"
            throw IllegalStateException(message)
        }

        return ConfigResponse.create(loaderResult.body, loaderResult.etag)
    }

    companion object {
        val instance = ResponseMapper()
    }
}
