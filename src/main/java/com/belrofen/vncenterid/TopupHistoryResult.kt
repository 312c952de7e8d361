/*
 * Replaces the whole history list with the response body's data, or with an empty list when the
 * body is null.
 */
package com.belrofen.vncenterid

import androidx.compose.runtime.MutableState
import retrofit2.Response

suspend fun topupHistoryResult(response: Response<LaporanTopupResponse>, listRiwayat: MutableState<List<LaporanTopupData>>) {
    listRiwayat.value = response.body()?.data ?: emptyList()
}
