/*
 * Order check reply: a status, an optional message and a nullable CheckData payload.
 */
package com.belrofen.vncenterid

data class CheckOrderResponse(
    val status: String,
    val message: String?,
    val data: CheckData?
)
