/*
 * Click handler that stores its own price entry as the selected price.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

internal class BeliLayananSelectHarga(
    private val harga: HargaData,
    private val selectedHarga: MutableState<HargaData?>
) : () -> Unit {
    override fun invoke() {
        selectedHarga.value = harga
    }
}
