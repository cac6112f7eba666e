/*
 * Makes a new id from a random UUID and the current wall-clock time.
 */
package com.dradario.id.android

import java.util.UUID

internal class DradarioIdFactory {

    fun createId(): DradarioId {
        val uuid = UUID.randomUUID().toString()
        val timeCreated = System.currentTimeMillis()

        return DradarioId(uuid, timeCreated)
    }
}
