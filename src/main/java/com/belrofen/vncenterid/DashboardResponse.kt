/*
 * Dashboard reply: a status and nullable DashboardData totals.
 */
package com.belrofen.vncenterid

data class DashboardResponse(
    val status: String,
    val data: DashboardData?
)
