/*
 * Turns a ConfigRequestEntity into a JSON request body for OkHttp, encoding it with the injected
 * Json instance.
 */
package com.dradario.custompromos.loader.okhttp

import com.dradario.custompromos.config.entities.data.ConfigRequestEntity
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ConfigRequestBody(
    private val jsonParser: Json,
    private val configRequestEntity: ConfigRequestEntity
) : RequestBody() {

    override fun contentType(): MediaType? = MediaType.parse("application/json")

    override fun toString(): String {
        return jsonParser.encodeToString(configRequestEntity)
    }

    override fun writeTo(sink: BufferedSink) {
        // Encodes afresh on each write, so the logged text and the sent bytes come from the same
        // UTF-8 encoding of the entity.
        sink.write(toString().toByteArray())
    }
}
