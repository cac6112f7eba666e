/*
 * Remembers one active subscription SKU and the time its trial ends, in private preferences.
 */
package com.dradario.inapplibrary

import android.content.Context
import android.content.SharedPreferences

internal class SharedPreferencesSubscriptionStorage(context: Context) : ActiveSubscriptionStorage {

    private val preferences: SharedPreferences = context.getSharedPreferences(
        "activeSubscriptionStorage",
        Context.MODE_PRIVATE
    )

    override fun saveSubscription(sku: String, trialDurationInMillis: Long) {
        // Stores an absolute end time: saving at time 1,000 with a 500 ms trial stores 1,500.
        preferences.edit()
            .putString("sku", sku)
            .putLong("trialEndTime", System.currentTimeMillis() + trialDurationInMillis)
            .apply()
    }

    override fun getSku(): String? = preferences.getString("sku", null)

    /**
     * 0 means no subscription has been saved.
     */
    override fun getTrialEndTime(): Long = preferences.getLong("trialEndTime", 0L)

    override fun clear() {
        // Removes both keys, so getSku returns null and getTrialEndTime returns 0 afterwards.
        preferences.edit()
            .clear()
            .apply()
    }
}
