/*
 * Request body that identifies a top-up invoice by user id and invoice id.
 */
package com.belrofen.vncenterid

data class CheckTopupRequest(
    val user_id: String,
    val invoice_id: String
)
