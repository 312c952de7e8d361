/*
 * Bundles order fields, keeping both price values as strings rather than numbers.
 */
package com.belrofen.vncenterid

data class OrderRequest(
    val user_id: String,
    val server: Int,
    val layanan: String,
    val negara: String,
    val operator: String,
    val price_usd: String,
    val harga_rp: String
)
