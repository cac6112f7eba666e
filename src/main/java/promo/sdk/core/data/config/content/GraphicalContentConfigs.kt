/*
 * Plain settings for banner and HTML promo content, each with a timeout in seconds.
 */
package promo.sdk.core.data.config.content

data class BannerGraphicalContentConfig(val imageUrl: String, val timeoutSeconds: Int)

data class HtmlGraphicalContentConfig(val url: String, val timeoutSeconds: Int)
