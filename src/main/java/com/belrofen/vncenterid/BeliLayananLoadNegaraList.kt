/*
 * Fetches the country list for a server into state, and clears the popup loading flag in every
 * outcome, including exceptions.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

internal suspend fun beliLayananLoadNegaraList(
    actualServer: Int,
    listNegara: MutableState<List<NegaraData>>,
    isPopupLoading: MutableState<Boolean>
) {
    try {
        val res = ApiClient.instance.getNegara(actualServer)
        if (res.isSuccessful) {
            // A null body or null data gives an empty list.
            listNegara.value = res.body()?.data ?: emptyList()
        }
    } catch (e: Exception) {
        // Failures are ignored; the current list is kept.
    } finally { isPopupLoading.value = false }
}
