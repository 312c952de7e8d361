/*
 * Request body naming the user, the order and a numeric server to check.
 */
package com.belrofen.vncenterid

data class CheckOrderRequest(
    val user_id: String,
    val order_id: String,
    val server: Int
)
