/*
 * Shows a long toast that reports whether the QRIS image was saved, picking one of two messages by
 * `saved`, each passed to tr with `lang` in Indonesian and English.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.widget.Toast

internal fun showQrisSaveToast(context: Context, saved: Boolean, lang: String) {
    if (saved) {
        Toast.makeText(
            context,
            tr(
                lang,
                "QRIS berhasil disimpan ke galeri",
                "QRIS saved to gallery"
            ),
            Toast.LENGTH_LONG
        ).show()
    } else {
        Toast.makeText(
            context,
            tr(
                lang,
                "Gagal menyimpan gambar QRIS",
                "Failed to save QRIS image"
            ),
            Toast.LENGTH_LONG
        ).show()
    }
}
