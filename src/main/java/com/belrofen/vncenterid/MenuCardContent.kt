/*
 * Draws a menu card's content as stacked Compose layers: a full-size box filled with the theme's
 * accent gradient, a large faint copy of the menu icon pushed partly past the bottom-end corner,
 * and a centered column with the icon in a translucent circle above the bold menu name. The class
 * holds only the three values it renders, and Content is an extension on ColumnScope, so it is
 * called from inside a Column's content lambda.
 */
package com.belrofen.vncenterid

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Isi kartu menu: latar gradien tema, ikon besar samar di pojok kanan bawah,
// lalu ikon dalam lingkaran dan nama menu di tengah.
internal class MenuCardContent(
    private val theme: AppTheme,
    private val menuIcon: ImageVector,
    private val menuName: String,
) {
    /**
     * As a ColumnScope extension it can only be invoked within a Column's content; the body itself
     * uses no ColumnScope members.
     */
    @Composable
    fun ColumnScope.Content() {
        // Background comes before border in the chain, so the 1dp white border at 30% alpha is
        // drawn on top of the gradient.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(brush = Brush.linearGradient(theme.accentGradient))
                .border(
                    width = 1.dp,
                    color = Color.White.copy(alpha = 0.3f),
                    shape = RoundedCornerShape(24.dp)
                )
        ) {
            // At 80dp, aligned bottom-end and shifted 15dp right and down, part of this icon
            // extends beyond the box bounds; at 10% white alpha it reads as a watermark, and the
            // null contentDescription keeps it out of accessibility.
            Icon(
                imageVector = menuIcon,
                contentDescription = null,
                modifier = Modifier
                    .size(80.dp)
                    .align(Alignment.BottomEnd)
                    .offset(x = 15.dp, y = 15.dp),
                tint = Color.White.copy(alpha = 0.1f)
            )

            // Declared after the watermark icon, so it is drawn above it in the Box's stacking
            // order.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Clip comes before background so the 20% white fill is painted as a 48dp circle.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The 26dp icon centered in the 48dp circle leaves an 11dp ring on each side,
                    // since (48 - 26) / 2 = 11.
                    Icon(
                        imageVector = menuIcon,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = Color.White
                    )
                }
                Spacer(Modifier.height(10.dp))
                // No line limit is set, so long menu names wrap onto extra centered lines.
                Text(
                    text = menuName,
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
