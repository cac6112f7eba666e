/*
 * Opens a URL in a plain WebView that fills the screen. Callers build the launch intent with
 * createIntent, and onCreate reads back its title, URL and orientation extras.
 */
package com.dradario.gdpr.android

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.dradario.gdpr.android.controller.ScreenOrientation
import com.dradario.gdpr.android.controller.putConsentScreenOrientation
import com.dradario.gdpr.android.controller.setConsentScreenOrientation

/**
 * Shows a legal page under its title.
 */
class WebActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setConsentScreenOrientation()
        title = intent.getStringExtra(EXTRA_TITLE)
        // The WebView is created in code, not inflated. A missing url extra loads an empty string,
        // and a missing title leaves the title null.
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty()) })
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        /**
         * The orientation travels as an extra added by putConsentScreenOrientation and is read
         * back in onCreate.
         */
        fun createIntent(context: Context, title: String, url: String, screenOrientation: ScreenOrientation): Intent =
            Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url)
                .putConsentScreenOrientation(screenOrientation)
    }
}
