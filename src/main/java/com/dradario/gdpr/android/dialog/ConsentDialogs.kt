/*
 * Builds both consent dialog variants from one layout. The base class inflates the layout through
 * themeWrapper, so the dialog's theme applies, and wires accept-all and settings to
 * ConsentController. Each subclass fills in only the title and description texts.
 */
package com.dradario.gdpr.android.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.controller.ConsentController

/**
 * Title, legal text, "accept all" and the settings popup, in the dialog's theme.
 */
internal abstract class BaseConsentDialog : ConsentDialog() {

    abstract fun bindTexts(title: TextView, description: TextView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LayoutInflater.from(themeWrapper).inflate(R.layout.dialog_consent, container, false).apply {
            // bindTexts runs during view creation, before the view is returned.
            bindTexts(findViewById(R.id.tvTitle), findViewById(R.id.tvDescription))
            findViewById<View>(R.id.btnAcceptAll).setOnClickListener { ConsentController.acceptAll() }
            findViewById<View>(R.id.btnSettings).setOnClickListener { ConsentController.showPopup() }
        }
}

internal class GdprConsentDialog : BaseConsentDialog() {
    /**
     * Each variant has its own tag, one for GDPR and one for CCPA.
     */
    override val dialogTag = "GdprConsentDialog"

    override fun bindTexts(title: TextView, description: TextView) {
        title.updateGdprTitle(themeWrapper, consentArguments)
        description.updateGdprDescription(themeWrapper, consentArguments)
    }
}

internal class CcpaConsentDialog : BaseConsentDialog() {
    override val dialogTag = "CcpaConsentDialog"

    override fun bindTexts(title: TextView, description: TextView) {
        // Unlike the GDPR variant, the CCPA title is set from the theme wrapper alone, without the
        // dialog arguments.
        title.updateCcpaTitle(themeWrapper)
        description.updateCcpaDescription(themeWrapper, consentArguments)
    }
}
