package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState

suspend fun topupHistoryFetch(userId: String, listRiwayat: MutableState<List<LaporanTopupData>>) {
    try {
        val res = ApiClient.getInstance().getRiwayatTopup(userId)
        if (res.isSuccessful) {
            // A null body keeps the current list instead of clearing it.
            listRiwayat.value = res.body()?.data ?: listRiwayat.value
        }
    } catch (e: Exception) {
        // Errors are ignored; the current history stays as it is
    }
}
