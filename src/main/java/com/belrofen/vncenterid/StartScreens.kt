package com.belrofen.vncenterid

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Placeholder: to be written (issue 4)
@Composable fun StartupSplashScreen() { androidx.compose.material3.Text("VNcenterID") }
@Composable fun OnboardingScreen(theme: AppTheme, onFinished: () -> Unit) {}
@Composable fun NotificationBlockingScreen(theme: AppTheme, onGrantPermission: () -> Unit, onExitApp: () -> Unit) {}
@Composable fun OfflineBlockingScreen(onRetry: () -> Unit) {}
fun showLoginNotification(context: Context, name: String) {}
fun hasValidatedInternet(context: Context): Boolean = true
