/*
 * Places up to allowedCount OTP orders in sequence for selectedLayanan and selectedNegara at the
 * chosen price, collecting each successful order and stopping at the first failure. It then
 * switches to the main dispatcher and passes the collected orders, any error message and the
 * shared UI state to showBuyResult, so partial successes are reported too.
 */
package com.belrofen.vncenterid

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun beliLayananOrderFlow(
    allowedCount: Int,
    userId: String,
    actualServer: Int,
    chosenPrice: HargaData,
    lang: String,
    selectedLayanan: MutableState<LayananData?>,
    selectedNegara: MutableState<NegaraData?>,
    onSaldoUpdated: (Double, Boolean) -> Unit,
    context: Context,
    isBuying: MutableState<Boolean>,
    activeOrders: MutableState<List<OrderData>>,
    showDialog: MutableState<Boolean>
) {
    val successfulOrders = mutableListOf<OrderData>()
    var errorMessage: String? = null

    try {
        for (i in 0 until allowedCount) {
            val req = OrderRequest(
                userId,
                actualServer,
                selectedLayanan.value!!.kode!!,
                selectedNegara.value!!.kode!!,
                chosenPrice.provider_id ?: "",
                chosenPrice.price_usd ?: "",
                chosenPrice.harga.toString()
            )

            val orderRes = ApiClient.instance.orderOtp(req)
            // An order counts only with HTTP success, status "success" and non-null data; a 200
            // reply with any other status stops the loop.
            if (orderRes.isSuccessful && orderRes.body()?.status == "success" && orderRes.body()?.data != null) {
                successfulOrders.add(orderRes.body()!!.data!!)
            } else {
                // Stop at the first failed order and keep its message
                errorMessage = if (orderRes.isSuccessful) orderRes.body()?.message else {
                    try {
                        // For HTTP errors the message field of a JSON error body is used; an empty
                        // or unparseable body gives the fallback text.
                        val raw = orderRes.errorBody()?.string() ?: ""
                        if (raw.isNotEmpty()) JSONObject(raw).optString("message", tr(lang, "Gagal memesan", "Order failed")) else tr(lang, "Gagal memesan", "Order failed")
                    } catch (e: Exception) {
                        tr(lang, "Gagal memesan", "Order failed")
                    }
                } ?: tr(lang, "Gagal memesan", "Order failed")
                break
            }
        }
    } catch (e: Exception) {
        // A thrown exception replaces any earlier error message, but orders already collected are
        // still passed on.
        errorMessage = tr(lang, "Koneksi terputus saat memproses pesanan.", "Connection lost while processing orders.")
    }

    withContext(Dispatchers.Main) {
        showBuyResult(successfulOrders, onSaldoUpdated, chosenPrice, allowedCount, context, lang, errorMessage, isBuying, activeOrders, showDialog)
    }
}
