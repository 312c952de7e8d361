/*
 * Holds a payment status plus several nullable fields that can each carry QR data.
 */
package com.belrofen.vncenterid

import com.google.gson.annotations.SerializedName

data class PaymentStatusData(
    val payment_status: String,
    @SerializedName(value = "qr_url", alternate = ["qris_url", "qr_image_url", "qr_code_url", "payment_qr_url"])
    val qr_url: String? = null,

    val qr_image: String? = null,
    val qr_code: String? = null,
    val qris: String? = null,
    val qr_string: String? = null,
    val qr_data: String? = null,
    val qris_data: String? = null
)
