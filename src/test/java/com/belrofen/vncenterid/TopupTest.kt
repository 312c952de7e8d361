/*
 * Tests the top-up screen of a saved buyer session against the local backend: creating a QRIS
 * invoice, saving and checking it, a pending row's button, and refused or failed requests. Results
 * shown as toasts are awaited by polling ShadowToast's latest text.
 */
package com.belrofen.vncenterid

import androidx.compose.ui.test.onNodeWithContentDescription
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TopupTest : AppTest() {
    private fun toast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

    private fun open() { launchAsBuyer(); click("Top Up"); waitText("Isi Saldo") }

    @Test fun payByQris() {
        open()
        type("Nominal", "50000")
        click("Buat Tagihan")
        waitText("Rp 50.000")
        compose.onNodeWithContentDescription("QRIS").assertExists()
        click("Simpan QRIS")
        toast("QRIS berhasil disimpan ke galeri")
        click("Cek Pembayaran")
        toast("Status Pembayaran: Masih Menunggu")
        // The invoice id comes from the backend's history, and only control/paid marks it paid.
        // Adding 50000 to Budi's 50000 gives the Rp 100.000 checked after going back.
        val invoice = Regex("INV\\d+").find(Backend.call("topup/riwayat?user_id=2"))!!.value
        Backend.call("control/paid", "{\"invoice_id\":\"$invoice\"}")
        click("Cek Pembayaran")
        toast("Pembayaran Berhasil Diterima!")
        waitText("PAID")
        click("Kembali")
        waitText("Rp 100.000")
    }

    @Test fun pendingRowHasItsButton() {
        Backend.call("topup", "{\"user_id\":\"2\",\"nominal\":20000}")
        open()
        waitText("PENDING")
        click("Saya sudah transfer")
        gone("PENDING")
    }

    @Test fun refusedAndFailedCreate() {
        open()
        click("Buat Tagihan")
        toast("Masukkan nominal yang valid")
        type("Nominal", "5000")
        click("Buat Tagihan")
        toast("Minimal top up Rp 10.000")
        // With the server stopped, the next request fails to connect. The next test's setup starts
        // the server again.
        Backend.stop()
        click("Buat Tagihan")
        toast("Koneksi Error")
    }
}
