/*
 * Plain holder that implements CommonHandlers by storing the six handlers passed to its
 * constructor, adding no behaviour.
 */
package app.analytics.common

internal class CommonHandlersImpl(
    override val boardingPass: EventHandler,
    override val boardingPage: EventHandler,
    override val sessionStartNumber: EventHandler,
    override val sessionDay: EventHandler,
    override val biInstall: EventHandler,
    override val biInstallAso: EventHandler
) : CommonHandlers
