/*
 * Keeps a Compose state flag in step with the result of hasValidatedInternet, repeating the check
 * until the calling coroutine scope is cancelled.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

// Re-checks connectivity every 5 seconds while the scope is active
suspend fun CoroutineScope.monitorInternet(
    activity: MainActivity,
    hasInternet: MutableState<Boolean>
) {
    while (isActive) {
        // The check runs on the IO dispatcher, and the state write happens back in the caller's
        // context.
        hasInternet.value = withContext(Dispatchers.IO) { hasValidatedInternet(activity) }
        delay(5000)
    }
}
