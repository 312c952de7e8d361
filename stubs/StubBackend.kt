// Stand-in for the app's backend, which can't be had here: an in-memory HTTP server (JDK HttpServer)
// over stubs/data.json. An order's SMS, a paid invoice and the WA bot's receipt of the admin's code
// happen only through the control/ calls, made by a test's or a run's own code.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random

object StubBackend {
    private var server: HttpServer? = null
    private var db = JsonObject()
    private val orders = mutableListOf<JsonObject>()
    private val invoices = mutableListOf<JsonObject>()
    private val waCodes = mutableMapOf<String, String?>() // code -> the number that sent it to the bot
    private var seq = 0

    fun start(port: Int): Int {
        server?.let { return it.address.port }
        if (db.size() == 0) reset()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() { server?.stop(0); server = null }

    private fun reset() {
        db = JsonParser.parseString(File("stubs/data.json").readText()).asJsonObject
        orders.clear(); invoices.clear(); waCodes.clear()
    }

    private fun handle(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val (code, out) = synchronized(this) { route(ex.requestURI.path.trim('/'), query, body) }
        val bytes = out.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun obj(vararg p: Pair<String, Any?>) = JsonObject().apply {
        p.forEach { (k, v) ->
            add(k, when (v) {
                null -> JsonNull.INSTANCE
                is JsonElement -> v
                is Number -> com.google.gson.JsonPrimitive(v)
                is Boolean -> com.google.gson.JsonPrimitive(v)
                else -> com.google.gson.JsonPrimitive(v.toString())
            })
        }
    }

    private fun ok(vararg p: Pair<String, Any?>) = 200 to obj("status" to "success", *p)
    private fun err(message: String, code: Int = 200) = code to obj("status" to "error", "message" to message)
    private fun list(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
    private fun JsonObject.s(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.n(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun users() = db.getAsJsonArray("users").map { it.asJsonObject }
    private fun user(id: String) = users().firstOrNull { it.s("id") == id }
    private fun public(u: JsonObject) = u.deepCopy().apply { remove("password"); addProperty("saldo", u.n("saldo").toLong().toString()) }
    private fun addSaldo(u: JsonObject, amount: Double) = u.addProperty("saldo", u.n("saldo") + amount)
    private fun order(b: JsonObject) = orders.firstOrNull { it.s("order_id") == b.s("order_id") && it.s("user_id") == b.s("user_id") }
    private fun invoice(id: String) = invoices.firstOrNull { it.s("invoice_id") == id }
    private val orderFields = listOf("order_id", "nomor_hp", "layanan", "server", "harga", "created_at")
    private fun orderData(o: JsonObject) = JsonObject().apply { orderFields.forEach { add(it, o.get(it)) } }

    private fun route(path: String, q: Map<String, String>, b: JsonObject): Pair<Int, JsonObject> = when (path) {
        "login" -> users().firstOrNull { it.s("no_wa") == b.s("no_wa") && it.s("password") == b.s("password") }
            ?.let { ok("message" to "Login berhasil", "data" to public(it)) } ?: err("Nomor WA atau password salah")
        "register" -> when {
            b.s("nama").isBlank() || b.s("no_wa").isBlank() || b.s("password").isBlank() -> err("Data belum lengkap")
            users().any { it.s("no_wa") == b.s("no_wa") } -> err("Nomor WA sudah terdaftar")
            else -> {
                val id = (users().maxOf { it.s("id").toInt() } + 1).toString()
                db.getAsJsonArray("users").add(obj("id" to id, "nama" to b.s("nama"), "no_wa" to b.s("no_wa"), "password" to b.s("password"),
                    "role" to "pembeli", "username" to "", "foto" to "", "saldo" to 0))
                ok("message" to "Registrasi berhasil, silakan masuk")
            }
        }
        "forgot-password" -> if (users().any { it.s("no_wa") == b.s("no_wa") }) ok("message" to "Password baru dikirim ke WhatsApp")
            else err("Nomor WA tidak terdaftar")
        "user" -> user(q["user_id"] ?: "")?.let { ok("message" to "", "data" to public(it)) } ?: err("Pengguna tidak ditemukan")
        "profile" -> {
            val u = user(b.s("user_id"))
            if (u == null) err("Pengguna tidak ditemukan") else if (b.s("nama").isBlank()) err("Nama tidak boleh kosong") else {
                listOf("nama", "username", "foto").forEach { u.addProperty(it, b.s(it)) }
                ok("message" to "Profil disimpan")
            }
        }
        "info" -> 200 to db.getAsJsonObject("info")
        "layanan" -> ok("data" to db.get("layanan"))
        "negara" -> ok("data" to db.get("negara"))
        "harga" -> ok("data" to list(db.getAsJsonArray("harga").map { it.asJsonObject }
            .filter { it.s("layanan") == q["layanan"] && it.s("negara") == q["negara"] }))
        "order" -> newOrder(b)
        "order/check" -> order(b)?.let { ok("data" to obj("status" to it.s("status"), "otp" to it.get("otp"), "sms" to it.get("sms"))) }
            ?: err("Pesanan tidak ditemukan")
        "order/cancel" -> {
            val o = order(b)
            when {
                o == null -> err("Pesanan tidak ditemukan")
                o.s("status") == "received" -> err("Pesanan sudah menerima SMS")
                o.s("status") == "cancelled" -> err("Pesanan sudah dibatalkan")
                else -> {
                    o.addProperty("status", "cancelled")
                    addSaldo(user(o.s("user_id"))!!, o.n("harga"))
                    ok("message" to "Pesanan dibatalkan, saldo dikembalikan")
                }
            }
        }
        "order/riwayat" -> ok("data" to list(orders.filter { it.s("user_id") == q["user_id"] }.reversed().map { orderData(it) }))
        "topup" -> {
            val nominal = b.n("nominal").toInt()
            if (user(b.s("user_id")) == null) err("Pengguna tidak ditemukan")
            else if (nominal < 10000) err("Minimal top up Rp 10.000") else {
                val id = "INV%05d".format(++seq)
                invoices.add(obj("invoice_id" to id, "user_id" to b.s("user_id"), "nominal" to nominal, "status" to "PENDING",
                    "created_at" to now(), "qris" to qris(id, nominal)))
                ok("message" to "Tagihan dibuat", "invoice_code" to id, "total_amount" to nominal, "qris" to qris(id, nominal))
            }
        }
        "topup/check" -> invoice(b.s("invoice_id"))?.takeIf { it.s("user_id") == b.s("user_id") }?.let {
            ok("data" to obj("payment_status" to it.s("status").lowercase(), "qris" to it.s("qris")))
        } ?: err("Tagihan tidak ditemukan")
        "topup/riwayat" -> ok("data" to list(invoices.filter { it.s("user_id") == q["user_id"] }.reversed()))
        "wa/request" -> {
            val code = "VN-" + Random.nextInt(100000, 1000000)
            waCodes[code] = null
            ok("code" to code, "admin_wa" to db.s("bot_wa"), "text" to "Verifikasi VNcenterID $code")
        }
        "wa/check" -> when (val phone = waCodes[q["code"]]) {
            null -> if (q["code"] in waCodes) 200 to obj("status" to "pending") else err("Kode tidak dikenal")
            else -> ok("phone" to phone)
        }
        "admin/dashboard" -> {
            val sold = orders.filter { it.s("status") != "cancelled" }
            val income = sold.sumOf { it.n("harga") }
            ok("data" to obj("total_topup" to invoices.filter { it.s("status") == "PAID" }.sumOf { it.n("nominal") }.toLong().toString(),
                "total_pendapatan" to income.toLong().toString(), "total_laba" to (income - sold.sumOf { it.n("modal") }).toLong().toString()))
        }
        "admin/pembeli" -> ok("data" to list(users().filter { it.s("role") == "pembeli" }.map { public(it) }))
        "control/reset" -> { reset(); ok() }
        "control/sms" -> orders.firstOrNull { it.s("order_id") == b.s("order_id") && it.s("status") == "waiting" }?.let {
            it.addProperty("sms", b.s("sms"))
            it.addProperty("otp", Regex("(?<!\\d)\\d{4,8}(?!\\d)").find(b.s("sms"))?.value)
            it.addProperty("status", "received")
            ok()
        } ?: err("Pesanan tidak menunggu SMS")
        "control/paid" -> invoice(b.s("invoice_id"))?.takeIf { it.s("status") == "PENDING" }?.let {
            it.addProperty("status", "PAID")
            addSaldo(user(it.s("user_id"))!!, it.n("nominal"))
            ok()
        } ?: err("Tagihan tidak menunggu pembayaran")
        "control/wa" -> if (b.s("code") in waCodes) { waCodes[b.s("code")] = b.s("phone"); ok() } else err("Kode tidak dikenal")
        "control/info" -> { db.add("info", b); ok() }
        else -> err("Tidak ditemukan", 404)
    }

    private fun newOrder(b: JsonObject): Pair<Int, JsonObject> {
        val u = user(b.s("user_id")) ?: return err("Pengguna tidak ditemukan", 400)
        val price = db.getAsJsonArray("harga").map { it.asJsonObject }.firstOrNull {
            it.s("layanan") == b.s("layanan") && it.s("negara") == b.s("negara") && it.s("provider_id") == b.s("operator")
        } ?: return err("Harga tidak ditemukan", 400)
        if (u.n("saldo") < price.n("harga")) return err("Saldo tidak cukup", 400)
        addSaldo(u, -price.n("harga"))
        val dial = db.getAsJsonArray("negara").map { it.asJsonObject }.firstOrNull { it.s("kode") == b.s("negara") }?.s("dial") ?: ""
        val layanan = db.getAsJsonArray("layanan").map { it.asJsonObject }.firstOrNull { it.s("kode") == b.s("layanan") }?.s("nama")
        val o = obj("order_id" to "ORD%05d".format(++seq), "nomor_hp" to "+$dial 8${Random.nextLong(100000000, 1000000000)}",
            "layanan" to (layanan ?: b.s("layanan")), "server" to b.n("server").toInt(), "harga" to price.n("harga"),
            "created_at" to now(), "user_id" to u.s("id"), "modal" to price.n("modal"), "status" to "waiting", "otp" to null, "sms" to null)
        orders.add(o)
        return ok("message" to "Pesanan dibuat", "data" to orderData(o))
    }

    // A QRIS (EMVCo) payload for the invoice, closed by its CRC-16/CCITT-FALSE.
    private fun qris(invoice: String, amount: Int): String {
        fun tlv(id: String, v: String) = id + "%02d".format(v.length) + v
        val p = tlv("00", "01") + tlv("01", "12") + tlv("26", tlv("00", "ID.CO.QRIS.WWW") + tlv("01", invoice)) +
            tlv("52", "0000") + tlv("53", "360") + tlv("54", amount.toString()) + tlv("58", "ID") +
            tlv("59", "VNCENTERID") + tlv("60", "JAKARTA") + "6304"
        var crc = 0xFFFF
        p.forEach { c ->
            crc = crc xor (c.code shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        }
        return p + "%04X".format(crc and 0xFFFF)
    }
}
