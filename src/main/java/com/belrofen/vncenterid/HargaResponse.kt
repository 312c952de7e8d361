/*
 * Reply holding a status and a nullable list of HargaData items.
 */
package com.belrofen.vncenterid

data class HargaResponse(
    val status: String,
    val data: List<HargaData>?
)
