/*
 * Loads the server's country list into state for the dialog, and clears the loading flag whether
 * the call succeeds, fails or throws.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

internal suspend fun beliLayananLoadNegaraListInDialog(
    actualServer: Int,
    listNegara: MutableState<List<NegaraData>>,
    isPopupLoading: MutableState<Boolean>
) {
    try {
        val res = ApiClient.instance.getNegara(actualServer)
        // A non-success response keeps the old list.
        if (res.isSuccessful) {
            listNegara.value = res.body()?.data ?: emptyList()
        }
    } catch (e: Exception) {
        // Failures are ignored; the current list is kept.
    } finally { isPopupLoading.value = false }
}
