/*
 * Ends a purchase attempt by clearing the buying flag and then showing one of two outcomes. If any
 * orders succeeded, it stores them as the active orders, reports the cost through the callback,
 * closes the dialog and may show a summary toast. If none succeeded, it shows only a failure
 * toast.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun showBuyResult(
    successfulOrders: List<OrderData>,
    onSaldoUpdated: (Double, Boolean) -> Unit,
    chosenPrice: HargaData,
    allowedCount: Int,
    context: Context,
    lang: String,
    failedMessage: String?,
    isBuying: MutableState<Boolean>,
    activeOrders: MutableState<List<OrderData>>,
    showDialog: MutableState<Boolean>
) {
    isBuying.value = false
    if (successfulOrders.isNotEmpty()) {
        activeOrders.value = successfulOrders
        // The cost is the chosen price times the number of successful orders, passed with true;
        // for example, a price of 5000 and 3 orders gives 15000.
        onSaldoUpdated(chosenPrice.harga * successfulOrders.size, true)
        showDialog.value = false
        // In a partial success, such as 2 of 3 allowed, the toast reads "2/3 …" followed by
        // failedMessage, or nothing if that is null. A single full success shows no toast.
        if (successfulOrders.size < allowedCount) {
            Toast.makeText(
                context,
                "${successfulOrders.size}/${allowedCount} ${tr(lang, "pesanan berhasil dibuat", "orders created")}. ${failedMessage ?: ""}",
                Toast.LENGTH_LONG
            ).show()
        } else if (successfulOrders.size > 1) {
            Toast.makeText(
                context,
                "${successfulOrders.size} ${tr(
                    lang,
                    "pesanan berhasil dibuat. Pesanan lainnya dapat dilihat di Riwayat.",
                    "orders created. Other orders are available in History."
                )}",
                Toast.LENGTH_LONG
            ).show()
        }
    } else {
        // With an empty list, the message is failedMessage, falling back to the translated
        // default.
        Toast.makeText(context, failedMessage ?: tr(lang, "Gagal memesan", "Order failed"), Toast.LENGTH_LONG).show()
    }
}
