// Stand-in for the query web service that BtQuery, Rehber, ExceptYakala, BtComboBox and BtGrid
// call: an HTTP server on loopback whose /Select decodes the compressed request values, runs the
// SQL on an in-memory H2 database in SQL Server mode (schema and rows from stubs/sorgu.sql),
// applies SET ROWCOUNT and SET NO_BROWSETABLE itself, and answers with dt, xmlSchema, errorCode,
// errorDetail and KolonTip made from the real result. The decoded requests are kept in istekler;
// gecikme holds each answer back that many milliseconds, as a slow service does.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet
import java.sql.Types
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class SorguSunucu(sema: File = File("stubs/sorgu.sql")) : AutoCloseable {
    val baglanti: Connection =
        DriverManager.getConnection("jdbc:h2:mem:sorgu${sayac.incrementAndGet()};MODE=MSSQLServer;DB_CLOSE_DELAY=-1")
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val adres: String get() = "http://127.0.0.1:${server.address.port}"
    val istekler = ArrayList<Map<String, String>>()
    var gecikme = 0L

    init {
        baglanti.createStatement().use { st ->
            sema.readLines().filterNot { it.startsWith("--") }.joinToString("\n").split(';')
                .filter { it.isNotBlank() }.forEach { st.execute(it) }
        }
        server.createContext("/Select") { ex ->
            Thread.sleep(gecikme)
            val govde = cevapla(ex.requestURI.rawQuery).toByteArray()
            ex.responseHeaders.add("Content-Type", "text/xml; charset=utf-8")
            ex.sendResponseHeaders(200, govde.size.toLong())
            ex.responseBody.write(govde)
            ex.close()
        }
        server.start()
    }

    private fun cevapla(sorgu: String): String {
        val deger = sorgu.split('&').associate {
            val i = it.indexOf('=')
            it.substring(0, i) to ac(it.substring(i + 1).replace("%2B", "+"))
        }
        synchronized(istekler) { istekler.add(deger) }
        val sql = deger["mesaj"] ?: ""
        // SET ROWCOUNT n before the statement limits its rows; SET ROWCOUNT 0 after it lifts that.
        val sinir = Regex("SET\\s+ROWCOUNT\\s+(\\d+)", RegexOption.IGNORE_CASE).find(sql)?.groupValues?.get(1)?.toInt() ?: 0
        val komut = sql.replace(Regex("SET\\s+(NO_BROWSETABLE\\s+(ON|OFF)|ROWCOUNT\\s+\\d+)", RegexOption.IGNORE_CASE), " ").trim()
        return try {
            synchronized(baglanti) {
                baglanti.createStatement().use { st ->
                    st.maxRows = sinir
                    if (st.execute(komut)) yanit("0", "", st.resultSet) else yanit("0", "", null)
                }
            }
        } catch (e: Exception) {
            yanit("1", e.message ?: e.toString(), null)
        }
    }

    /** The answer; a numbered tag stands for the tag at that index of the '&' schema list. */
    private fun yanit(kod: String, hata: String, rs: ResultSet?): String {
        // An error answer carries its code and detail, and no data.
        if (kod != "0") return "<Sonuc><dt></dt><xmlSchema></xmlSchema><errorCode>$kod</errorCode><errorDetail>${paketle(hata)}</errorDetail><KolonTip></KolonTip></Sonuc>"
        val kolonlar = if (rs == null) emptyList() else (1..rs.metaData.columnCount).map { rs.metaData.getColumnLabel(it) }
        val etiketler = if (rs == null) listOf("NewDataSet", "/NewDataSet")
        else listOf("NewDataSet", "Table") + kolonlar + kolonlar.map { "/$it" } + listOf("/Table", "/NewDataSet")
        val no = etiketler.withIndex().associate { it.value to it.index }
        val dt = StringBuilder("<${no["NewDataSet"]}>")
        val tipler = StringBuilder("<KolonTip>")
        if (rs != null) {
            kolonlar.forEachIndexed { i, k -> tipler.append("<$k>${tip(rs.metaData.getColumnType(i + 1))}</$k>") }
            while (rs.next()) {
                dt.append("<${no["Table"]}>")
                kolonlar.forEachIndexed { i, k ->
                    val v = rs.getObject(i + 1) ?: return@forEachIndexed
                    val metin = when (v) {
                        is java.util.Date -> SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(v)
                        is java.time.LocalDateTime -> v.toString()
                        is java.math.BigDecimal -> v.toPlainString()
                        else -> v.toString()
                    }
                    if (metin.isEmpty()) dt.append("<${no[k]} />") else dt.append("<${no[k]}>${kacis(metin)}<${no["/$k"]}>")
                }
                dt.append("<${no["/Table"]}>")
            }
        }
        dt.append("<${no["/NewDataSet"]}>")
        tipler.append("</KolonTip>")
        return "<Sonuc><dt>${paketle(dt.toString())}</dt><xmlSchema>${paketle(etiketler.joinToString("&"))}</xmlSchema>" +
            "<errorCode>$kod</errorCode><errorDetail>${if (hata.isEmpty()) "" else paketle(hata)}</errorDetail>" +
            "<KolonTip>${paketle(tipler.toString())}</KolonTip></Sonuc>"
    }

    private fun tip(jdbc: Int) = when (jdbc) {
        Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BIGINT -> "int"
        Types.DECIMAL, Types.NUMERIC -> "Decimal"
        Types.DOUBLE, Types.REAL, Types.FLOAT -> "Double"
        Types.DATE, Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE -> "DateTime"
        else -> "String"
    }

    private fun kacis(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    override fun close() {
        server.stop(0)
        baglanti.close()
    }

    companion object {
        private val sayac = AtomicInteger()

        /** gzip, then Base64 without line breaks and with its '=' padding. */
        fun paketle(metin: String): String {
            val bayt = ByteArrayOutputStream()
            GZIPOutputStream(bayt).use { it.write(metin.toByteArray()) }
            return Base64.getEncoder().encodeToString(bayt.toByteArray())
        }

        fun ac(deger: String): String = GZIPInputStream(Base64.getDecoder().decode(deger).inputStream()).readBytes().decodeToString()
    }
}
