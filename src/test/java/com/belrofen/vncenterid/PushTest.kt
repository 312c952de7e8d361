/*
 * Drives MyFirebaseMessagingService directly on Robolectric and checks the notification each data
 * message produces. receive clears the NotificationManager, feeds the service a RemoteMessage
 * built from key/value pairs and returns the single notification posted, so each check sees only
 * its own message. The tests read title and text from the notification's extras and, for an OTP
 * message, fire its only action and then read the clipboard.
 */
package com.belrofen.vncenterid

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.os.Bundle
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }

    private fun receive(vararg data: Pair<String, String>): Notification {
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // Cleared first because single() throws unless exactly one notification is posted, and
        // earlier ones from the same test would count.
        nm.cancelAll()
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        return shadowOf(nm).allNotifications.single()
    }

    private val Notification.title get() = extras.getString(Notification.EXTRA_TITLE)
    private val Notification.text get() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test fun otpNotificationCopiesTheCode() {
        val n = receive("layanan" to "WhatsApp", "body" to "Kode OTP: 482913")
        assertEquals("OTP Masuk • WhatsApp", n.title)
        n.actions.single().actionIntent.send()
        // The action's PendingIntent is delivered through the main looper, so the looper must be
        // idled before the clipboard holds the code.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("482913", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
    }

    @Test fun otpRules() {
        assertEquals("Kode OTP: 1234", receive("otp" to " 1234 ").text)
        assertEquals("OTP Masuk • VNcenterID", receive("body" to "765432 adalah kode verifikasi anda").title)
        val plain = receive("title" to "Info", "body" to "Nomor 123456789 aktif")
        assertEquals("Info", plain.title)
        assertNull(plain.actions)
    }

    @Test fun newTokenIsStored() {
        service.onNewToken("tok-1")
        assertEquals("tok-1", prefs.getString("fcm_token", null))
    }
}
