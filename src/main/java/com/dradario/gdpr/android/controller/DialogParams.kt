/*
 * Groups the app name, access mode, legal info and privacy params that showDialogWithParams stores
 * and passes on to the consent dialog.
 */
package com.dradario.gdpr.android.controller

import com.dradario.gdpr.base.AccessMode
import com.dradario.gdpr.base.AppLegalInfo
import com.dradario.gdpr.base.PrivacyParams

data class DialogParams(
        val appName: String,
        val accessMode: AccessMode,
        val appLegalInfo: AppLegalInfo,

        val privacyParams: PrivacyParams,
        val customDialogParams: CustomDialogParams? = null
)
