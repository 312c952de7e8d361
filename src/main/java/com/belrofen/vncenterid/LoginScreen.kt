package com.belrofen.vncenterid

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Placeholder: to be written (issue 4)
@Composable fun LoginScreen(theme: AppTheme, onNavigateToRegister: () -> Unit, onNavigateToForgotPassword: () -> Unit, onLoginSuccess: (String, String, String, String, String, String) -> Unit) {}
@Composable fun RegisterScreen(theme: AppTheme, onRegistrationSuccess: () -> Unit) {}
@Composable fun ForgotPasswordScreen(theme: AppTheme, onBackToLogin: () -> Unit) {}
