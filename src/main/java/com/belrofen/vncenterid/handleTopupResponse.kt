/*
 * Turns a topup response into UI state. On success it stores the invoice code, the total amount
 * and a QR payload, caches the payload per user and invoice, and falls back to the topup history
 * when no payload came back. On any failure it shows the server message, or a translated fallback
 * text.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal fun handleTopupResponse(
    res: Response<TopupResponse>,
    qrisPrefs: SharedPreferences,
    coroutineScope: CoroutineScope,
    context: Context,
    lang: String,
    isGenerating: MutableState<Boolean>,
    invoiceCode: MutableState<String?>,
    totalAmount: MutableState<Int?>,
    showQrisAmount: MutableState<Boolean>,
    qrUrl: MutableState<String?>,
    userId: String
) {
    // Cleared first so the loading flag stops on both success and failure.
    isGenerating.value = false
    if (res.isSuccessful && res.body()?.status == "success") {
        val newInvoice = res.body()?.invoice_code
        // The seven alternative QR fields are reduced to one payload, which may still be null or
        // blank.
        val resolvedQrUrl = qrisPayload(
            res.body()?.qr_url,
            res.body()?.qr_image,
            res.body()?.qr_code,
            res.body()?.qris,
            res.body()?.qr_string,
            res.body()?.qr_data,
            res.body()?.qris_data
        )

        invoiceCode.value = newInvoice
        totalAmount.value = res.body()?.total_amount
        // Set even without a payload, so the amount shows while the history lookup below may still
        // fill qrUrl.
        showQrisAmount.value = true
        qrUrl.value = resolvedQrUrl

        if (!newInvoice.isNullOrBlank() && !resolvedQrUrl.isNullOrBlank()) {
            qrisPrefs.edit().putString(qrisCacheKey(userId, newInvoice), resolvedQrUrl).apply()
        }

        // No QR payload in the response: look the invoice up in the topup history instead
        if (resolvedQrUrl.isNullOrBlank() && !newInvoice.isNullOrBlank()) {
            // Runs on IO in the caller's scope; loadQrisInvoice switches back to Main before
            // writing qrUrl.
            coroutineScope.launch(Dispatchers.IO) {
                loadQrisInvoice(userId, qrisPrefs, newInvoice, qrUrl)
            }
        }
    } else {
        Toast.makeText(
            context,
            res.body()?.message ?: tr(lang, "Gagal membuat tagihan", "Failed to create invoice"),
            Toast.LENGTH_LONG
        ).show()
    }
}
