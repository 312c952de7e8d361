/*
 * Sends a cancel for the order opened in the history detail. It builds the same request as
 * cancelActiveOrder, then passes the Response, onBack and isCancelling to showScreenCancelResult
 * on the main thread. Thrown errors go to showConnectionError, which receives isCancelling.
 */
package com.belrofen.vncenterid

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cancelActiveOrderScreen(
    userId: String,
    order: OrderData,
    context: Context,
    lang: String,
    onBack: (OrderData) -> Unit,
    isCancelling: MutableState<Boolean>
) {
    try {
        // Same request shape as the buy-screen cancel: the order's id, server and price.
        val res = ApiClient.getInstance().cancelOrder(
            CancelOrderRequest(userId, order.order_id, order.server, order.harga)
        )
        // Toast, Compose state and onBack need the main thread.
        withContext(Dispatchers.Main) {
            showScreenCancelResult(res, context, lang, onBack, order, isCancelling)
        }
    } catch (_: Exception) {
        // Errors reset the busy flag and tell the user that the connection failed.
        withContext(Dispatchers.Main) { showConnectionError(context, lang, isCancelling) }
    }
}
