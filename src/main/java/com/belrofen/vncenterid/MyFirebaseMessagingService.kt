/*
 * Receives push messages and turns each one into a high-priority notification that opens
 * MainActivity. onMessageReceived picks the title and body through chains of fallbacks. extractOtp
 * then looks for a one-time code, first in dedicated data keys and then in the body.
 * sendNotification registers the channel, builds the open intent and adds a copy action when a
 * code was found. onNewToken stores each new push token under fcm_token in private shared
 * preferences.
 */
package com.belrofen.vncenterid

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data
        // The title prefers the notification payload, then the data keys title and layanan, then a
        // fixed app name.
        val title = remoteMessage.notification?.title
            ?: data["title"]
            ?: data["layanan"]
            ?: "VNcenterID"
        // The body falls back through the data keys body, message and sms, and is empty if none of
        // them is present.
        val body = remoteMessage.notification?.body
            ?: data["body"]
            ?: data["message"]
            ?: data["sms"]
            ?: ""
        val otp = extractOtp(data, body)

        // A blank body is replaced. With no body and otp 123456 the text becomes "Kode OTP:
        // 123456"; with no code found it becomes a generic notice.
        sendNotification(title, body.ifBlank { otp?.let { "Kode OTP: $it" } ?: "Ada pemberitahuan baru" }, otp)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val prefs = getSharedPreferences("VNCenterPrefs", Context.MODE_PRIVATE)
        // The latest token overwrites any earlier one, and apply writes in the background.
        prefs.edit().putString("fcm_token", token).apply()
    }

    // Looks for a 4-8 digit code in dedicated data keys first, then in the message body
    private fun extractOtp(data: Map<String, String>, body: String): String? {
        // Keys are tried in list order and the first match returns at once. The lookarounds reject
        // digits next to the match, so "123456789" yields nothing while "1234" yields 1234.
        listOf("otp", "otp_code", "kode_otp", "verification_code", "sms_code")
            .firstNotNullOfOrNull { key ->
                Regex("(?<!\\d)\\d{4,8}(?!\\d)").find(data[key]?.trim() ?: "")?.value
            }?.let { return it }

        // The first pattern needs a keyword before the code, with at most 24 non-digits between
        // them; "Kode verifikasi: 482913" captures 482913. The second needs the code first, then
        // otp or verifikasi within 16 non-digits.
        val patterns = listOf(
            "(?i)(?:otp|kode\\s*(?:verifikasi|keamanan|otp)?|verification\\s*code|security\\s*code)\\D{0,24}(\\d{4,8})".toRegex(),
            "(?i)(\\d{4,8})\\D{0,16}(?:adalah\\s*)?(?:kode\\s*)?(?:otp|verifikasi)".toRegex()
        )

        // Group 1 holds the digits, and the result is null when neither pattern matches.
        return patterns.firstNotNullOfOrNull { it.find(body)?.groupValues?.getOrNull(1) }
    }

    private fun sendNotification(title: String, messageBody: String, otp: String?) {
        val channelId = "vncenter_notif_channel"
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26 on. Registering the same id on every call does not
        // create duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "VNCenter Notifications",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Pemberitahuan transaksi dan kode OTP"
                enableVibration(true)
            }
            notificationManager.createNotificationChannel(channel)
        }

        val openIntent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        
        // The fixed request code 1001 with FLAG_UPDATE_CURRENT makes all notifications share one
        // open PendingIntent, and CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity.
        val openPendingIntent = PendingIntent.getActivity(
            this, 1001, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(if (otp != null) "OTP Masuk • $title" else title)
            .setContentText(messageBody)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setAutoCancel(true)
            .setContentIntent(openPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // The copy action appears only for a non-blank code, which CopyOtpReceiver reads from
        // EXTRA_OTP.
        if (!otp.isNullOrBlank()) {
            val copyIntent = Intent(this, CopyOtpReceiver::class.java).apply {
                action = CopyOtpReceiver.ACTION_COPY_OTP
                putExtra(CopyOtpReceiver.EXTRA_OTP, otp)
            }
            // Taking the request code from the code's hash keeps different codes from overwriting
            // each other's extras under FLAG_UPDATE_CURRENT.
            val copyPendingIntent = PendingIntent.getBroadcast(
                this, otp.hashCode(), copyIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            builder.addAction(android.R.drawable.ic_menu_save, "Salin kode OTP", copyPendingIntent)
        }

        // Notification ID derived from the current time
        val notificationId = (System.currentTimeMillis() and 0x7FFFFFFF).toInt()
        // Masking to 31 bits keeps the ID non-negative, and a fresh ID per message stacks
        // notifications instead of replacing them.
        NotificationManagerCompat.from(this).notify(notificationId, builder.build())
    }
}
