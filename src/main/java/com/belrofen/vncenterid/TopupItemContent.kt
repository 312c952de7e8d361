/*
 * Renders one top-up history row, with the invoice id and creation time on the left and the
 * credited amount and status badge on the right. When the status is pending, in any letter case, a
 * full-width button is added. Tapping it launches a coroutine that deletes this invoice's cached
 * QRIS entry from `qrisPrefs`. It then removes every row with the same `invoice_id` from the
 * shared `listRiwayat` state, so the list recomposes without it.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.TopupItemContent(
    topup: LaporanTopupData,
    coroutineScope: CoroutineScope,
    userId: String,
    context: Context,
    lang: String,
    qrisPrefs: SharedPreferences,
    theme: AppTheme,
    listRiwayat: MutableState<List<LaporanTopupData>>
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
            // Null fields fall back to placeholder text so a partly filled record still renders:
            // the invoice id shows "-" and the creation time shows an empty string.
            Text(topup.invoice_id ?: "-", color = theme.textColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(topup.created_at ?: "", color = theme.textSecondary, fontSize = 12.sp)
        }
        Column(Modifier, Arrangement.Top, Alignment.End) {
            Text("+${formatRp(topup.nominal)} Koin", color = Color(0xFF00C978),
                fontSize = 16.sp, fontWeight = FontWeight.Black)
            Spacer(modifier = Modifier.height(6.dp))
            // A missing status is shown as PENDING in the badge. The button check below reads the
            // raw status, so a null status gets a badge but no button.
            StatusBadge(topup.status ?: "PENDING")
        }
    }

    // Only pending top-ups get the action button
    if (topup.status?.lowercase(Locale.ROOT) == "pending") {
        Spacer(modifier = Modifier.height(14.dp))
        // The lambda is remembered with these keys, so the same instance is reused across
        // recompositions until one of them changes. `listRiwayat` is not a key because the lambda
        // captures the MutableState object itself and reads its current value only when it runs.
        val onRefreshTopup = remember<() -> Unit>(
            coroutineScope, userId, topup, context, lang, qrisPrefs
        ) {
            {
                coroutineScope.launch {
                    // This removes the QR cached for this invoice. apply() writes in the background.
                    topup.invoice_id?.let { qrisPrefs.edit().remove(qrisCacheKey(userId, it)).apply() }
                    // Filtering by `invoice_id` drops every entry that shares this id, not only
                    // this row. For a row with a null id, all null-id rows go: ids [A, null, B,
                    // null] become [A, B].
                    listRiwayat.value = listRiwayat.value.filter { item ->
                        item.invoice_id != topup.invoice_id
                    }
                }
            }
        }
        Button(
            onClick = onRefreshTopup,
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 2.dp)
                .height(44.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935)),
            shape = RoundedCornerShape(8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr(lang, "Saya sudah transfer", "I have transferred"),
                    color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
