/*
 * Converts the consent details map from Dart into PrivacyParams, reading both link lists the same
 * way.
 */
package app.consent.mapper

import com.dradario.gdpr.base.ConsentLink
import com.dradario.gdpr.base.PrivacyParams

/**
 * Maps {"advertising": [{"title", "url"}], "analytics": [...]} to [PrivacyParams]; a missing or
 * mistyped entry throws.
 */
class PrivacyParamsMapper {

    fun map(details: Map<String, Any>) = PrivacyParams(
        advertisingLinks = links(details, "advertising"),
        analyticsLinks = links(details, "analytics")
    )

    private fun links(details: Map<String, Any>, key: String): List<ConsentLink> {
        // A missing key or a value that is not a list fails the whole mapping; an empty list gives
        // no links.
        val links = details[key] as? List<*> ?: throw IllegalArgumentException("privacyParams.$key must be a list")
        return links.map { link ->
            val fields = link as? Map<*, *> ?: throw IllegalArgumentException("privacyParams.$key holds a non-map link")
            // A title or url that is not a string also throws, and the first bad link stops the
            // mapping.
            ConsentLink(
                title = fields["title"] as? String ?: throw IllegalArgumentException("link title missing"),
                url = fields["url"] as? String ?: throw IllegalArgumentException("link url missing")
            )
        }
    }
}
