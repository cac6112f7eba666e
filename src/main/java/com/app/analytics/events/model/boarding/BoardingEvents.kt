/*
 * The boarding screen events the boarding handlers filter on.
 */
package com.app.analytics.events.model.boarding

import app.boarding.ScreenEvent

object Shown : ScreenEvent

data class PageOpened(val page: Int) : ScreenEvent

/**
 * The private constructor leaves create as the only way to build a pass event.
 */
class BoardingPassed private constructor(val withPurchase: Boolean) : ScreenEvent {
    companion object {
        fun create(withPurchase: Boolean) = BoardingPassed(withPurchase)
    }
}
