/*
 * Holds an order check result: a status plus optional OTP and SMS text.
 */
package com.belrofen.vncenterid

data class CheckData(
    val status: String,
    val otp: String?,
    val sms: String?
)
