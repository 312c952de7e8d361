/*
 * Holds a login reply: status and message text, plus user data that may be null.
 */
package com.belrofen.vncenterid

data class LoginResponse(
    val status: String,
    val message: String,
    val data: UserData?
)
