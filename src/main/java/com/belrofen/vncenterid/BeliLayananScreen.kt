package com.belrofen.vncenterid

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Placeholder: to be written (issue 7)
@Composable fun ServiceLogoAvatar(kode: String?, nama: String?, logo: String?, modifier: Modifier) {}
// Services grid, country/price dialog, quantity, buy, active orders. onSaldoUpdated(amount, true) takes amount off, (amount, false) gives it back.
@Composable fun BeliLayananScreen(theme: AppTheme, userId: String, onSaldoUpdated: (Double, Boolean) -> Unit, onBack: () -> Unit) { androidx.compose.material3.Text(tr(LocalAppLang.current, "Pilih Layanan", "Choose Service")) }
// Order history; one order opens its screen (OTP, cancel, back).
@Composable fun RiwayatScreen(theme: AppTheme, userId: String, onSaldoUpdated: (Double, Boolean) -> Unit, onBack: () -> Unit) { androidx.compose.material3.Text(tr(LocalAppLang.current, "Riwayat Pesanan", "Order History")) }
