/*
 * Sends a cancel for one active order from the buy screen. The request runs on the caller's
 * dispatcher, IO in BeliLayananScreen, and its Response goes to showCancelResult on the main
 * thread together with onRemove and the busy flag. Any thrown error instead clears cancelling and
 * shows a connection toast. The caller sets cancelling to true before starting, and clearing it is
 * left to one of these two paths.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cancelActiveOrder(
    userId: String,
    order: OrderData,
    context: Context,
    lang: String,
    onRemove: (OrderData, Boolean) -> Unit,
    cancelling: MutableState<Boolean>
) {
    try {
        // The request uses the order's own id, server and price, not the values of the screen that
        // shows it.
        val res = ApiClient.getInstance().cancelOrder(
            CancelOrderRequest(userId, order.order_id, order.server, order.harga)
        )
        // Toast and onRemove must run on the main thread, so the result handler is switched there.
        withContext(Dispatchers.Main) {
            showCancelResult(res, context, lang, onRemove, order, cancelling)
        }
    } catch (_: Exception) {
        // Any thrown error clears the busy flag, so the cancel control is not left stuck.
        withContext(Dispatchers.Main) {
            cancelling.value = false
            Toast.makeText(context, tr(lang, "Koneksi bermasalah", "Connection error"), Toast.LENGTH_SHORT).show()
        }
    }
}
