/*
 * Turns a trial period string into a whole number of days, returning 0 for empty or unparsable
 * text.
 */
package com.dradario.inapplibrary.trial

import android.text.TextUtils

object TrialPeriods {

    @JvmStatic
    fun parseTrialDays(trialPeriod: String): Long {
        return if (TextUtils.isEmpty(trialPeriod)) {
            0
        } else {
            try {
                // Years and months are dropped, so "P1M" yields 0 days.
                Period.parse(trialPeriod).days.toLong()
            } catch (e: RuntimeException) {
                e.printStackTrace()
                0
            }
        }
    }
}
