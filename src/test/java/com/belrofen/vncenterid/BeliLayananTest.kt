/*
 * UI tests for buying numbers. Each test picks a service, country, option and quantity on screen,
 * then checks balances directly on the test backend.
 */
package com.belrofen.vncenterid

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class BeliLayananTest : AppTest() {
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * Reads the first "saldo":"<digits>" field from the backend's user response, so balances are
     * checked on the server rather than on screen.
     */
    private fun saldo(id: String) = Regex("\"saldo\":\"(\\d+)\"").find(Backend.call("user?user_id=$id"))!!.groupValues[1]
    private fun toast(start: String) =
        compose.waitUntil(10_000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast()?.startsWith(start) == true }

    // WhatsApp, Indonesia, then the price, the quantity and buy
    private fun open() { click("Beli Nomor"); click("WhatsApp"); click("Indonesia") }
    private fun buy(price: String, quantity: Int) {
        // The quantity starts at one, so a quantity of 2 means a single press on "+".
        click(price); repeat(quantity - 1) { compose.onNodeWithText("+").performClick() }; click("Beli")
    }

    @Test fun buyOtpCancelAndHistory() {
        launchAsBuyer(); open(); buy("Telkomsel", 2)
        compose.waitUntil(10_000) { count("Batalkan") == 2 }
        assertEquals("42000", saldo("2"))
        // The newest order, shown second, receives the SMS; the first is cancelled
        val id = Regex("\"order_id\":\"(\\w+)\"").find(Backend.call("order/riwayat?user_id=2"))!!.groupValues[1]
        Backend.call("control/sms", """{"order_id":"$id","sms":"Kode WhatsApp 482913"}""")
        waitText("OTP: 482913")
        click("Batalkan")
        compose.waitUntil(10_000) { count("Batalkan") == 1 }
        // Cancelling one of the two orders raises the backend balance by 4000, from 42000 to
        // 46000, and the home screen then shows it as "46.000".
        assertEquals("46000", saldo("2"))
        click("Kembali"); waitText("46.000")
        click("Riwayat"); click("WhatsApp"); waitText("OTP: 482913")
    }

    @Test fun tooLittleSaldoThenPartial() {
        launch("id" to "3", "name" to "Sari", "role" to "pembeli", "saldo" to "5000")
        open(); buy("XL", 1)
        toast("Saldo tidak cukup"); assertEquals("5000", saldo("3"))
        // The dearer option is refused and the balance is untouched. Buying two of the other
        // option succeeds for one only, reported as "1/2", and 5000 drops to 1000.
        buy("Telkomsel", 2); toast("1/2"); assertEquals("1000", saldo("3"))
        click("Kembali"); waitText("1.000")
    }
}
