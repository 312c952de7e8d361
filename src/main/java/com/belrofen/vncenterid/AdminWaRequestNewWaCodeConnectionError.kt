/*
 * Ends a WA code request that could not connect by clearing the generating flag and showing a
 * short error toast.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal fun adminWaRequestNewWaCodeConnectionError(context: Context, lang: String, isGenerating: MutableState<Boolean>) {
    isGenerating.value = false
    Toast.makeText(context, tr(lang, "Koneksi Error", "Connection Error"), Toast.LENGTH_SHORT).show()
}
