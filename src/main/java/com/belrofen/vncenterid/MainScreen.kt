package com.belrofen.vncenterid

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Placeholder: to be written (issue 6)
@Composable fun MainScreen(theme: AppTheme, themeIndex: Int, currentLang: String, userId: String, userName: String, userRole: String, userPhoto: String, userUsername: String, userSaldo: String,
    onThemeChange: (Int) -> Unit, onLanguageChange: (String) -> Unit, onLogin: (String, String, String) -> Unit, onSaldoChange: (String) -> Unit, onLogout: () -> Unit) {}
