/*
 * Holds a status string and a nullable list of UserData records.
 */
package com.belrofen.vncenterid

data class PembeliListResponse(
    val status: String,
    val data: List<UserData>?
)
