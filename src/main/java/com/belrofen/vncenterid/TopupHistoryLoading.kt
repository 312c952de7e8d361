/*
 * Only sets the history loading flag to false; it loads nothing.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

suspend fun topupHistoryLoading(isHistoryLoading: MutableState<Boolean>) {
    isHistoryLoading.value = false
}
