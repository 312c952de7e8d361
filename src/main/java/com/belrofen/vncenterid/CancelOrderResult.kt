/*
 * Turns a cancel-order response into user feedback, clearing the cancelling flag first so the UI
 * leaves its busy state on either outcome.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import retrofit2.Response

internal fun showCancelResult(
    res: Response<BaseResponse>,
    context: Context,
    lang: String,
    onRemove: (OrderData, Boolean) -> Unit,
    order: OrderData,
    cancelling: MutableState<Boolean>
) {
    cancelling.value = false
    when {
        // Success needs both an HTTP 2xx and a body status of "success"; a 2xx with another status
        // or a null body takes the failure branch.
        res.isSuccessful && res.body()?.status == "success" -> {
            Toast.makeText(context, tr(lang, "Pesanan dibatalkan", "Order cancelled"), Toast.LENGTH_SHORT).show()
            onRemove(order, true)
        }
        else -> {
            Toast.makeText(
                context,
                res.body()?.message ?: tr(lang, "Gagal membatalkan pesanan", "Unable to cancel order"),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
