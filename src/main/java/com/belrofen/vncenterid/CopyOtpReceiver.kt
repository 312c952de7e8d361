/*
 * Copies an OTP sent by broadcast to the clipboard and shows a short toast. Intents with a
 * different action are ignored, and so are intents whose trimmed extra is missing or is not four
 * to eight digits.
 */
package com.belrofen.vncenterid

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast

class CopyOtpReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_COPY_OTP) return

        val otp = intent.getStringExtra(EXTRA_OTP)?.trim().orEmpty()
        // "123456" passes, while "12a4" or an empty extra returns before the clipboard is touched.
        if (!otp.matches(Regex("\\d{4,8}"))) return

        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("OTP", otp))
        Toast.makeText(context, "Kode OTP disalin", Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val ACTION_COPY_OTP = "com.belrofen.vncenterid.COPY_OTP"
        const val EXTRA_OTP = "extra_otp"
    }
}
