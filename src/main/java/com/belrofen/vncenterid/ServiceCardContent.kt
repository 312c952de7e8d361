/*
 * Draws the body of a service card as a centered column: the service logo, its name and a bordered
 * "select" badge with a cart icon. Colours come from the given AppTheme, and the badge label is
 * chosen through tr with lang. The function is declared on ColumnScope, so it can only be called
 * inside a column. It lays out its own inner Column with 12dp padding around everything.
 */
package com.belrofen.vncenterid

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ColumnScope.ServiceCardContent(
    layanan: LayananData,
    theme: AppTheme,
    lang: String
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo is drawn at a fixed 56dp square from the service's kode, nama and logo fields.
        ServiceLogoAvatar(layanan.kode, layanan.nama, layanan.logo, Modifier.size(56.dp))
        Spacer(modifier = Modifier.height(8.dp))
        // A null name renders as empty text, and maxLines = 1 cuts long names to a single line.
        Text(
            text = layanan.nama ?: "",
            color = theme.textColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The background and border share the same 8dp rounded shape so their corners match. The
        // border uses the secondary text colour at 20% alpha. Padding comes after them, so it sits
        // inside the filled area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.inputColor, RoundedCornerShape(8.dp))
                .border(1.dp, theme.textSecondary.copy(alpha = 0.2f), RoundedCornerShape(8.dp))
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The null content description leaves the icon decorative, so only the label text
                // describes the badge.
                Icon(Icons.Default.ShoppingCart, null, modifier = Modifier.size(16.dp), tint = theme.accentColor)
                Spacer(modifier = Modifier.width(4.dp))
                Text(tr(lang, "Pilih", "Select"), color = theme.accentColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
