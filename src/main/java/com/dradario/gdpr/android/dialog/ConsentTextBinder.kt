/*
 * Extension functions that fill the title and description TextViews of the GDPR and CCPA dialogs
 * from ConsentDialogArguments. Each description formats link labels into a template string. It
 * then passes each label to makeClickable with a callback into ConsentController.
 * LinkMovementMethod is set on the view so those clickable spans receive taps.
 */
package com.dradario.gdpr.android.dialog

import android.content.Context
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.dradario.gdpr.android.ConsentDialogArguments
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.controller.ConsentController
import com.dradario.gdpr.android.makeClickable

/**
 * The same label strings are formatted into the template and passed to makeClickable, so both uses
 * see identical text.
 */
internal fun TextView.updateGdprDescription(dialogContext: Context, consentArguments: ConsentDialogArguments) {
    val termsOfUse = context.getString(R.string.gdpr_terms)
    val privacyPolicy = context.getString(R.string.gdpr_privacy_policy)
    // The age goes in as a string, for example 16 becomes "16".
    val link = context.getString(R.string.legal_link, termsOfUse, privacyPolicy, consentArguments.age.toString())
    val legalType = consentArguments.legalType
    // Without LinkMovementMethod, clickable spans in a TextView don't react to taps.
    movementMethod = LinkMovementMethod.getInstance()
    SpannableString(link).apply {
        // legalType is captured so each link opens the document type named in the arguments.
        makeClickable(dialogContext, termsOfUse) { ConsentController.showTermsOfUse(legalType) }
        makeClickable(dialogContext, privacyPolicy) { ConsentController.showPrivacyPolicy(legalType) }
    }.let { text = it }
}

internal fun TextView.updateGdprTitle(dialogContext: Context, consentArguments: ConsentDialogArguments) {
    // The app name from the arguments fills the title template.
    text = dialogContext.getString(R.string.dialog_title, consentArguments.appName)
}

internal fun TextView.updateCcpaDescription(dialogContext: Context, consentArguments: ConsentDialogArguments) {
    val termsOfUse = context.getString(R.string.gdpr_terms)
    val privacyPolicy = context.getString(R.string.gdpr_privacy_policy)
    val doNotSell = context.getString(R.string.the_options_of_settings)
    // Here the template is read from dialogContext, while the labels come from the view's own
    // context.
    val link = dialogContext.getString(R.string.ccpa_dialog_description_new, termsOfUse, privacyPolicy, doNotSell)

    val legalType = consentArguments.legalType
    movementMethod = LinkMovementMethod.getInstance()
    SpannableString(link).apply {
        makeClickable(dialogContext, termsOfUse) { ConsentController.showTermsOfUse(legalType) }
        makeClickable(dialogContext, privacyPolicy) { ConsentController.showPrivacyPolicy(legalType) }
        // This third link opens ConsentController.showPopup rather than a legal page.
        makeClickable(dialogContext, doNotSell) { ConsentController.showPopup() }
    }.let { text = it }
}

internal fun TextView.updateCcpaTitle(dialogContext: Context) {
    text = dialogContext.getString(R.string.ccpa_dialog_title)
}
