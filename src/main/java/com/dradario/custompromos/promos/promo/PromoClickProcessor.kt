/*
 * Wraps one campaign id and is made only through forCampaign. The default click handling logs the
 * campaign and the activity's local class name, then runs the caller's close callback.
 */
package com.dradario.custompromos.promos.promo

import android.app.Activity
import android.util.Log

/**
 * Handles a click on a campaign's promo.
 */
class PromoClickProcessor private constructor(private val campaignId: String) {

    /** The default handling: the click is logged and the promo closes with the click action. */
    fun onPromoClickedDefault(activity: Activity, closeWithClickAction: () -> Unit) {
        Log.i("PromoClickProcessor", "Promo of campaign $campaignId clicked in ${activity.localClassName}")
        closeWithClickAction()
    }

    companion object {
        fun forCampaign(campaignId: String) = PromoClickProcessor(campaignId)
    }
}
