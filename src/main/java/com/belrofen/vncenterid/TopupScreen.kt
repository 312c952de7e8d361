/*
 * Runs the balance top-up flow. The user enters an amount, an invoice is created in the
 * background, its QRIS is shown as an image that can be saved to the gallery, and the user asks
 * for a payment check until it is paid. All screen state lives in remembered MutableState holders
 * that are handed as objects to createTopupAndShow, topupCheckPayment and the history helpers, so
 * whatever those write appears on the next recomposition. The helpers at the bottom format rupiah,
 * colour statuses and build QRIS payloads and cache keys.
 */
package com.belrofen.vncenterid

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

// onPaid: a payment was received; MainScreen refreshes the saldo from the backend.
@Composable
fun TopupScreen(theme: AppTheme, userId: String, onPaid: () -> Unit, onBack: () -> Unit) {
    val lang = LocalAppLang.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Uses a preferences file separate from the main one; it is opened once per entry into
    // composition and handed to the helpers.
    val qrisPrefs = remember { context.getSharedPreferences("VNCenterQris", Context.MODE_PRIVATE) }
    // Kept as raw text so the field shows exactly what was typed; it is only parsed when the
    // invoice button is pressed.
    val amount = remember { mutableStateOf("") }
    val isGenerating = remember { mutableStateOf(false) }
    val isCheckingPayment = remember { mutableStateOf(false) }
    // Starts as true so the loading text shows from the first frame, before the history request in
    // LaunchedEffect has run.
    val isHistoryLoading = remember { mutableStateOf(true) }
    val invoiceCode = remember { mutableStateOf<String?>(null) }
    // Stays null until an invoice exists; formatRp prints null as 0.
    val totalAmount = remember { mutableStateOf<Int?>(null) }
    val showQrisAmount = remember { mutableStateOf(false) }
    val qrUrl = remember { mutableStateOf<String?>(null) }
    val listRiwayat = remember { mutableStateOf(emptyList<LaporanTopupData>()) }
    val buttonColors = ButtonDefaults.buttonColors(containerColor = theme.accentColor)

    // Keyed on Unit, so the history is fetched once each time the screen enters composition rather
    // than on every recomposition. topupHistoryLoading is only called after topupHistoryFetch has
    // returned.
    LaunchedEffect(Unit) {
        topupHistoryFetch(userId, listRiwayat)
        topupHistoryLoading(isHistoryLoading)
    }

    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                TextButton(onClick = onBack) { Text(tr(lang, "Kembali", "Back"), color = theme.accentColor) }
                Text(tr(lang, "Isi Saldo", "Top Up Balance"), color = theme.textColor, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { amount.value = it },
                    label = { Text("Nominal") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = theme.textColor, unfocusedTextColor = theme.textColor,
                        focusedContainerColor = theme.inputColor, unfocusedContainerColor = theme.inputColor
                    ),
                    modifier = Modifier.fillMaxWidth()
                )
                // toIntOrNull rejects anything that is not a plain Int. "50000" gives 50000, while
                // "", "50.000" or "3000000000" (above Int.MAX_VALUE) give null, and then only the
                // toast is shown.
                Button(
                    onClick = {
                        val nominal = amount.value.toIntOrNull()
                        if (nominal == null) {
                            Toast.makeText(context, tr(lang, "Masukkan nominal yang valid", "Enter a valid amount"), Toast.LENGTH_SHORT).show()
                        } else {
                            // Set before launching so the button is disabled on the very next
                            // frame and a second tap cannot start another request. It stays
                            // disabled until the flag goes back to false, and in this file only
                            // createTopupAndShow receives it.
                            isGenerating.value = true
                            // The network work runs on Dispatchers.IO inside the screen's scope,
                            // so it is cancelled if the screen leaves composition; the scope
                            // itself is also passed on to the helper.
                            coroutineScope.launch(Dispatchers.IO) {
                                createTopupAndShow(userId, nominal, qrisPrefs, coroutineScope, context, lang, isGenerating, invoiceCode, totalAmount, showQrisAmount, qrUrl)
                            }
                        }
                    },
                    enabled = !isGenerating.value,
                    colors = buttonColors,
                    modifier = Modifier.fillMaxWidth()
                ) { Text(tr(lang, "Buat Tagihan", "Create Invoice")) }

                invoiceCode.value?.let { inv ->
                    // An image address is loaded; a QRIS text is drawn as a QR code.
                    val url = qrUrl.value
                    // rememberUrlImage returns null until its download finishes. Locally encoded
                    // text is remembered per value, so the QR is not re-encoded on every
                    // recomposition. A null qrUrl yields no image at all.
                    val qr = if (url?.startsWith("http") == true) rememberUrlImage(url)
                    else remember(url) { url?.let { qrBitmap(it).asImageBitmap() } }
                    if (qr != null) Image(qr, "QRIS", Modifier.size(240.dp))
                    Text(inv, color = theme.textColor, fontWeight = FontWeight.Bold)
                    if (showQrisAmount.value) Text("Rp " + formatRp(totalAmount.value), color = theme.textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // With no image, the && short-circuits: saveQris is never called and the toast
                    // receives false. Otherwise the Compose image is turned back into an Android
                    // Bitmap and written on the main thread.
                    Button(
                        onClick = { showQrisSaveToast(context, qr != null && saveQris(context, qr.asAndroidBitmap(), inv), lang) },
                        colors = buttonColors,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(tr(lang, "Simpan QRIS", "Save QRIS")) }
                    Button(
                        onClick = {
                            isCheckingPayment.value = true
                            coroutineScope.launch {
                                // The check runs on IO. Once withContext returns, the code
                                // continues on the scope's own dispatcher, so onPaid is called on
                                // the main thread after invoiceCode has been updated.
                                withContext(Dispatchers.IO) {
                                    topupCheckPayment(userId, invoiceCode, context, lang, isCheckingPayment, qrisPrefs, qrUrl, amount, listRiwayat)
                                }
                                // Paid: topupCheckPayment clears the invoice.
                                if (invoiceCode.value == null) onPaid()
                            }
                        },
                        enabled = !isCheckingPayment.value,
                        colors = buttonColors,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text(tr(lang, "Cek Pembayaran", "Check Payment")) }
                }

                Text(tr(lang, "Riwayat Top Up", "Top Up History"), color = theme.textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                if (isHistoryLoading.value) Text(tr(lang, "Memuat...", "Loading..."), color = theme.textSecondary)
            }
        }
        // Lazy list keys must be unique or Compose throws. TopupItemsKeyFn supplies a key for each
        // entry, and when it returns null the row index is used instead.
        itemsIndexed(listRiwayat.value, key = { i, topup -> TopupItemsKeyFn(topup) ?: i }) { _, topup ->
            Column(Modifier.fillMaxWidth().background(theme.inputColor, RoundedCornerShape(12.dp)).padding(12.dp)) {
                TopupItemContent(topup, coroutineScope, userId, context, lang, qrisPrefs, theme, listRiwayat)
            }
        }
    }
}

