/*
 * Selecting a service stores it and resets the country, price, quantity and search chosen for an
 * earlier service. It then opens the dialog in a loading state and loads that server's countries
 * in the background.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun beliLayananSelectLayanan(
    layanan: LayananData,
    coroutineScope: CoroutineScope,
    selectedLayanan: MutableState<LayananData?>,
    selectedNegara: MutableState<NegaraData?>,
    selectedHarga: MutableState<HargaData?>,
    orderQuantity: MutableIntState,
    searchCountryQuery: MutableState<String>,
    showDialog: MutableState<Boolean>,
    isPopupLoading: MutableState<Boolean>,
    actualServer: Int,
    listNegara: MutableState<List<NegaraData>>
) {
    selectedLayanan.value = layanan
    // Cleared so a country or price from the previous service cannot carry over.
    selectedNegara.value = null
    selectedHarga.value = null
    orderQuantity.intValue = 1
    searchCountryQuery.value = ""
    showDialog.value = true
    isPopupLoading.value = true
    // The launch returns at once; the loader clears isPopupLoading when it finishes.
    coroutineScope.launch {
        beliLayananLoadNegaraListInDialog(
            actualServer = actualServer,
            listNegara = listNegara,
            isPopupLoading = isPopupLoading
        )
    }
}
