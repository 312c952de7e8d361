/*
 * Reply holding a status string and an optional phone number.
 */
package com.belrofen.vncenterid

data class CheckWaResponse(
    val status: String,
    val phone: String?
)
