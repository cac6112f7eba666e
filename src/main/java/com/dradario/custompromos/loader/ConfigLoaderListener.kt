/*
 * The callback for one config load: onComplete with the response, or onError with no details.
 */
package com.dradario.custompromos.loader

interface ConfigLoaderListener {
    fun onComplete(response: ConfigResponse)
    fun onError()
}
