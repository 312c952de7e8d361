package com.belrofen.vncenterid

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Placeholder: to be written (issue 8)
// onPaid: a payment was received; MainScreen refreshes the saldo from the backend.
@Composable fun TopupScreen(theme: AppTheme, userId: String, onPaid: () -> Unit, onBack: () -> Unit) { androidx.compose.material3.Text(tr(LocalAppLang.current, "Isi Saldo", "Top Up Balance")) }
fun formatRp(value: Number?): String = ""
@Composable fun StatusBadge(status: String) {}
fun qrisPayload(vararg fields: String?): String? = null
fun qrisCacheKey(userId: String, invoice: String): String = ""
