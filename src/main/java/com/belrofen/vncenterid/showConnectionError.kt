/*
 * Resets the generating flag and shows a short translated connection error toast after a failed
 * topup request.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun showConnectionError(
    context: Context,
    lang: String,
    isGenerating: MutableState<Boolean>
) {
    isGenerating.value = false
    Toast.makeText(
        context,
        tr(lang, "Koneksi Error", "Connection Error"),
        Toast.LENGTH_SHORT
    ).show()
}
