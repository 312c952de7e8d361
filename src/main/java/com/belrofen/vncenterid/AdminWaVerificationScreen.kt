package com.belrofen.vncenterid

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Placeholder: to be written (issue 5)
@Composable fun AdminWaVerificationScreen(theme: AppTheme, targetName: String, onVerificationSuccess: () -> Unit, onCancel: () -> Unit) {}
