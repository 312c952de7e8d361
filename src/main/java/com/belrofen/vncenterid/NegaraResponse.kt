/*
 * Holds a status string and a nullable list of NegaraData entries.
 */
package com.belrofen.vncenterid

data class NegaraResponse(
    val status: String,
    val data: List<NegaraData>?
)
