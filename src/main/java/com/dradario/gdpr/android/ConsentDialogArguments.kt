/*
 * Carries a consent dialog's settings across a Bundle. toBundle flattens each field to a primitive
 * or parcelable, and fromBundle rebuilds them with defaults for missing keys, so both sides must
 * use the same keys.
 */
package com.dradario.gdpr.android

import android.os.Bundle
import com.dradario.gdpr.android.controller.CustomDialogParams
import com.dradario.gdpr.base.AppLegalInfo
import com.dradario.gdpr.base.ConsentType
import com.dradario.gdpr.base.Theme

/**
 * What a consent dialog shows, carried in the dialog's arguments bundle.
 */
data class ConsentDialogArguments(
    val customDialogConfig: CustomDialogParams?,
    val consentType: ConsentType,
    val appName: String,
    val age: Int,
    val themeResId: Int,
    val theme: Theme,
    val legalType: AppLegalInfo
) {

    fun toBundle() = Bundle().apply {
        putParcelable(CUSTOM_DIALOG, customDialogConfig)
        // Stored as the numeric id and mapped back through ConsentType.fromId, so a missing key
        // reads as 0 and becomes NONE.
        putInt(CONSENT_TYPE, consentType.id)
        putString(APP_NAME, appName)
        putInt(AGE, age)
        putInt(THEME_RES_ID, themeResId)
        putString(THEME, theme.name)
        // Saved as a boolean: Primary writes true and Secondary writes false, and reading maps
        // false back to Secondary.
        putBoolean(PRIMARY_LEGAL, legalType == AppLegalInfo.Primary)
    }

    companion object {
        private const val CUSTOM_DIALOG = "customDialog"
        private const val CONSENT_TYPE = "consentType"
        private const val APP_NAME = "appName"
        private const val AGE = "age"
        private const val THEME_RES_ID = "themeResId"
        private const val THEME = "theme"
        private const val PRIMARY_LEGAL = "primaryLegal"

        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle) = ConsentDialogArguments(
            customDialogConfig = bundle.getParcelable(CUSTOM_DIALOG),
            consentType = ConsentType.fromId(bundle.getInt(CONSENT_TYPE)),
            appName = bundle.getString(APP_NAME).orEmpty(),
            age = bundle.getInt(AGE),
            themeResId = bundle.getInt(THEME_RES_ID),
            theme = Theme.valueOf(bundle.getString(THEME, Theme.LIGHT.name)),
            legalType = if (bundle.getBoolean(PRIMARY_LEGAL)) AppLegalInfo.Primary else AppLegalInfo.Secondary
        )
    }
}
