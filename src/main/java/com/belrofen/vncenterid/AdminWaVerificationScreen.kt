/*
 * Shows a WhatsApp verification code for targetName and waits until the backend reports that the
 * bot received it. requestCode asks the backend for a code on first composition and again on "New
 * Code". It hands the reply and every state holder to adminWaRequestNewWaCodeSuccess, and
 * connection failures to adminWaRequestNewWaCodeConnectionError. A countdown effect keyed on
 * generatedTime runs timeLeft down once a second and turns isChecking off at zero. While
 * isChecking is true, a second effect polls checkWa with the current code every 3 seconds and
 * calls onVerificationSuccess on a "success" reply.
 */
package com.belrofen.vncenterid

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun AdminWaVerificationScreen(theme: AppTheme, targetName: String, onVerificationSuccess: () -> Unit, onCancel: () -> Unit) {
    val lang = LocalAppLang.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isGenerating = remember { mutableStateOf(false) }
    val waCode = remember { mutableStateOf("") }
    val adminWa = remember { mutableStateOf("") }
    val waText = remember { mutableStateOf("") }
    val generatedTime = remember { mutableStateOf(0L) }
    val timeLeft = remember { mutableStateOf(0) }
    val isChecking = remember { mutableStateOf(false) }

    // isGenerating is set before the launch, so the New Code button (enabled only while it is
    // false) turns off from the tap onward. Clearing it is left to the two handlers, which both
    // receive it.
    val requestCode = {
        isGenerating.value = true
        scope.launch(Dispatchers.Main) {
            try {
                val res = ApiClient.instance.requestWaCode(mapOf("nama" to targetName))
                adminWaRequestNewWaCodeSuccess(res, context, lang, isGenerating, waCode, adminWa, waText, generatedTime, timeLeft, isChecking)
            } catch (e: Exception) {
                adminWaRequestNewWaCodeConnectionError(context, lang, isGenerating)
            }
        }
    }
    // Runs once when the screen enters composition, so it always opens by requesting a fresh code.
    LaunchedEffect(Unit) { requestCode() }

    // Countdown of the current code; restarts with each new one and stops checking at zero.
    LaunchedEffect(generatedTime.value) {
        // A new generatedTime cancels the running loop and starts again from whatever timeLeft
        // then holds. For example, timeLeft 120 shows 02:00 and reaches 0 after about 120 ticks.
        // On first composition timeLeft is 0, so the loop is skipped and isChecking is cleared at
        // once.
        while (timeLeft.value > 0) {
            delay(1000)
            timeLeft.value--
        }
        isChecking.value = false
    }

    // Asks every 3 seconds whether the bot received the code.
    LaunchedEffect(isChecking.value, waCode.value) {
        // Keyed on isChecking and waCode. Turning isChecking on starts the loop, and a new code
        // restarts it so polls use the new value. Each round waits 3 s before its check, so the
        // first check comes 3 s after start.
        while (isChecking.value) {
            delay(3000)
            // A network error and an empty body both become null, which only leads to the next
            // poll and never ends the loop.
            val res = try { ApiClient.instance.checkWa(waCode.value).body() } catch (e: Exception) { null }
            // The flag is cleared before the callback, so this loop stops after a success instead
            // of calling onVerificationSuccess again.
            if (res?.status == "success") withContext(Dispatchers.Main) {
                isChecking.value = false
                onVerificationSuccess()
            }
        }
    }

    FormColumn {
        Text(tr(lang, "Verifikasi WA Admin", "Admin WA Verification"), color = theme.textColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(targetName, color = theme.textColor)
        Text(tr(lang, "Kirim kode ini ke nomor bot WA lewat WhatsApp.", "Send this code to the WA bot number via WhatsApp."), color = theme.textSecondary)
        Text(tr(lang, "Kode", "Code") + ": " + waCode.value, color = theme.textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(tr(lang, "Nomor bot", "Bot number") + ": " + adminWa.value, color = theme.textColor)
        // Seconds as mm:ss, e.g. 125 gives 02:05 and 0 gives 00:00.
        Text("%02d:%02d".format(timeLeft.value / 60, timeLeft.value % 60), color = theme.textSecondary)
        // Enabled only once adminWa holds a number. The bot text is URL-encoded into the query so
        // spaces and symbols reach WhatsApp intact.
        AppButton(tr(lang, "Buka WhatsApp", "Open WhatsApp"), theme.accentColor, adminWa.value.isNotEmpty()) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/${adminWa.value}?text=${Uri.encode(waText.value)}")))
        }
        AppButton(tr(lang, "Kode Baru", "New Code"), theme.accentColor, !isGenerating.value) { requestCode() }
        TextButton(onCancel) { Text(tr(lang, "Batal", "Cancel"), color = theme.textSecondary) }
    }
}
