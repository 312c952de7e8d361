/*
 * Carries one order's fields; created_at is optional and defaults to null.
 */
package com.belrofen.vncenterid

data class OrderData(
    val order_id: String,
    val nomor_hp: String,
    val layanan: String,
    val server: Int,
    val harga: Double,
    val created_at: String? = null
)
