/*
 * Pairs a status with an optional message and an optional OrderData payload.
 */
package com.belrofen.vncenterid

data class OrderResponse(
    val status: String,
    val message: String?,
    val data: OrderData?
)
