/*
 * Downloads and decodes an image for Compose. The result is held in state that starts as null and
 * is replaced once the background load finishes.
 */
package com.belrofen.vncenterid

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

// Loads an image from an address (photo, logo, QR image); null while loading or when it fails.
@Composable
fun rememberUrlImage(url: String?): ImageBitmap? {
    // remember(url) drops the previous image when the address changes, and LaunchedEffect(url)
    // cancels any load still running for the old address.
    var image by remember(url) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(url) {
        if (!url.isNullOrBlank()) image = withContext(Dispatchers.IO) {
            runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it)?.asImageBitmap() } }.getOrNull()
        }
    }
    return image
}
