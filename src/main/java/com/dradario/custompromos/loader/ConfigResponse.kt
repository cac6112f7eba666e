/*
 * Wraps a config body with its ETag and origin, and is marked java.io.Serializable.
 */
package com.dradario.custompromos.loader

import java.io.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * A config body and where it came from; a body that is not a JSON object is an error.
 */
data class ConfigResponse(
    val body: String,
    val etag: String?,
    val source: Source
) : Serializable {

    enum class Source { REMOTE, CACHE, DEFAULT }

    /** The parsed body, or null when it has an error. */
    val config: JsonObject?
        get() = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrNull()

    /**
     * Parses the body again on every call, as config does on every read; "[]" is valid JSON but
     * not an object, so it counts as an error.
     */
    fun hasError() = config == null

    /**
     * copy keeps the body and etag and changes only the origin.
     */
    fun withSource(source: Source) = copy(source = source)

    companion object {
        fun create(body: String, etag: String?) = ConfigResponse(body, etag, Source.REMOTE)

        fun takeDefault(body: String) = ConfigResponse(body, null, Source.DEFAULT)
    }
}
