/*
 * Builds the app's start screens in Compose, plus two platform helpers used around them.
 * FormColumn gives every form screen the same scrolling, padded, centred column, and AppButton
 * gives it the same full-width coloured button. The onboarding, notification-permission and
 * offline screens are built from these two and report the user's choices only through the
 * callbacks they receive. showLoginNotification posts a local notification after sign-in.
 * hasValidatedInternet tells whether the active network has been confirmed to reach the internet.
 */
package com.belrofen.vncenterid

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationCompat

// The plain screen layout shared by the start and sign-in screens.
@Composable
internal fun FormColumn(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) =
    Column(modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        Arrangement.spacedBy(12.dp), Alignment.CenterHorizontally, content)

/**
 * The caller's colour replaces only the container colour, so text and disabled colours stay at the
 * Material defaults. The button always spans the full width of its parent.
 */
@Composable
internal fun AppButton(text: String, color: Color, enabled: Boolean = true, onClick: () -> Unit) =
    Button(onClick, Modifier.fillMaxWidth(), enabled, colors = ButtonDefaults.buttonColors(containerColor = color)) { Text(text) }

/**
 * Uses neither the theme nor LocalAppLang, so its colour and title are fixed and look the same
 * whatever settings are saved.
 */
@Composable
fun StartupSplashScreen() {
    Box(Modifier.fillMaxSize().background(Color(0xFF087FF5)), contentAlignment = Alignment.Center) {
        Text("VNcenterID", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * No background is set here, so the white texts show over whatever is drawn beneath, and
 * onFinished is the only way forward from this screen.
 */
@Composable
fun OnboardingScreen(theme: AppTheme, onFinished: () -> Unit) {
    val lang = LocalAppLang.current
    FormColumn {
        Text(tr(lang, "Selamat datang", "Welcome"), color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(tr(lang, "Beli nomor virtual sekali pakai untuk menerima kode OTP, dibayar dari saldo yang diisi lewat QRIS.",
            "Buy one-time virtual numbers to receive OTP codes, paid from a balance topped up by QRIS."),
            color = Color.White, textAlign = TextAlign.Center)
        // A plain Button is used instead of AppButton because this one inverts the usual scheme: a
        // white container with the theme's accent colour as the text colour.
        Button(onFinished, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = theme.accentColor)) {
            Text(tr(lang, "Mulai", "Start"))
        }
    }
}

@Composable
fun NotificationBlockingScreen(theme: AppTheme, onGrantPermission: () -> Unit, onExitApp: () -> Unit) {
    val lang = LocalAppLang.current
    // The caller's modifier comes first in FormColumn's chain, before fillMaxSize, scroll and
    // padding, so this background covers the whole screen including the padded edge; the only ways
    // out are the permission request and leaving the app.
    FormColumn(Modifier.background(theme.bgColors1)) {
        Text(tr(lang, "Izin notifikasi diperlukan", "Notification permission required"), color = theme.textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(tr(lang, "Aplikasi memakai notifikasi untuk mengirim kode OTP dan info pesanan.", "The app uses notifications to deliver OTP codes and order updates."),
            color = theme.textSecondary, textAlign = TextAlign.Center)
        AppButton(tr(lang, "Izinkan Notifikasi", "Allow Notifications"), theme.accentColor, onClick = onGrantPermission)
        TextButton(onExitApp) { Text(tr(lang, "Keluar", "Exit"), color = theme.textSecondary) }
    }
}

@Composable
fun OfflineBlockingScreen(onRetry: () -> Unit) {
    val lang = LocalAppLang.current
    // Opaque and touch-consuming, so the screen below can't be used while offline.
    FormColumn(Modifier.background(Color.White).pointerInput(Unit) {}) {
        Text(tr(lang, "Tidak ada koneksi internet", "No internet connection"), color = Color.Black, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(tr(lang, "Periksa jaringan Anda lalu coba lagi.", "Check your network and try again."), color = Color.Gray)
        // Uses fixed colours like the splash screen rather than theme colours; what a retry
        // actually does is left to onRetry.
        AppButton(tr(lang, "Coba Lagi", "Retry"), Color(0xFF087FF5), onClick = onRetry)
    }
}

/**
 * This is not a composable, so the language is read straight from the saved preferences instead of
 * LocalAppLang, and it falls back to "id" when none is stored.
 */
fun showLoginNotification(context: Context, name: String) {
    val lang = context.getSharedPreferences("VNCenterPrefs", Context.MODE_PRIVATE).getString("app_lang", "id") ?: "id"
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist from Android 8.0 (API 26) on, and there a notification without a channel is
    // not shown; creating a channel that already exists keeps its current settings, so repeat
    // calls on later sign-ins change nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(NotificationChannel("vncenter_login", "Login", NotificationManager.IMPORTANCE_DEFAULT))
    }
    val notification = NotificationCompat.Builder(context, "vncenter_login")
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle(tr(lang, "Login berhasil", "Login successful"))
        .setContentText(tr(lang, "Selamat datang, $name", "Welcome, $name"))
        .setAutoCancel(true)
        .build()
    // The fixed id 1001 makes each new sign-in notification replace the previous one instead of
    // stacking, and auto-cancel removes it when it is tapped.
    manager.notify(1001, notification)
}

/**
 * Returns true only when there is an active network and the system has validated that it reaches
 * the internet. With no active network or no capabilities, the ?. chain yields null, and null ==
 * true is false.
 */
fun hasValidatedInternet(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
}
