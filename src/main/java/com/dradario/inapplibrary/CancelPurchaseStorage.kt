/*
 * Keeps cancellation state in private preferences: whether a cancel is needed, whether all
 * purchases need cancelling, and which SKU to cancel.
 */
package com.dradario.inapplibrary

import android.content.Context
import android.content.SharedPreferences

class CancelPurchaseStorage(context: Context) : CancelStorage {

    companion object {
        private const val PREFS = "CANCEL_PURCHASE_PREFS"
        private const val NEED_TO_CANCEL = "NEED_TO_CANCEL"
        private const val NEED_TO_CANCEL_ALL = "NEED_TO_CANCEL_ALL"
        private const val SKU_FOR_CANCEL = "SKU_FOR_CANCEL"
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun isCancelAllNeeded() = preferences.getBoolean(NEED_TO_CANCEL_ALL, false)

    /**
     * apply writes to disk asynchronously, but getters on the same preferences see the new value
     * at once.
     */
    override fun setNeedToCancel(needToCancel: Boolean) {
        preferences.edit()
                .putBoolean(NEED_TO_CANCEL, needToCancel)
                .apply()
    }

    /**
     * A missing SKU reads as an empty string, the same value clear writes, so callers get ""
     * rather than null.
     */
    override fun getSkuForCancel() = preferences.getString(SKU_FOR_CANCEL, "")!!

    /**
     * Resets all three keys in one edit instead of removing them, so readers afterwards see false,
     * false and an empty SKU.
     */
    override fun clear() {
        preferences.edit()
                .putBoolean(NEED_TO_CANCEL, false)
                .putBoolean(NEED_TO_CANCEL_ALL, false)
                .putString(SKU_FOR_CANCEL, "")
                .apply()
    }

    /**
     * This setter and setSkuForCancel are not overrides, so they are only reachable through this
     * concrete class, not through CancelStorage.
     */
    fun setNeedToCancelAll(needToCancelAll: Boolean) {
        preferences.edit().putBoolean(NEED_TO_CANCEL_ALL, needToCancelAll).apply()
    }

    fun setSkuForCancel(sku: String) {
        preferences.edit().putString(SKU_FOR_CANCEL, sku).apply()
    }

    override fun isNeedToCancel() = preferences.getBoolean(NEED_TO_CANCEL, false)

}
