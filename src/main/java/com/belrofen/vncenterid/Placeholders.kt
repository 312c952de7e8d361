package com.belrofen.vncenterid

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable fun StartupSplashScreen() {}
@Composable fun OnboardingScreen(theme: AppTheme, onFinished: () -> Unit) {}
@Composable fun NotificationBlockingScreen(theme: AppTheme, onGrantPermission: () -> Unit, onExitApp: () -> Unit) {}
@Composable fun OfflineBlockingScreen(onRetry: () -> Unit) {}
@Composable fun LoginScreen(theme: AppTheme, onNavigateToRegister: () -> Unit, onNavigateToForgotPassword: () -> Unit, onLoginSuccess: (String, String, String, String, String, String) -> Unit) {}
@Composable fun RegisterScreen(theme: AppTheme, onRegistrationSuccess: () -> Unit) {}
@Composable fun ForgotPasswordScreen(theme: AppTheme, onBackToLogin: () -> Unit) {}
@Composable fun AdminWaVerificationScreen(theme: AppTheme, targetName: String, onVerificationSuccess: () -> Unit, onCancel: () -> Unit) {}
@Composable fun MainScreen(theme: AppTheme, themeIndex: Int, currentLang: String, userId: String, userName: String, userRole: String, userPhoto: String, userUsername: String, userSaldo: String,
    onThemeChange: (Int) -> Unit, onLanguageChange: (String) -> Unit, onLogin: (String, String, String) -> Unit, onSaldoChange: (String) -> Unit, onLogout: () -> Unit) {}
fun showLoginNotification(context: Context, name: String) {}
fun hasValidatedInternet(context: Context): Boolean = true
@Composable fun ServiceLogoAvatar(kode: String?, nama: String?, logo: String?, modifier: Modifier) {}
fun formatRp(value: Number?): String = ""
@Composable fun StatusBadge(status: String) {}
fun qrisPayload(vararg fields: String?): String? = null
fun qrisCacheKey(userId: String, invoice: String): String = ""
