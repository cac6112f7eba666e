/*
 * Starts BannerActivity for a result with REQUEST_CODE_PROMO_BANNER; the literal keys must match
 * BannerActivity's private constants, and the timeout is read back with getIntExtra, so it only
 * arrives if written as an Int.
 */
package com.dradario.custompromos.promos.activities

import android.app.Activity
import android.content.Intent
import promo.sdk.core.data.config.content.BannerGraphicalContentConfig

internal fun Activity.startBannerActivity(
    config: BannerGraphicalContentConfig,
    orientation: Int,
    relatedCampaignId: String
) {
    Intent(this, BannerActivity::class.java).apply {
        putExtra("campaignId", relatedCampaignId)
        putExtra("imageUrl", config.imageUrl)
        putExtra("timeoutSeconds", config.timeoutSeconds)
        putExtra(BasePromoActivity.ORIENTATION_EXTRA, orientation)
        startActivityForResult(this, BasePromoActivity.REQUEST_CODE_PROMO_BANNER)
    }
}
