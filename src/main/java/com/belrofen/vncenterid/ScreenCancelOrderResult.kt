/*
 * Handles a screen's cancel-order response: clears isCancelling, then on success shows a short
 * toast and hands the order to onBack.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import retrofit2.Response

internal fun showScreenCancelResult(
    res: Response<BaseResponse>,
    context: Context,
    lang: String,
    onBack: (OrderData) -> Unit,
    order: OrderData,
    isCancelling: MutableState<Boolean>
) {
    isCancelling.value = false
    if (res.isSuccessful && res.body()?.status == "success") {
        Toast.makeText(context, tr(lang, "Pesanan Dibatalkan", "Order Cancelled"), Toast.LENGTH_SHORT).show()
        onBack(order)
        return
    }
    // A server message wins; without one, the fallback tells the user to wait at least two
    // minutes.
    val msg = res.body()?.message
        ?: tr(lang, "Gagal, minimal tunggu 2 menit", "Failed, wait at least 2 minutes")
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
