/*
 * Holds the number-buying screen and the order history. BeliLayananScreen loads services for
 * server 1 into a three-column grid. Tapping a service opens a dialog where the user picks a
 * country, then a price and a quantity of 1 to 10, and Buy runs beliLayananOrderFlow on IO. Active
 * orders sit as full-width grid items that poll checkOrder every 3 s until an OTP or SMS arrives.
 * Cancelling goes through cancelActiveOrder, whose callback removes the order and can refund its
 * price. RiwayatScreen switches between the history list and one opened order, which it cancels
 * through cancelActiveOrderScreen.
 */
package com.belrofen.vncenterid

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The logo when it loads, else a circle with the name's first letter.
@Composable
fun ServiceLogoAvatar(kode: String?, nama: String?, logo: String?, modifier: Modifier) {
    // Any null from rememberUrlImage, including a null logo, shows the letter circle instead.
    val image = rememberUrlImage(logo)
    if (image != null) Image(image, nama, modifier.clip(CircleShape))
    else Box(modifier.background(Color(0xFF087FF5), CircleShape), contentAlignment = Alignment.Center) {
        // "Telegram" shows "T". A null or empty name leaves the circle blank.
        Text(nama?.take(1) ?: "", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun ScreenTitle(theme: AppTheme, title: String, onBack: () -> Unit) {
    Text(title, color = theme.textColor, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    TextButton(onBack) { Text(tr(LocalAppLang.current, "Kembali", "Back"), color = theme.accentColor) }
}

// The order's state from the backend; null when the call fails
private suspend fun checkOrder(userId: String, order: OrderData) =
    try { ApiClient.instance.checkOrder(CheckOrderRequest(userId, order.order_id, order.server)).body()?.data } catch (_: Exception) { null }

// An order's service, number, its OTP/SMS once received, and cancel.
@Composable
private fun OrderCard(theme: AppTheme, order: OrderData, data: CheckData?, busy: Boolean, onCancel: () -> Unit) {
    // The OTP and SMS lines appear only when they are non-null. Cancel is disabled while busy, so
    // repeated taps cannot send a second cancel.
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(order.layanan, color = theme.textColor, fontWeight = FontWeight.Bold)
        Text(order.nomor_hp, color = theme.textColor)
        data?.otp?.let { Text("OTP: $it", color = theme.accentColor, fontWeight = FontWeight.Bold) }
        data?.sms?.let { Text(it, color = theme.textSecondary) }
        Button(onCancel, enabled = !busy, colors = ButtonDefaults.buttonColors(theme.accentColor)) { Text(tr(LocalAppLang.current, "Batalkan", "Cancel")) }
    }
}

// Services grid, country/price dialog, quantity, buy, active orders. onSaldoUpdated(amount, true) takes amount off, (amount, false) gives it back.
@Composable
fun BeliLayananScreen(theme: AppTheme, userId: String, onSaldoUpdated: (Double, Boolean) -> Unit, onBack: () -> Unit) {
    val lang = LocalAppLang.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Fixed at 1 for the service, country and price lookups and for new orders. Cancels use each
    // order's own server instead.
    val actualServer = 1
    val listLayanan = remember { mutableStateOf<List<LayananData>>(emptyList()) }
    val selectedLayanan = remember { mutableStateOf<LayananData?>(null) }
    val selectedNegara = remember { mutableStateOf<NegaraData?>(null) }
    val selectedHarga = remember { mutableStateOf<HargaData?>(null) }
    // Kept within 1..10 by the dialog's - and + buttons.
    val orderQuantity = remember { mutableIntStateOf(1) }
    val searchCountryQuery = remember { mutableStateOf("") }
    val showDialog = remember { mutableStateOf(false) }
    val isPopupLoading = remember { mutableStateOf(false) }
    val listNegara = remember { mutableStateOf<List<NegaraData>>(emptyList()) }
    val listHarga = remember { mutableStateOf<List<HargaData>>(emptyList()) }
    val isBuying = remember { mutableStateOf(false) }
    val activeOrders = remember { mutableStateOf<List<OrderData>>(emptyList()) }

    LaunchedEffect(Unit) {
        // A failed call or empty body leaves the grid empty, with no retry while the screen stays
        // open.
        try { listLayanan.value = ApiClient.instance.getLayanan(actualServer).body()?.data ?: emptyList() } catch (_: Exception) {}
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        ScreenTitle(theme, tr(lang, "Pilih Layanan", "Choose Service"), onBack)
        val list = listLayanan.value
        // The grid has three fixed columns, and weight(1f) gives it the height left under the
        // title. Service keys come from kode, and lazy grids require distinct keys, so every
        // service needs its own kode.
        LazyVerticalGrid(GridCells.Fixed(3), Modifier.fillMaxWidth().weight(1f)) {
            // items(list, key, span, contentType) written out
            items(
                list.size,
                BeliLayananItemKey({ (it as LayananData).kode!! }, list),
                BeliLayananItemSpan({ GridItemSpan(1) }, list),
                BeliLayananItemContentType(BeliLayananDefaultKey, list)
            ) { i ->
                Column(Modifier.clickable {
                    // Passes the tapped service and all dialog holders to
                    // beliLayananSelectLayanan. The dialog below reads the same holders, so
                    // whatever it sets decides whether the dialog shows the spinner, the country
                    // search or the prices.
                    beliLayananSelectLayanan(list[i], scope, selectedLayanan, selectedNegara, selectedHarga, orderQuantity,
                        searchCountryQuery, showDialog, isPopupLoading, actualServer, listNegara)
                }) { ServiceCardContent(list[i], theme, lang) }
            }
            // Active orders, full width below the services
            activeOrders.value.forEach { order ->
                item(order.order_id, { GridItemSpan(maxLineSpan) }) {
                    // This state is remembered inside the lazy item. If the item scrolls out and
                    // is disposed, it starts empty again and the polling effect restarts.
                    val data = remember { mutableStateOf<CheckData?>(null) }
                    val cancelling = remember { mutableStateOf(false) }
                    LaunchedEffect(order.order_id) {
                        // The first check runs at once, then every 3 s. A failed call yields null
                        // data and keeps the loop going. The loop ends only when otp or sms is
                        // present, e.g. an OTP on the third check stops it about 6 s in.
                        do {
                            data.value = checkOrder(userId, order)
                            delay(3000)
                        } while (data.value?.otp == null && data.value?.sms == null)
                    }
                    OrderCard(theme, order, data.value, cancelling.value) {
                        // Set before the launch, so the card's cancel button turns off at once.
                        cancelling.value = true
                        scope.launch(Dispatchers.IO) {
                            // The callback removes the order from the active list and, when refund
                            // is true, gives its price back.
                            cancelActiveOrder(userId, order, context, lang, { o, refund ->
                                activeOrders.value -= o
                                // false means add: MainScreen adds harga to the shown saldo and
                                // then reloads the real balance.
                                if (refund) onSaldoUpdated(o.harga, false)
                            }, cancelling)
                        }
                    }
                }
            }
        }
    }

    // Dismissing only hides the dialog. The chosen service, country, price and quantity stay until
    // the next service tap passes them back to beliLayananSelectLayanan.
    if (showDialog.value) AlertDialog(
        onDismissRequest = { showDialog.value = false },
        title = { Text(selectedLayanan.value?.nama ?: "") },
        confirmButton = {
            Button({
                // isBuying is set before the IO launch, so Buy stays disabled while the order
                // runs. beliLayananOrderFlow receives isBuying, activeOrders and showDialog to
                // update.
                isBuying.value = true
                scope.launch(Dispatchers.IO) {
                    // Buy is enabled only with a price chosen, which is what the !! here relies
                    // on. The quantity is read at the moment of the tap.
                    beliLayananOrderFlow(orderQuantity.intValue, userId, actualServer, selectedHarga.value!!, lang, selectedLayanan,
                        selectedNegara, onSaldoUpdated, context, isBuying, activeOrders, showDialog)
                }
            }, enabled = selectedHarga.value != null && !isBuying.value, colors = ButtonDefaults.buttonColors(theme.accentColor)) { Text(tr(lang, "Beli", "Buy")) }
        },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                val negara = selectedNegara.value
                // The dialog has three states: a spinner while loading, the country search while
                // no country is picked, and the prices with the quantity once one is.
                if (isPopupLoading.value) CircularProgressIndicator()
                else if (negara == null) {
                    OutlinedTextField(searchCountryQuery.value, { searchCountryQuery.value = it },
                        label = { Text(tr(lang, "Cari negara", "Search country")) })
                    // The match ignores case and searches anywhere in the name, so "indo" finds
                    // "Indonesia". An empty query shows every country, and a null name counts as
                    // "", which only an empty query matches.
                    listNegara.value.filter { (it.nama ?: "").contains(searchCountryQuery.value, true) }.forEach {
                        Text(it.nama ?: "", Modifier.fillMaxWidth().clickable(onClick = BeliLayananPopupOpener(it, scope, selectedNegara,
                            isPopupLoading, actualServer, selectedLayanan, listHarga)).padding(12.dp))
                    }
                } else {
                    Text(negara.nama ?: "", fontWeight = FontWeight.Bold)
                    listHarga.value.forEach {
                        // One line per price option: its name, the price formatted by formatRp,
                        // and its stock.
                        Text("${it.nama}  Rp ${formatRp(it.harga)}  ${tr(lang, "stok", "stock")} ${it.stok}",
                            Modifier.fillMaxWidth().clickable(onClick = BeliLayananSelectHarga(it, selectedHarga)).padding(12.dp),
                            color = if (selectedHarga.value == it) theme.accentColor else Color.Unspecified)
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(tr(lang, "Jumlah", "Quantity"))
                        // - stops at 1 and + stops at 10, so the quantity stays within 1..10.
                        TextButton({ if (orderQuantity.intValue > 1) orderQuantity.intValue-- }) { Text("-") }
                        Text("${orderQuantity.intValue}")
                        TextButton({ if (orderQuantity.intValue < 10) orderQuantity.intValue++ }) { Text("+") }
                    }
                }
            }
        }
    )
}

// Order history; one order opens its screen (OTP, cancel, back).
@Composable
fun RiwayatScreen(theme: AppTheme, userId: String, onSaldoUpdated: (Double, Boolean) -> Unit, onBack: () -> Unit) {
    val lang = LocalAppLang.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val orders = remember { mutableStateOf<List<OrderData>>(emptyList()) }
    val opened = remember { mutableStateOf<OrderData?>(null) }
    // Read once per composition. The list view shows while it is null, and the detail view shows
    // once an order is opened.
    val order = opened.value

    // (Re)loads the list whenever it shows
    LaunchedEffect(order) {
        // The list reloads only when no order is open. Closing a detail therefore refetches the
        // list, showing changes such as a just-cancelled order.
        if (order == null) try { orders.value = ApiClient.instance.getRiwayat(userId).body()?.data ?: emptyList() } catch (_: Exception) {}
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        if (order == null) {
            ScreenTitle(theme, tr(lang, "Riwayat Pesanan", "Order History"), onBack)
            LazyColumn {
                items(orders.value) {
                    Column(Modifier.fillMaxWidth().clickable { opened.value = it }.padding(vertical = 8.dp)) {
                        Text("${it.layanan}  ${it.nomor_hp}", color = theme.textColor, fontWeight = FontWeight.Bold)
                        Text("Rp ${formatRp(it.harga)}  ${it.created_at ?: ""}", color = theme.textSecondary)
                    }
                }
            }
        } else {
            // These are remembered inside the detail branch, so each opened order starts with no
            // data and not cancelling.
            val data = remember { mutableStateOf<CheckData?>(null) }
            val isCancelling = remember { mutableStateOf(false) }
            // Checks once when the order opens, unlike the buy screen's repeated polling.
            LaunchedEffect(order) { data.value = checkOrder(userId, order) }
            ScreenTitle(theme, tr(lang, "Detail Pesanan", "Order Detail")) { opened.value = null }
            OrderCard(theme, order, data.value, isCancelling.value) {
                isCancelling.value = true
                scope.launch(Dispatchers.IO) {
                    // The success callback closes the detail and adds the order's price back.
                    // Closing also triggers the list reload above.
                    cancelActiveOrderScreen(userId, order, context, lang, {
                        opened.value = null
                        onSaldoUpdated(it.harga, false)
                    }, isCancelling)
                }
            }
        }
    }
}
