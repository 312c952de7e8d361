/*
 * Applies a WA code request's response to Compose state: on a "success" status it stores the code,
 * number and text, stamps the time and starts checking; any other outcome only shows a failure
 * toast.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import retrofit2.Response

internal fun adminWaRequestNewWaCodeSuccess(
    res: Response<RequestWaResponse>,
    context: Context,
    lang: String,
    isGenerating: MutableState<Boolean>,
    waCode: MutableState<String>,
    adminWa: MutableState<String>,
    waText: MutableState<String>,
    generatedTime: MutableState<Long>,
    timeLeft: MutableState<Int>,
    isChecking: MutableState<Boolean>
) {
    // Cleared before any branch, so every outcome ends the generating state.
    isGenerating.value = false
    if (res.isSuccessful) {
        val response = res.body()
        if (response?.status == "success") {
            waCode.value = response.code ?: ""
            adminWa.value = response.admin_wa ?: ""
            waText.value = response.text ?: ""
            generatedTime.value = System.currentTimeMillis()
            // The countdown restarts at 300 for each new code.
            timeLeft.value = 300

            // Checking starts only when a bot number came back; a missing admin_wa becomes "" and
            // shows a long toast instead.
            if (adminWa.value.isEmpty()) {
                Toast.makeText(context, tr(lang, "Nomor Bot WA belum diatur di sistem.", "WA Bot number is not configured."), Toast.LENGTH_LONG).show()
            } else {
                isChecking.value = true
            }
        } else Toast.makeText(context, tr(lang, "Gagal membuat kode verifikasi WA", "Failed to generate WA verification code"), Toast.LENGTH_SHORT).show()
    } else Toast.makeText(context, tr(lang, "Gagal membuat kode verifikasi WA", "Failed to generate WA verification code"), Toast.LENGTH_SHORT).show()
}
