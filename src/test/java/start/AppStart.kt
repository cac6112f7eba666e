/*
 * Drives the whole app from a script of Flutter method calls and prints what happens instead of
 * asserting it. Each call goes through the engine's binary messenger. The main looper is then
 * pumped until a reply arrives or the wait runs out, and any newly attached fragment is reported.
 * At the end, the stored Amplitude events and the AppsFlyer and AppMetrica log lines are printed.
 */
package start

import android.os.Looper
import app.MainActivity
import com.amplitude.api.StoredEvents
import com.amplitude.api.name
import com.amplitude.api.properties
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The app's start: runs the app under Robolectric and plays the Dart side. It sends each call of
 * the file named by -Dcalls (one a line: channel, method, JSON arguments) to the plugins and
 * prints each reply or error, each consent event, and what the analytics SDKs received.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // checkNotNull stops the run with this message when no -Dcalls property is set.
        val calls = File(checkNotNull(System.getProperty("calls")) { "Name a calls file with -Dcalls=FILE" })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.binaryMessenger
        // Everything the consent_events stream sends is printed as it arrives, interleaved with
        // the call output.
        messenger.listen("consent_events", object : EventChannel.EventSink {
            override fun success(event: Any?) = println("  event consent_events: $event")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                println("  event error: $errorCode $errorMessage")
            override fun endOfStream() = println("  event stream ended")
        })
        val shown = mutableSetOf<String>()
        // Blank lines and lines starting with # are skipped.
        calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val (channel, method, json) = (line.split(Regex("\\s+"), limit = 3) + "").take(3)
            println("> $channel.$method $json")
            var answered = false
            val result = object : MethodChannel.Result {
                override fun success(result: Any?) = println("  reply: $result").also { answered = true }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    println("  error: $errorCode $errorMessage").also { answered = true }
                override fun notImplemented() = println("  not implemented").also { answered = true }
            }
            // Blank arguments become a null call argument; otherwise decode turns the JSON into
            // plain maps and lists.
            messenger.invokeMethod(channel, MethodCall(method, if (json.isBlank()) null else decode(JSONObject(json))), result)
            // Runs up to 50 rounds of 20 ms (about a second), pumping the main looper each time;
            // once a reply has arrived, the remaining rounds do nothing.
            repeat(50) {
                if (answered) return@repeat
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // A final short pause and idle lets work posted after the reply settle before
            // fragments are reported.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            if (!answered) println("  (no reply yet)")
            // shown.add is true only for a class name not seen before, so each fragment class is
            // printed once per run.
            activity.supportFragmentManager.fragments.filter { shown.add(it.javaClass.simpleName) }
                .forEach { println("  showing: ${it.javaClass.simpleName}") }
        }
        println("Amplitude stored to send:")
        StoredEvents.all().forEach { println("  ${it.name} ${it.properties}") }
        println("AppsFlyer and AppMetrica logged:")
        ShadowLog.getLogs().filter { it.tag == "AppsFlyerAnalyst" || it.tag.startsWith("AppMetrica") }
            .forEach { println("  ${it.tag}: ${it.msg}") }
    }

    /**
     * Converts org.json values recursively into Kotlin maps, lists and plain values, mapping
     * JSONObject.NULL to null, so the plugins receive arguments as plain collections.
     */
    private fun decode(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { decode(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { decode(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
