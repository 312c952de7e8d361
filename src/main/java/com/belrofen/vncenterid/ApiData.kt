/*
 * Holds the Gson models for request bodies and backend replies. Almost every reply field is
 * nullable, so a key missing from the JSON arrives as null instead of failing the parse. Gson
 * fills objects by reflection and skips Kotlin's null checks, so even the non-null status fields
 * can hold null at runtime when the key is absent.
 */
package com.belrofen.vncenterid

data class BaseResponse(val status: String, val message: String?)

data class UserData(
    val id: String?,
    val nama: String?,
    val no_wa: String?,
    val role: String?,
    val foto: String?,
    val username: String?,
    val saldo: String?
)

data class LayananData(val kode: String?, val nama: String?, val logo: String?)

data class LayananResponse(val status: String, val data: List<LayananData>?)

data class RiwayatResponse(val status: String, val data: List<OrderData>?)

/**
 * Carries the order's own server and harga alongside its ids. The cancel helpers fill these from
 * the OrderData being cancelled.
 */
data class CancelOrderRequest(val user_id: String, val order_id: String, val server: Int, val harga: Double)

data class RequestWaResponse(val status: String, val code: String?, val admin_wa: String?, val text: String?)

data class TopupRequest(val user_id: String, val nominal: Int)

/**
 * All QR fields are nullable, so a reply may fill any subset of them, or none.
 */
data class TopupResponse(
    val status: String,
    val message: String?,
    val invoice_code: String?,
    val total_amount: Int?,
    val qr_url: String?,
    val qr_image: String?,
    val qr_code: String?,
    val qris: String?,
    val qr_string: String?,
    val qr_data: String?,
    val qris_data: String?
)

/**
 * Shares the QR field set of TopupResponse, so a history entry can carry the same QR payload as
 * the topup reply.
 */
data class LaporanTopupData(
    val invoice_id: String?,
    val nominal: Int?,
    val status: String?,
    val created_at: String?,
    val qr_url: String?,
    val qr_image: String?,
    val qr_code: String?,
    val qris: String?,
    val qr_string: String?,
    val qr_data: String?,
    val qris_data: String?
)

data class LaporanTopupResponse(val status: String, val data: List<LaporanTopupData>?)
