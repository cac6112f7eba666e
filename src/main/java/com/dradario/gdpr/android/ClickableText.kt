/*
 * Turns part of a SpannableString into a tappable, link-coloured span that fires the given lambda
 * and leaves the rest of the text as it was.
 */
package com.dradario.gdpr.android

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat

/**
 * Makes the first occurrence of [part] a link that runs [onClick]; text without it stays plain.
 */
fun SpannableString.makeClickable(context: Context, part: String, onClick: () -> Unit) {
    // The match is case-sensitive and finds only the first occurrence: in "Read our Privacy
    // Policy" with part "Privacy Policy", start is 9 and the span covers 9 until 23.
    val start = indexOf(part)
    if (start < 0) return
    val linkColor = ContextCompat.getColor(context, R.color.consent_link)
    setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick()

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = linkColor
        }
    }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
