/*
 * Base activity for promos that receives its dependencies through a BehaviorSubject, finishes with
 * one of three result codes, and passes activity results on to registered listeners.
 */
package com.dradario.custompromos.promos.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.subjects.BehaviorSubject
import promo.sdk.core.di.dependencies.PromosDependencies
import promo.sdk.core.result.PromoActivityResultListenerRegistry
import promo.sdk.core.result.PromoActivityResultListenerRegistry.PromoActivityResultListener

abstract class PromoActivity
    : AppCompatActivity(), PromoActivityResultListenerRegistry {

    // A BehaviorSubject replays the latest dependencies to late subscribers, so setDependencies
    // may be called before or after a subclass subscribes.
    val dependenciesSubject = BehaviorSubject.create<PromosDependencies>()!!
    // Set semantics: adding the same listener twice registers it only once.
    private val resultListeners: MutableSet<PromoActivityResultListener> = mutableSetOf()

    private fun finishWithResult(result: Int) {
        // The outer result code is always RESULT_OK; the outcome travels in the extras under
        // RESULT_NAME, so a click yields RESULT_OK with 4541.
        setResult(RESULT_OK, Intent().putExtras(Bundle().also { it.putInt(RESULT_NAME, result) }))
        finish()
    }

    protected fun finishCancelled() {
        finishWithResult(RESULT_CANCELED)
    }

    protected fun closePromoWithClickAction() {
        finishWithResult(RESULT_CLICKED)
    }

    protected fun finishWithError() {
        finishWithResult(RESULT_ERROR)
    }

    fun setDependencies(provider: PromosDependencies) {
        dependenciesSubject.onNext(provider)
    }

    override fun addResultListener(listener: PromoActivityResultListener) {
        resultListeners.add(listener)
    }

    override fun removeResultListener(listener: PromoActivityResultListener) {
        resultListeners.remove(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every registered listener sees every request code, so each listener must do its own
        // filtering.
        for (listener in resultListeners) {
            listener.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        const val RESULT_NAME = "PromoActivity.Result"
        const val RESULT_CANCELED = 0
        const val RESULT_CLICKED = 4541
        const val RESULT_ERROR = 5567
    }
}
