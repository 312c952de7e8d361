/*
 * Sends a topup request through the shared ApiClient and passes the Retrofit response to
 * handleTopupResponse on the main thread. Any exception, whether from the request or from the
 * handling, is caught and shown as a connection error toast, which also clears the generating
 * flag.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun createTopupAndShow(
    userId: String,
    nominal: Int,
    qrisPrefs: SharedPreferences,
    coroutineScope: CoroutineScope,
    context: Context,
    lang: String,
    isGenerating: MutableState<Boolean>,
    invoiceCode: MutableState<String?>,
    totalAmount: MutableState<Int?>,
    showQrisAmount: MutableState<Boolean>,
    qrUrl: MutableState<String?>
) {
    try {
        val res = ApiClient.getInstance().createTopup(TopupRequest(userId, nominal))
        // Compose state and toasts are only touched on Main, while the network call stays on the
        // caller's dispatcher.
        withContext(Dispatchers.Main) {
            handleTopupResponse(
                res,
                qrisPrefs,
                coroutineScope,
                context,
                lang,
                isGenerating,
                invoiceCode,
                totalAmount,
                showQrisAmount,
                qrUrl,
                userId
            )
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showConnectionError(context, lang, isGenerating)
        }
    }
}
