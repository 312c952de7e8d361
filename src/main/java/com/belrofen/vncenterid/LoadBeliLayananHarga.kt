/*
 * Fetches prices for the selected layanan and given negara on a server and stores them in
 * listHarga.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

suspend fun loadBeliLayananHarga(
    actualServer: Int,
    negara: NegaraData,
    selectedLayanan: MutableState<LayananData?>,
    listHarga: MutableState<List<HargaData>>,
    isPopupLoading: MutableState<Boolean>
) {
    try {
        val hrgRes = ApiClient.instance.cekHarga(actualServer, selectedLayanan.value!!.kode!!, negara.kode!!)
        if (hrgRes.isSuccessful) {
            // A null body or null data empties the list.
            listHarga.value = hrgRes.body()?.data ?: emptyList()
        }
    } catch (e: Exception) {
        // The price list stays unchanged when the request fails
    } finally {
        // Runs on every path, so the loading flag clears even after failures.
        isPopupLoading.value = false
    }
}
