package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

/**
 * Click handler that stores this price as the selected one.
 */
private class BeliLayananSelectHarga(
    private val harga: HargaData,
    private val selectedHarga: MutableState<HargaData?>
) : () -> Unit {
    override fun invoke() {
        selectedHarga.value = harga
    }
}
