/*
 * Carries the repeat decision that BoardingPassHandler keeps and logs as will_repeat.
 */
package app.boarding

import app.analytics.event.AnalyticsEvent

data class OnboardingRepeatEvent(val willRepeat: Boolean) : AnalyticsEvent
