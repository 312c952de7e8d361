/*
 * Runs the signed-in shell. A page string chooses what shows: "beli", "riwayat" and "topup"
 * replace the whole screen, and the other pages render in a scrolling column with a Back button.
 * The saldo shown always comes from the userSaldo parameter. Changes go up through onSaldoChange,
 * from local adjustments after orders and from server refreshes. Contact and update info is
 * fetched once, and the update flag and URL are cached in preferences so the banner can show
 * before the network replies.
 */
package com.belrofen.vncenterid

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One home card: the page it opens, its label and its icon.
 */
private class HomeMenu(val page: String, val name: String, val icon: ImageVector)

/**
 * "15000" passes 15000.0 to formatRp. A null or non-numeric string passes null.
 */
private fun rp(value: String?) = "Rp " + formatRp(value?.toDoubleOrNull())

@Composable fun MainScreen(theme: AppTheme, themeIndex: Int, currentLang: String, userId: String, userName: String, userRole: String, userPhoto: String, userUsername: String, userSaldo: String,
    onThemeChange: (Int) -> Unit, onLanguageChange: (String) -> Unit, onProfileChange: (String, String, String) -> Unit, onSaldoChange: (String) -> Unit, onLogout: () -> Unit) {
    val lang = LocalAppLang.current
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("VNCenterPrefs", Context.MODE_PRIVATE) }
    val scope = rememberCoroutineScope()
    /**
     * Only the menu cards and the Back buttons change page, and any value other than the three
     * full-screen pages renders in the column below.
     */
    var page by remember { mutableStateOf("home") }
    /**
     * Read from preferences once, and written back on every toggle.
     */
    var hideSaldo by remember { mutableStateOf(prefs.getBoolean("hide_saldo", false)) }
    /**
     * telegram starts empty, so its button stays hidden until getInfo succeeds. The update flag
     * and URL come from the cache.
     */
    var info by remember { mutableStateOf(ParsedTelegramAndApk("", prefs.getBoolean("apk_update_show", false), prefs.getString("apk_update_url", "") ?: "")) }
    val back = { page = "home" }
    /**
     * A failed call or a null saldo changes nothing, so the shown balance stays as it was.
     */
    val refreshSaldo: () -> Unit = {
        scope.launch(Dispatchers.Main) { runCatching { ApiClient.instance.getUser(userId).body()?.data?.saldo }.getOrNull()?.let(onSaldoChange) }
    }
    /**
     * This gives instant feedback before the server value: userSaldo "50000" and a 12500 deduction
     * give "37500", and a refund adds instead. toLong drops fractions, so 37500.75 becomes
     * "37500". A non-numeric saldo counts as 0. The refresh afterwards replaces the result with
     * the server's figure.
     */
    val onSaldoUpdated = { amount: Double, deduct: Boolean ->
        val current = userSaldo.toDoubleOrNull() ?: 0.0
        onSaldoChange((if (deduct) current - amount else current + amount).toLong().toString())
        refreshSaldo()
    }
    val open = { url: String -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
    val toast = { msg: String -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    val buttonColors = ButtonDefaults.buttonColors(containerColor = theme.accentColor)

    /**
     * Runs once each time MainScreen enters composition.
     */
    LaunchedEffect(Unit) {
        refreshSaldo()
        // The !! turns an empty body into a failure that runCatching absorbs, so the current info
        // and the cache are kept.
        runCatching { ApiClient.instance.getInfo().body()!! }.onSuccess {
            info = it
            // Only the update flag and URL are cached, and telegram is not.
            prefs.edit().putBoolean("apk_update_show", it.showUpdate).putString("apk_update_url", it.apkUrl).apply()
        }
    }

    when (page) {
        "beli" -> BeliLayananScreen(theme, userId, onSaldoUpdated, back)
        "riwayat" -> RiwayatScreen(theme, userId, onSaldoUpdated, back)
        "topup" -> TopupScreen(theme, userId, refreshSaldo, back)
        else -> Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every column page except home gets a Back button.
            if (page != "home") TextButton(onClick = back) { Text(tr(lang, "Kembali", "Back"), color = theme.accentColor) }
            when (page) {
                "home" -> {
                    rememberUrlImage(userPhoto)?.let { Image(it, null, Modifier.size(64.dp).clip(CircleShape)) }
                    Text(userName, color = theme.textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // While hidden, a fixed mask replaces the amount, whatever it is.
                    Text(if (hideSaldo) "Rp ••••••" else rp(userSaldo), color = theme.textColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    TextButton(onClick = {
                        hideSaldo = !hideSaldo
                        prefs.edit().putBoolean("hide_saldo", hideSaldo).apply()
                    }) { Text(if (hideSaldo) tr(lang, "Tampilkan", "Show") else tr(lang, "Sembunyikan", "Hide"), color = theme.accentColor) }
                    if (info.telegram.isNotEmpty()) Button(onClick = { open(info.telegram) }, colors = buttonColors) {
                        Text(tr(lang, "Hubungi Telegram", "Contact Telegram"))
                    }
                    if (info.showUpdate) Button(onClick = { open(info.apkUrl) }, colors = buttonColors) {
                        Text(tr(lang, "Update aplikasi tersedia", "App update available"))
                    }
                    // Only a role of exactly "admin" adds the dashboard and buyers cards.
                    val menus = listOf(
                        HomeMenu("beli", tr(lang, "Beli Nomor", "Buy Number"), Icons.Default.ShoppingCart),
                        HomeMenu("riwayat", tr(lang, "Riwayat", "History"), Icons.AutoMirrored.Filled.List),
                        HomeMenu("topup", "Top Up", Icons.Default.Add),
                        HomeMenu("profile", tr(lang, "Profil", "Profile"), Icons.Default.Person),
                        HomeMenu("settings", tr(lang, "Pengaturan", "Settings"), Icons.Default.Settings)
                    ) + if (userRole == "admin") listOf(
                        HomeMenu("dashboard", "Dashboard", Icons.Default.Info),
                        HomeMenu("buyers", tr(lang, "Pembeli", "Buyers"), Icons.Default.AccountCircle)
                    ) else emptyList()
                    // Fixed height: every card is laid out, the page itself scrolls.
                    LazyVerticalGrid(
                        GridCells.Fixed(2), Modifier.fillMaxWidth().height(((menus.size + 1) / 2 * 122).dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp),
                        userScrollEnabled = false
                    ) {
                        // The grid height is rows × 122dp, one 110dp card plus 12dp spacing. Seven
                        // menus give (7+1)/2 = 4 rows, or 488dp, and five give 3 rows, or 366dp.
                        items(
                            count = menus.size,
                            key = HomeItemsKeyAt({ it.page }, menus),
                            span = HomeItemsSpanAt({ _, _ -> GridItemSpan(1) }, menus),
                            contentType = HomeItemsContentTypeAt(HomeItemsDefaultKey, menus)
                        ) { i ->
                            val m = menus[i]
                            // A tap only switches page. The branches above then choose the screen.
                            Column(Modifier.height(110.dp).clip(RoundedCornerShape(24.dp)).clickable { page = m.page }) {
                                with(MenuCardContent(theme, m.icon, m.name)) { Content() }
                            }
                        }
                    }
                }
                "settings" -> {
                    // One button per theme, labelled from 1, with the current theme's button
                    // disabled.
                    getAllThemes().indices.forEach { i ->
                        Button(onClick = { onThemeChange(i) }, enabled = i != themeIndex, colors = buttonColors) { Text("${tr(lang, "Tema", "Theme")} ${i + 1}") }
                    }
                    // The current language's button is disabled, so each tap is a real change.
                    Button(onClick = { onLanguageChange("id") }, enabled = currentLang != "id", colors = buttonColors) { Text("Bahasa Indonesia") }
                    Button(onClick = { onLanguageChange("en") }, enabled = currentLang != "en", colors = buttonColors) { Text("English") }
                    Button(onClick = onLogout, colors = buttonColors) { Text(tr(lang, "Keluar", "Logout")) }
                }
                "profile" -> {
                    // Seeded from the parameters when the profile page opens. Because they are
                    // remembered inside this branch, leaving and reopening the page resets any
                    // unsaved edits.
                    var nama by remember { mutableStateOf(userName) }
                    var username by remember { mutableStateOf(userUsername) }
                    var foto by remember { mutableStateOf(userPhoto) }
                    AppField(nama, { nama = it }, tr(lang, "Nama", "Name"), theme)
                    AppField(username, { username = it }, "Username", theme)
                    AppField(foto, { foto = it }, tr(lang, "Foto (URL)", "Photo (URL)"), theme)
                    Button(colors = buttonColors, onClick = {
                        scope.launch(Dispatchers.Main) {
                            try {
                                val r = ApiClient.instance.updateProfile(mapOf("user_id" to userId, "nama" to nama, "username" to username, "foto" to foto)).body()
                                if (r?.status == "success") {
                                    // The arguments go in the order name, photo, username. Only a
                                    // "success" reply updates the parent and returns home.
                                    onProfileChange(nama, foto, username)
                                    toast(tr(lang, "Profil disimpan", "Profile saved"))
                                    page = "home"
                                } else toast(r?.message ?: "")
                            } catch (e: Exception) {
                                toast(tr(lang, "Koneksi Error", "Connection Error"))
                            }
                        }
                    }) { Text(tr(lang, "Simpan", "Save")) }
                }
                "buyers" -> {
                    var buyers by remember { mutableStateOf(listOf<UserData>()) }
                    // Fetched each time the buyers page opens. A failure or null data keeps the
                    // list empty.
                    LaunchedEffect(Unit) { runCatching { ApiClient.instance.getPembeli().body()?.data }.getOrNull()?.let { buyers = it } }
                    buyers.forEach { b ->
                        Text(b.nama ?: "", color = theme.textColor, fontWeight = FontWeight.Bold)
                        Text("${b.no_wa ?: ""} · ${rp(b.saldo)}", color = theme.textSecondary)
                    }
                }
                "dashboard" -> {
                    var d by remember { mutableStateOf<DashboardData?>(null) }
                    // A failed call leaves the value null, so nothing is drawn.
                    LaunchedEffect(Unit) { d = runCatching { ApiClient.instance.getDashboard().body()?.data }.getOrNull() }
                    d?.let {
                        // The totals are strings, and rp parses each one before formatting.
                        Text("Total Top Up: ${rp(it.total_topup)}", color = theme.textColor)
                        Text("${tr(lang, "Total Pendapatan", "Total Revenue")}: ${rp(it.total_pendapatan)}", color = theme.textColor)
                        Text("${tr(lang, "Total Laba", "Total Profit")}: ${rp(it.total_laba)}", color = theme.textColor)
                    }
                }
            }
        }
    }
}
