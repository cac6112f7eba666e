/*
 * Declares what a host Activity or Application must supply for analytics: a session monitor and a
 * config. The default getters build a new StartData and AnalyticsLoggerImpl on every read unless
 * an implementation overrides them.
 */
package app.analytics

import com.app.analytics.AnalyticsConfig
import app.analytics.common.CommonEventHandler
import app.analytics.logger.AnalyticsLogger
import com.app.analytics.events.logger.AnalyticsLoggerImpl
import app.session.tracking.SessionMonitor

interface AnalyticsComponents {

    val tracker: SessionMonitor

    val analyticsConfig: AnalyticsConfig

    val settings: CommonEventHandler.StartData
        get() = CommonEventHandler.StartData(
            willOnboardingRepeat = true
        )

    val repository: AnalyticsLogger
        get() = AnalyticsLoggerImpl(
            analyticsConfig = analyticsConfig
        )
}
