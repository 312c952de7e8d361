/*
 * Click handler that records the chosen negara, raises the loading flag, then launches a price
 * fetch into listHarga; loadBeliLayananHarga clears the flag when done.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BeliLayananPopupOpener(
    private val negara: NegaraData,
    private val coroutineScope: CoroutineScope,
    private val selectedNegara: MutableState<NegaraData?>,
    private val isPopupLoading: MutableState<Boolean>,
    private val actualServer: Int,
    private val selectedLayanan: MutableState<LayananData?>,
    private val listHarga: MutableState<List<HargaData>>
) : () -> Unit {
    override fun invoke() {
        selectedNegara.value = negara
        // Set before launching so loading shows until the fetch finishes.
        isPopupLoading.value = true
        coroutineScope.launch {
            loadBeliLayananHarga(actualServer, negara, selectedLayanan, listHarga, isPopupLoading)
        }
    }
}
