/*
 * Persists consent choices and flow flags in a private SharedPreferences file, one key per
 * property. Each getter reads the stored value with a default. Each setter writes with commit,
 * which blocks until the write finishes. Instances keep nothing but the preferences handle, so
 * separate instances, such as the one ConsentDialog creates, read and write the same values.
 */
package com.dradario.gdpr.android.storage

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.dradario.gdpr.base.ConsentType

class GdprSettingsStore(context: Context) {

    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private val prefs = context.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE)

    var consentType: ConsentType
        get() {
            // Stored as the enum's numeric id; with nothing stored, NONE's id is read and turned
            // back into a type through fromId.
            return ConsentType.fromId(
                prefs.getInt(CONSENT_TYPE_KEY, ConsentType.NONE.id)
            )
        }
        set(type) {
            prefs.putIntCommit(CONSENT_TYPE_KEY, type.id)
        }

    /**
     * Both collect-data flags default to true, so before any choice is saved, collection counts as
     * enabled.
     */
    var analyticsCollectDataEnabled
        get() = prefs.getBoolean(ANALYTICS_COLLECT_DATA_ENABLED_KEY, true)
        set(analyticsCollectData) {
            prefs.putBooleanCommit(ANALYTICS_COLLECT_DATA_ENABLED_KEY, analyticsCollectData)
        }

    var advertisingCollectDataEnabled
        get() = prefs.getBoolean(ADVERTISING_COLLECT_DATA_ENABLED_KEY, true)
        set(advertisingCollectData) {
            prefs.putBooleanCommit(ADVERTISING_COLLECT_DATA_ENABLED_KEY, advertisingCollectData)
        }

    /**
     * Reads false until a setter has written true.
     */
    var consentFlowCompleted: Boolean
        get() = prefs.getBoolean(WAS_CONSENT_FLOW_COMPLETED_KEY, false)
        set(wasConsentFlowCompleted) {
            prefs.putBooleanCommit(WAS_CONSENT_FLOW_COMPLETED_KEY, wasConsentFlowCompleted)
        }

    var gdprDialogShown
        get() = prefs.getBoolean(WAS_GDPR_DIALOG_SHOWN_KEY, false)
        set(showGdprDialog) {
            prefs.putBooleanCommit(WAS_GDPR_DIALOG_SHOWN_KEY, showGdprDialog)
        }

    /**
     * The lint suppression allows commit instead of apply; commit writes synchronously, so a
     * setter called on the main thread does disk I/O there.
     */
    @SuppressLint("ApplySharedPref")
    private fun SharedPreferences.putIntCommit(key: String, value: Int) {
        val editor = edit()
        editor.putInt(key, value)
        editor.commit()
    }

    @SuppressLint("ApplySharedPref")
    private fun SharedPreferences.putBooleanCommit(key: String, value: Boolean) {
        val editor = edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    companion object {
        private const val CONSENT_TYPE_KEY = "CONSENT_TYPE_KEY"
        private const val ANALYTICS_COLLECT_DATA_ENABLED_KEY = "ANALYTICS_COLLECT_DATA_ENABLED_KEY"
        private const val ADVERTISING_COLLECT_DATA_ENABLED_KEY = "ADVERTISING_COLLECT_DATA_ENABLED_KEY"
        private const val WAS_CONSENT_FLOW_COMPLETED_KEY = "WAS_CONSENT_FLOW_COMPLETED_KEY"
        private const val WAS_GDPR_DIALOG_SHOWN_KEY = "WAS_GDPR_DIALOG_SHOWN_KEY"
        /**
         * Renaming any key or the file name leaves earlier saved values unread, and getters then
         * return their defaults.
         */
        private const val SETTINGS_PREFS_NAME = "GdprSettingsHolder"
    }
}
