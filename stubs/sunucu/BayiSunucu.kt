// Stand-in for the dealer-list host of AnaMenu (http://bayi.example): a small HTTP server on
// loopback that serves the dealer list file stubs/bayiler.xml at /bayiler.xml. yonlendir() points
// this JVM's http.proxyHost/http.proxyPort at it, so the app's fixed URL reaches it unchanged.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class BayiSunucu(private val dosya: File = File("stubs/bayiler.xml")) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { ex ->
            val govde = if (ex.requestURI.path == "/bayiler.xml") dosya.readBytes() else null
            ex.sendResponseHeaders(if (govde != null) 200 else 404, govde?.size?.toLong() ?: -1)
            govde?.let { ex.responseBody.write(it) }
            ex.close()
        }
        server.start()
    }

    fun yonlendir(): BayiSunucu {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        return this
    }

    override fun close() {
        server.stop(0)
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }
}
