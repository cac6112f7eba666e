/*
 * Groups the six handlers that CommonEventHandler.start registers, and builds the default set.
 * create wires each concrete handler with the shared logger. It passes the context to the handlers
 * that need it and passes the start data only to the boarding-pass handler.
 */
package app.analytics.common

import android.content.Context
import app.analytics.install.BiInstallAsoHandler
import app.analytics.install.BiInstallHandler
import app.analytics.logger.AnalyticsLogger
import app.analytics.session.day.SessionDayHandler
import app.analytics.session.number.SessionStartNumberHandler
import app.boarding.BoardingPageHandler
import app.boarding.BoardingPassHandler

interface CommonHandlers {

    val boardingPass: EventHandler
    val boardingPage: EventHandler
    val sessionStartNumber: EventHandler
    val sessionDay: EventHandler
    val biInstall: EventHandler
    val biInstallAso: EventHandler

    companion object {

        fun create(
            context: Context,
            logger: AnalyticsLogger,
            data: CommonEventHandler.StartData
        ): CommonHandlers {

            // Each call constructs a new CommonHandlersImpl; the boarding-pass entry comes from a
            // factory, while the other five are constructed directly.
            return CommonHandlersImpl(
                boardingPass = BoardingPassHandler.create(context, logger, data),
                boardingPage = BoardingPageHandler(logger),
                sessionStartNumber = SessionStartNumberHandler(logger),
                sessionDay = SessionDayHandler(context, logger),
                biInstall = BiInstallHandler(context, logger),
                biInstallAso = BiInstallAsoHandler(context, logger)
            )
        }
    }
}
