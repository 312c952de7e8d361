/*
 * Checks a pending top-up invoice with the backend and updates the shared Compose state on the
 * main thread. It always clears the checking flag first. When the invoice is paid, it drops the
 * cached QR entry, resets the QR, invoice and amount fields, and reloads the top-up history. The
 * caller must set invoiceCode beforehand; a null value throws inside the try and ends at the
 * failure toast.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun topupCheckPayment(
    userId: String,
    invoiceCode: MutableState<String?>,
    context: Context,
    lang: String,
    isCheckingPayment: MutableState<Boolean>,
    qrisPrefs: SharedPreferences,
    qrUrl: MutableState<String?>,
    amount: MutableState<String>,
    listRiwayat: MutableState<List<LaporanTopupData>>
) {
    try {
        val res = ApiClient.getInstance().checkTopup(CheckTopupRequest(userId, invoiceCode.value!!))
        withContext(Dispatchers.Main) {
            isCheckingPayment.value = false
            // A failed response or a status other than "success" shows no toast; only the checking
            // flag is reset.
            if (res.isSuccessful && res.body()?.status == "success") {
                if (res.body()?.data?.payment_status == "paid") {
                    Toast.makeText(context, tr(lang, "Pembayaran Berhasil Diterima!", "Payment Successfully Received!"), Toast.LENGTH_LONG).show()
                    // This must run before invoiceCode is set to null below, because the cache key
                    // is built from that invoice.
                    invoiceCode.value?.let { inv -> qrisPrefs.edit().remove(qrisCacheKey(userId, inv)).apply() }
                    qrUrl.value = null
                    invoiceCode.value = null
                    amount.value = ""
                    val resList = ApiClient.getInstance().getRiwayatTopup(userId)
                    // A failed history call keeps the old list, while a null body empties it.
                    if (resList.isSuccessful) listRiwayat.value = resList.body()?.data ?: emptyList()
                } else {
                    Toast.makeText(context, tr(lang, "Status Pembayaran: Masih Menunggu", "Payment Status: Still Pending"), Toast.LENGTH_SHORT).show()
                }
            }
        }
    } catch (e: Exception) {
        // This also catches errors from the history reload after a paid invoice, when the state is
        // already cleared.
        withContext(Dispatchers.Main) { isCheckingPayment.value = false; Toast.makeText(context, tr(lang, "Gagal mengecek status jaringan", "Failed to check network status"), Toast.LENGTH_SHORT).show() }
    }
}
