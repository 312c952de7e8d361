/*
 * Runs one on-demand connectivity check on the IO dispatcher and writes the result into the shared
 * state flag.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshInternetState(
    activity: MainActivity,
    hasInternet: MutableState<Boolean>
) {
    hasInternet.value = withContext(Dispatchers.IO) { hasValidatedInternet(activity) }
}
