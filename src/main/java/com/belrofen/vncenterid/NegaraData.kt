/*
 * Holds one country record; every field is nullable, so callers must handle missing values.
 */
package com.belrofen.vncenterid

data class NegaraData(
    val id: String?,
    val server: String?,
    val kode: String?,
    val nama: String?,
    val logo: String?
)
