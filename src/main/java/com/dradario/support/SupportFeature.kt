/*
 * Remote-config feature stored under "support", whose ConfigKey annotations name the entries that
 * fill the nullable email and FAQ URL.
 */
package com.dradario.support

import remote.config.feature.Feature
import remote.config.feature.mapping.ConfigKey

class SupportFeature : Feature {
    override val key: String = KEY

    @ConfigKey("email")
    var email: String? = null

    @ConfigKey("faq_url")
    var faqUrl: String? = null

    companion object {
        const val KEY = "support"
    }
}
