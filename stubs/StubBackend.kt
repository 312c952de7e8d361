package com.belrofen.vncenterid

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

// Stand-in for the app's backend (it can't be had here): placeholder, endpoints to be written.
object StubBackend {
    private var server: HttpServer? = null

    fun start(port: Int): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> val b = "{}".toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        s.start(); server = s
        return s.address.port
    }

    fun stop() { server?.stop(0); server = null }
}
