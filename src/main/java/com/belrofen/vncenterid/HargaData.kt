/*
 * One item: nama, a numeric harga, stok as text, and optional provider_id and price_usd.
 */
package com.belrofen.vncenterid

data class HargaData(
    val nama: String,
    val harga: Double,
    val stok: String,
    val provider_id: String?,
    val price_usd: String?
)
