/*
 * Supplies the consent event id by delegating to the id manager's getId.
 */
package com.dradario.gdpr.android.controller

import com.dradario.gdpr.base.IdProvider
import com.dradario.id.android.DradarioIdManager

/**
 * The device's Dradario id.
 */
class DefaultIdProvider : IdProvider {
    override fun getId() = DradarioIdManager.getId()
}
