/*
 * Top-up check reply carrying a status, an optional message and nullable PaymentStatusData.
 */
package com.belrofen.vncenterid

data class CheckTopupResponse(
    val status: String,
    val message: String?,
    val data: PaymentStatusData?
)
