/*
 * Callback for the result of the background consent check; addInitListener replays an already
 * cached result.
 */
package com.dradario.gdpr.android.controller

import com.dradario.gdpr.base.ConsentResult

interface InitResultListener {
    fun onInitResult(consentResult: ConsentResult)
}
