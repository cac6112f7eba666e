/*
 * Reads and clears the Amplitude events stored for sending, for use in tests. Each call first
 * waits for the client's log thread, so events logged just before it are already in the database.
 */
package com.amplitude.api

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * The events that the Amplitude SDK has stored to send, read in its own package once its log
 * thread has saved them; the SDK's own session events are left out.
 */
object StoredEvents {

    private val client get() = Amplitude.getInstance()

    private fun awaitLogThread() {
        val saved = CountDownLatch(1)
        client.logThread.post { saved.countDown() }
        // The wait gives up after five seconds without failing, and the read then sees whatever
        // had been saved by then.
        saved.await(5, TimeUnit.SECONDS)
    }

    fun all(): List<JSONObject> {
        awaitLogThread()
        return client.dbHelper.getEvents(-1, -1).filter { it.optJSONObject("api_properties")?.has("special") != true }
    }

    fun clear() {
        awaitLogThread()
        client.dbHelper.removeEvents(Long.MAX_VALUE)
    }
}

val JSONObject.name: String get() = getString("event_type")

val JSONObject.properties: JSONObject get() = getJSONObject("event_properties")
