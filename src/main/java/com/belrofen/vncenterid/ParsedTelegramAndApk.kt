/*
 * Groups a telegram string, an update flag and an APK URL together.
 */
package com.belrofen.vncenterid

data class ParsedTelegramAndApk(
    val telegram: String,
    val showUpdate: Boolean,
    val apkUrl: String
)
