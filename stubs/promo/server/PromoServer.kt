/*
 * Stand-in for the promo config server, which can't be had here: it answers on this machine,
 * on the port of the setting promo.server.port (any free port when unset). POST /config answers
 * the config JSON with its ETag, or 304 when the request's If-None-Match carries that ETag;
 * GET /banner.png answers a placeholder image, /promo.html a page with a link; anything else 404.
 */
package promo.server

import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class PromoServer(private val config: String) : AutoCloseable {

    private val server = MockWebServer()
    private val etag = "\"${config.hashCode().toUInt().toString(16)}\""
    val requests = mutableListOf<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(requests) { requests += request }
                return when {
                    request.method == "POST" && request.path == "/config" ->
                        if (request.getHeader("If-None-Match") == etag) MockResponse().setResponseCode(304)
                        else MockResponse().setHeader("ETag", etag).setBody(config)
                    request.path == "/banner.png" ->
                        MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(bannerPng()))
                    request.path == "/promo.html" ->
                        MockResponse().setHeader("Content-Type", "text/html").setBody("<a href=\"https://first-studio.example\">Open</a>")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start(InetAddress.getByName("localhost"), Integer.getInteger("promo.server.port", 0))
    }

    fun url(path: String): String = server.url(path).toString()

    private fun bannerPng() = checkNotNull(javaClass.getResourceAsStream("banner.png")).use { it.readBytes() }

    override fun close() = server.shutdown()
}
