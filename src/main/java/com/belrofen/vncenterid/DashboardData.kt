/*
 * Dashboard totals for top-up, pendapatan and laba, each a nullable string.
 */
package com.belrofen.vncenterid

data class DashboardData(
    val total_topup: String?,
    val total_pendapatan: String?,
    val total_laba: String?
)
