/*
 * A success-or-failure value for plugin calls. map and flatMap run only on Success and pass an
 * Error through unchanged, which its Nothing type allows.
 */
package com.app.plugins.common.result

import com.app.plugins.common.failure.base.PluginFailure

sealed class PluginResult<out T> {

    data class Success<out T>(val value: T) : PluginResult<T>()

    data class Error(val failure: PluginFailure, val message: String) : PluginResult<Nothing>()

    inline fun <R> flatMap(transform: (T) -> PluginResult<R>): PluginResult<R> = when (this) {
        is Success -> transform(value)
        is Error -> this
    }

    inline fun <R> map(transform: (T) -> R): PluginResult<R> = flatMap { Success(transform(it)) }

    /**
     * onSuccess and onError return the same instance so they can be chained, and each runs only
     * for its own case.
     */
    inline fun onSuccess(action: (T) -> Unit): PluginResult<T> = apply { if (this is Success) action(value) }

    inline fun onError(action: (Error) -> Unit): PluginResult<T> = apply { if (this is Error) action(this) }

    companion object {
        fun success(): PluginResult<Unit> = Success(Unit)
    }
}
