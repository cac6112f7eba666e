/*
 * Starts a support email through SupportMailer, taking the address and subject from the contact
 * info and the premium flag from the support options. No state is kept between calls.
 */
package com.dradario.support

import android.app.Activity
import com.dradario.support.email.EmailParams
import com.dradario.support.email.UserParams
import com.dradario.support.model.ContactInfo
import com.dradario.support.model.SupportOptions

object SupportScreen {

    /** Opens the support mail to the contact's address, under the app's name. */
    fun open(activity: Activity, contactInfo: ContactInfo, supportOptions: SupportOptions) {
        SupportMailer.sendEmail(
            activity,
            EmailParams(address = contactInfo.email, subject = contactInfo.appName),
            UserParams(isPremium = supportOptions.hasPremium)
        )
    }
}
