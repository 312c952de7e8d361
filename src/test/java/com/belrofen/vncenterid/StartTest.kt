/*
 * Runs MainActivity end to end against the local test backend: onboarding, registration then
 * login, login errors, remembered credentials, the offline overlay and the notification-permission
 * gate. Every test starts from AppTest's reset backend. Most tests open the app through launch(),
 * which marks onboarding as done. The first test launches directly, so the splash and onboarding
 * appear.
 */
package com.belrofen.vncenterid

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    private fun login(wa: String, pass: String) { type("Nomor WA", wa); type("Password", pass); click("Masuk") }

    @Test fun firstStartShowsSplashThenOnboarding() {
        ActivityScenario.launch(MainActivity::class.java)
        waitText("VNcenterID", 30_000) // the JVM's first screen may be slow
        click("Mulai")
        waitText("Lupa Password?")
        assertTrue(prefs.getBoolean("onboarding_completed", false))
    }

    @Test fun registeredAccountLogsInWithNotification() {
        launch()
        click("Daftar")
        type("Nama", "Dewi"); type("Nomor WA", "081400000004"); type("Password", "dewi123")
        click("Daftar")
        waitText("Lupa Password?")
        login("081400000004", "dewi123")
        // The login result arrives asynchronously, so the test waits for the session id to be
        // written rather than for a screen text.
        until { prefs.getString("id", "") != "" }
        assertEquals("Dewi", prefs.getString("name", ""))
        // single() also checks that this login posts exactly one notification.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Selamat datang, Dewi", n.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test fun emptyOrWrongPasswordStaysOnLogin() {
        launch()
        click("Masuk")
        waitText("wajib diisi")
        login("081200000002", "salah")
        waitText("Nomor WA atau password salah")
        assertEquals("", prefs.getString("id", ""))
    }

    @Test fun rememberMeSavesAndPrefills() {
        val first = launch()
        type("Nomor WA", "081200000002"); type("Password", "rahasia"); click("Ingat saya"); click("Masuk")
        until { prefs.getString("id", "") == "2" }
        assertEquals("rahasia", prefs.getString("saved_password", ""))
        first.close()
        // Removing only "id" ends the session but keeps the saved credentials, so the second
        // launch shows login with the fields prefilled.
        prefs.edit().remove("id").commit()
        launch()
        click("Masuk") // prefilled fields log in again
        until { prefs.getString("id", "") == "2" }
    }

    @Test fun offlineScreenBlocksUntilRetry() {
        online(false)
        launch()
        waitText("Tidak ada koneksi internet")
        // The click must fall on the overlay. Had it reached the form, the empty-field error
        // "wajib diisi" would appear, so zero matches are asserted.
        click("Masuk") // covered by the overlay
        compose.onAllNodesWithText("wajib diisi", substring = true).assertCountEquals(0)
        online(true)
        click("Coba Lagi")
        gone("Tidak ada koneksi internet")
    }

    @Test fun savedSessionWithoutPermissionShowsGate() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launchAsBuyer()
        waitText("Izinkan Notifikasi")
        waitText("Keluar")
    }
}
