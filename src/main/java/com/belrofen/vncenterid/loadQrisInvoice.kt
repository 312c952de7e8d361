/*
 * Recovers a missing QR payload by fetching the user's topup history and taking the first entry
 * whose invoice_id matches the new invoice. A non-blank result is cached under the same key
 * handleTopupResponse uses, then written to qrUrl on Main. With no match, a blank payload or any
 * exception, qrUrl stays unchanged.
 */
package com.belrofen.vncenterid

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadQrisInvoice(
    userId: String,
    qrisPrefs: SharedPreferences,
    newInvoice: String,
    qrUrl: MutableState<String?>
) {
    try {
        val res = ApiClient.getInstance().getRiwayatTopup(userId)
        val found = res.body()?.data?.firstOrNull { it.invoice_id == newInvoice }
        val recovered = qrisPayload(
            found?.qr_url,
            found?.qr_image,
            found?.qr_code,
            found?.qris,
            found?.qr_string,
            found?.qr_data,
            found?.qris_data
        )
        if (!recovered.isNullOrBlank()) {
            qrisPrefs.edit().putString(qrisCacheKey(userId, newInvoice), recovered).apply()
            withContext(Dispatchers.Main) {
                qrUrl.value = recovered
            }
        }
    } catch (e: Exception) {
    }
}
