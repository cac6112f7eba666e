/*
 * Robolectric test of SupportMailer.sendEmail. After the background email task has run and the
 * main looper has drained, the activity must have started a chooser. The chooser wraps a SENDTO
 * mailto intent to the given recipient, whose body lists device, app and user lines.
 */
package com.dradario.support

import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Looper
import app.MainActivity
import com.dradario.support.email.EmailParams
import com.dradario.support.email.UserParams
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SupportMailerTest {

    @Test
    fun opensMailChooserWithDeviceAndUserInfo() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A linked map keeps the custom params in insertion order, and the last two body lines are
        // asserted in that order.
        val user = UserParams(isPremium = true, customParams = linkedMapOf("user" to "42", "plan" to "year"))
        SupportMailer.sendEmail(activity, EmailParams("help@example.com", subject = null), user)
        // EmailTask runs on AsyncTask's serial executor: the latch opens once it is done.
        val drained = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { drained.countDown() }
        assertTrue(drained.await(10, TimeUnit.SECONDS))
        // The task's result is delivered on the main looper, so the looper has to be idled before
        // the chooser is started.
        shadowOf(Looper.getMainLooper()).idle()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf("help@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // With subject passed as null, the subject falls back to this fixed string.
        assertEquals("Dradario Host", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        // The fixed device and app lines come first, the advertising id line is empty here, and
        // each custom param then becomes a "key: value" line.
        assertEquals(
            listOf(
                "Device: ${Build.MANUFACTURER} ${Build.MODEL}",
                "Android version: ${Build.VERSION.RELEASE}",
                "App version: 1.0",
                "Bundle version: 1",
                "PRO: true",
                "Region: en_US",
                "Android advertising id: ",
                "user: 42",
                "plan: year"
            ),
            mail.getStringExtra(Intent.EXTRA_TEXT)!!.lines()
        )
    }
}
