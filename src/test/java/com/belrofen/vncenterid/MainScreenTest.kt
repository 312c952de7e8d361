/*
 * UI tests for the signed-in main screen: showing and hiding the saldo, menu navigation, settings,
 * profile editing, the admin views and the update notice. Each test checks what survives a
 * relaunch through the saved preferences.
 */
package com.belrofen.vncenterid

import android.os.Looper
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainScreenTest : AppTest() {
    @Test fun homeShowsSaldoFromBackendAndHidesIt() {
        // The saved saldo is seeded as "1" but "Rp 50.000" is expected, so the amount shown must
        // come from the backend; the relaunch checks that hiding persists.
        val s = launchAsBuyer("saldo" to "1")
        waitText("Budi"); waitText("Rp 50.000")
        click("Sembunyikan")
        waitText("Rp ••••••")
        assertTrue(prefs.getBoolean("hide_saldo", false))
        s.close()
        launch()
        waitText("Tampilkan"); waitText("Rp ••••••")
    }

    @Test fun menuCardsOpenTheirScreens() {
        // Each menu gets a fresh launch that is closed afterwards, so one screen never starts from
        // another.
        listOf("Beli Nomor" to "Pilih Layanan", "Riwayat" to "Riwayat Pesanan", "Top Up" to "Isi Saldo").forEach { (menu, title) ->
            val s = launchAsBuyer()
            click(menu); waitText(title)
            s.close()
        }
    }

    @Test fun settingsApplyAtOnceAndLogoutKeepsSettings() {
        val s = launchAsBuyer("remember_me" to true)
        click("Pengaturan"); click("English")
        waitText("Back"); waitText("Logout")
        click("Theme 4")
        // Theme 4 is index 3. The test waits until the status bar takes that theme's first
        // background colour and the index has been saved.
        compose.waitUntil {
            var c = 0
            s.onActivity { c = it.window.statusBarColor }
            c == getAllThemes()[3].bgColors1.toArgb() && prefs.getInt("theme_index", 0) == 3
        }
        s.close()
        launch()
        click("Settings"); click("Logout")
        // Logout only clears the saved id; the theme index, language and remember_me must stay.
        compose.waitUntil { prefs.getString("id", "") == "" }
        assertEquals(3, prefs.getInt("theme_index", 0))
        assertEquals("en", prefs.getString("app_lang", ""))
        assertTrue(prefs.getBoolean("remember_me", false))
    }

    @Test fun profileEditSavesAndEmptyNameIsRefused() {
        val s = launchAsBuyer()
        click("Profil")
        waitText("Nama").performTextClearance()
        click("Simpan")
        // The main looper is idled inside the wait so the posted toast is actually processed
        // before it is read.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Nama tidak boleh kosong", ShadowToast.getTextOfLatestToast())
        type("Nama", "Budi Baru")
        click("Simpan")
        waitText("Budi Baru"); gone("Simpan")
        s.close()
        launch()
        waitText("Budi Baru")
    }

    @Test fun adminSeesTotalsAndBuyers() {
        // A 20000 top-up for user 2 is created and marked paid through the backend's control
        // endpoint before the admin launches, so the dashboard total reads 20.000.
        val inv = Regex("INV\\d+").find(Backend.call("topup", "{\"user_id\":\"2\",\"nominal\":20000}"))!!.value
        Backend.call("control/paid", "{\"invoice_id\":\"$inv\"}")
        launch("id" to "1", "name" to "Admin VN", "role" to "admin")
        click("Dashboard"); waitText("Total Top Up: Rp 20.000")
        click("Kembali"); click("Pembeli")
        waitText("Sari"); waitText("Rp 70.000")
    }

    @Test fun updateNoticeOnlyWhenInfoSaysSo() {
        val s = launchAsBuyer()
        waitText("Hubungi Telegram")
        // Until the backend info asks for it, the update flag is saved as false and no notice
        // shows. Tapping the notice later saves the APK address and opens it as the started
        // activity's data.
        assertFalse(prefs.getBoolean("apk_update_show", true))
        gone("Update aplikasi")
        Backend.call("control/info", "{\"telegram\":\"https://t.me/x\",\"showUpdate\":true,\"apkUrl\":\"https://example.com/a.apk\"}")
        s.close()
        launch()
        click("Update aplikasi tersedia")
        assertEquals("https://example.com/a.apk", prefs.getString("apk_update_url", ""))
        assertEquals("https://example.com/a.apk", shadowOf(app).nextStartedActivity.dataString)
    }
}
