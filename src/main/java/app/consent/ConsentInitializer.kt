/*
 * Passes the application and a screen orientation to the consent controller's init call and does
 * nothing else.
 */
package app.consent

import android.app.Application
import com.dradario.gdpr.android.controller.ConsentController
import com.dradario.gdpr.android.controller.ScreenOrientation

object ConsentInitializer {

    fun initialize(app: Application, orientation: ScreenOrientation) {
        ConsentController.init(app, orientation)
    }
}
