/*
 * Starts HtmlActivity for a result with REQUEST_CODE_PROMO_HTML, passing campaign id, page URL,
 * timeout and orientation as extras; the result returns to the calling activity's onActivityResult
 * under that request code.
 */
package com.dradario.custompromos.promos.activities

import android.app.Activity
import android.content.Intent
import promo.sdk.core.data.config.content.HtmlGraphicalContentConfig

internal fun Activity.startHtmlActivity(
    config: HtmlGraphicalContentConfig,
    orientation: Int,
    relatedCampaignId: String
) {
    Intent(this, HtmlActivity::class.java).apply {
        putExtra("campaignId", relatedCampaignId)
        putExtra("htmlUrl", config.url)
        putExtra("timeoutSeconds", config.timeoutSeconds)
        putExtra(BasePromoActivity.ORIENTATION_EXTRA, orientation)
        startActivityForResult(this, BasePromoActivity.REQUEST_CODE_PROMO_HTML)
    }
}
