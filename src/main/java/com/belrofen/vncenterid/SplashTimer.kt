/*
 * Hides the startup splash by clearing the given flag after a fixed four-second delay.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

suspend fun hideStartupSplashLater(showStartupSplash: MutableState<Boolean>) {
    delay(4000)
    showStartupSplash.value = false
}
