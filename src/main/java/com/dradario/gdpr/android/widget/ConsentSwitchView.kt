/*
 * A labelled switch row for one consent category. The constructor inflates the layout, and bind
 * sets the switch state, a title chosen by category, a list of clickable legal links, and a view
 * id chosen by category. Toggling the switch updates checked and forwards the new value to
 * onChecked, which the owning code assigns. The listener and texts exist only after bind, so it
 * must run before the row is used.
 */
package com.dradario.gdpr.android.widget

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dradario.gdpr.android.R
import com.dradario.gdpr.android.controller.ConsentController
import com.dradario.gdpr.android.makeClickable
import com.dradario.gdpr.base.ConsentLink
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * ConsentController custom switch view.
 */
class ConsentSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        LinearLayout(context, attrs, defStyle) {

    /**
     * Invoked from the switch listener installed in bind; while it is null, changes are only
     * recorded in checked.
     */
    internal var onChecked: ((Boolean) -> Unit)? = null

    /**
     * Starts true, is overwritten by bind and then by each switch change; only this class can set
     * it.
     */
    internal var checked = true
        private set

    init {
        View.inflate(context, R.layout.view_consent_switch, this)
    }

    fun bind(type: ConsentItemType, links: List<ConsentLink>, checked: Boolean) {
        if (context == null) return

        this.checked = checked

        val switch = findViewById<SwitchMaterial>(R.id.switchCompat)

        // The switch starts disabled with the given state, and the listener is attached
        // afterwards, so on a first bind this setting doesn't reach onChecked.
        switch.isEnabled = false
        switch.isChecked = checked
        // Enables the switch and sets its state after a short delay
        switch.postDelayed({
            switch?.isEnabled = true
            switch?.isChecked = checked
        }, 200)
        switch.setOnCheckedChangeListener { _, isChecked ->
            onChecked?.invoke(isChecked)

            // onChecked runs before this assignment, so inside the callback checked still holds
            // the previous value.
            this.checked = isChecked
        }

        val titleTextId = when (type) {
            ConsentItemType.ADVERTISING -> R.string.consent_switch_advertising
            ConsentItemType.ANALYTICS -> R.string.consent_switch_analytics
        }
        findViewById<TextView>(R.id.tv_settings_item_title).text = context.getString(titleTextId)

        val ssb = SpannableStringBuilder()
        // Each link becomes one line whose whole title is clickable and opens its url. appendLine
        // adds a newline after every entry, the last included. An empty list leaves the
        // description empty.
        for (link in links) {
            val ss = SpannableString(link.title).apply {
                makeClickable(context, link.title) { ConsentController.showLegalPage(link.url) }
            }
            ssb.appendLine(ss)
        }
        findViewById<TextView>(R.id.tvConsentSwitchDescription).apply {
            movementMethod = LinkMovementMethod.getInstance()
            text = ssb
        }

        val id = when (type) {
            ConsentItemType.ADVERTISING -> R.id.consentSwitchAdvertising
            ConsentItemType.ANALYTICS -> R.id.consentSwitchAnalytics
        }
        // Replaces any id from XML with a fixed one per category, so callers can find the row by
        // its category.
        setId(id)
    }

    enum class ConsentItemType { ADVERTISING, ANALYTICS }
}
