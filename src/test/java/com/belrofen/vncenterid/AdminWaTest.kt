/*
 * Robolectric UI tests for the admin WA sign-in, driving a test backend through Backend.call,
 * Backend.stop and Backend.start.
 */
package com.belrofen.vncenterid

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class AdminWaTest : AppTest() {
    private fun adminLogin(): String {
        launch()
        type("Nomor WA", "081100000001"); type("Password", "admin123"); click("Masuk")
        waitText("6281999000111")
        // Reads the displayed "Kode: VN-..." text and keeps everything after ": ", which is the
        // code the tests send back.
        return waitText("Kode: VN-").fetchSemanticsNode().config[SemanticsProperties.Text][0].text.substringAfter(": ")
    }

    @Test fun botReceivingCodeOpensMain() {
        val code = adminLogin()
        Backend.call("control/wa", """{"code":"$code","phone":"6281100000001"}""")
        until { prefs.getString("id", "") == "1" }
    }

    @Test fun newCodeConnectionErrorThenCancel() {
        adminLogin()
        // With the backend stopped, asking for a new code fails with a toast while the button
        // stays usable; the backend is started again before cancelling.
        Backend.stop()
        click("Kode Baru")
        until { ShadowToast.getTextOfLatestToast() == "Koneksi Error" }
        waitText("Kode Baru").assertIsEnabled()
        Backend.start()
        click("Batal")
        waitText("Lupa Password?")
    }
}