/**
 * QRCodeWriter returns a BitMatrix of at least 400×400, including the quiet margin. The pixel
 * array is row-major, so index i maps to x = i % width and y = i / width; with width 400, index
 * 401 is x 1, y 1. Set modules become black and all others white.
 */
private fun qrBitmap(text: String): Bitmap {
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400)
    val pixels = IntArray(m.width * m.height) { if (m[it % m.width, it / m.width]) android.graphics.Color.BLACK else android.graphics.Color.WHITE }
    return Bitmap.createBitmap(pixels, m.width, m.height, Bitmap.Config.ARGB_8888)
}

// Writes the QR as a PNG into the gallery; false when it could not be written.
private fun saveQris(context: Context, bitmap: Bitmap, invoice: String): Boolean = runCatching {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "QRIS_$invoice.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    }
    // The !! turns a failed insert or a missing stream into an exception that runCatching catches,
    // so the function returns false instead of crashing.
    val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
    // The result is compress's own Boolean; PNG is lossless, so the quality value 100 has no
    // effect.
    context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}.getOrDefault(false)

/**
 * Locale.GERMANY uses the dot as the grouping separator, so 50000 becomes "50.000" and null
 * becomes "0". Fractional values are truncated by toLong, so 1234.9 prints "1.234".
 */
fun formatRp(value: Number?): String = String.format(Locale.GERMANY, "%,d", (value ?: 0).toLong())

@Composable
fun StatusBadge(status: String) {
    // Lowercased with Locale.ROOT so "PAID" and "Paid" both match and no locale-specific case
    // rules interfere. Any other status is grey, and the text is shown as received.
    val color = when (status.lowercase(Locale.ROOT)) {
        "paid" -> Color(0xFF00C978)
        "pending" -> Color(0xFFFF9800)
        else -> Color.Gray
    }
    Text(status, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

/**
 * Returns the first argument that is neither null nor blank, or null when none is; for example,
 * qrisPayload(null, " ", "abc") gives "abc".
 */
fun qrisPayload(vararg fields: String?): String? = fields.firstOrNull { !it.isNullOrBlank() }

/**
 * qrisCacheKey("2", "INV1") gives "qris_2_INV1", and the same user and invoice always produce the
 * same key.
 */
fun qrisCacheKey(userId: String, invoice: String): String = "qris_${userId}_$invoice"
