/*
 * Robolectric tests for the bitekmobil library functions, called directly with the application or
 * a bare AppCompatActivity as the context. They cover typed preference storage, date helpers, the
 * host check run by BitekWebServer and the network check, message and question dialogs, PDF
 * paging, saving and sharing screenshots, e-mail checks and unit conversion. They also cover
 * compression, tag expansion and XML helpers, and the SQLite wrapper BtQuery, checking the values
 * each returns or stores.
 */
package com.obvatia.bitekmobil

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.View
import android.widget.Button
import com.obvatia.BitekTools.BtMessageBox
import com.obvatia.atikerbayibul.bekle
import com.obvatia.atikerbayibul.btMesBasligi
import com.obvatia.atikerbayibul.btMesMetni
import com.obvatia.atikerbayibul.btMesTikla
import com.obvatia.atikerbayibul.sonDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.GolgePdfBelgesi

@RunWith(RobolectricTestRunner::class)
class KutuphaneTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun kayitliVerilerVeGirisBilgisi() {
        VeriKaydetString("ANA", "Sirket", app)
        VeriKaydetString("ali", "KullaniciAdi", app)
        VeriKaydetString("1.2", "Versiyon", app)
        VeriKaydetInt(7, "Sayi", app)
        VeriKaydetBool(true, "Admin2", app)
        VeriKaydetFloat(2.5f, "Oran", app)
        assertEquals(7, KayitliVeriInt("Sayi", app))
        assertTrue(KayitliVeriBool("Admin2", app))
        assertEquals(2.5f, KayitliVeriFloat("Oran", app))
        assertEquals("", KayitliVeriString("Yok", app))
        // GirisBilgi joins Sirket, KullaniciAdi and "V" plus Versiyon with '/'.
        assertEquals("ANA/ali/V1.2", GirisBilgi(app))
    }

    @Test
    fun tarihler() {
        // The date helpers are run under a set default locale.
        Locale.setDefault(Locale("tr", "TR"))
        assertEquals("15.03.2020", TarihDuzenle("2020-03-15"))
        // Input that does not parse returns the second argument.
        assertEquals("01.01.1900", TarihDuzenle("15/03/2020", "01.01.1900"))
        assertEquals("15.03.2020 10:20", TarihSaatDuzenle("2020-03-15 10:20"))
        // Results are MM.dd.yyyy, so "03.01.2020" is 1 March. The same value under the US locale
        // shows that the first day of the week does not change it.
        assertEquals("03.01.2020", AyBasTarih(3, 2020))
        Locale.setDefault(Locale.US) // weeks start on Sunday
        assertEquals("03.01.2020", AyBasTarih(3, 2020))
        Locale.setDefault(Locale("tr", "TR"))
        // A leap February ends on the 29th, and a common one on the 28th.
        assertEquals("02.29.2024", AySonGun(2, 2024))
        assertEquals("02.28.2023", AySonGun(2, 2023))
        val gun = { s: String -> Calendar.getInstance().apply { time = SimpleDateFormat("MM.dd.yyyy").parse(s)!! } }
        val pazartesi = gun(HaftaBasTarih(10, 2021))
        assertEquals(Calendar.MONDAY, pazartesi.get(Calendar.DAY_OF_WEEK))
        assertEquals(10, pazartesi.get(Calendar.WEEK_OF_YEAR))
        val pazar = gun(HaftaSonTarih(10, 2021))
        assertEquals(Calendar.SUNDAY, pazar.get(Calendar.DAY_OF_WEEK))
        // The extra hour before the division by a day absorbs a daylight-saving day that is an
        // hour short, so Monday to Sunday counts 6 days.
        assertEquals(6L, (pazar.timeInMillis - pazartesi.timeInMillis + 3600000) / 86400000)
        val gunler = listOf("PAZAR", "PAZARTESI", "SALI", "ÇARŞAMBA", "PERŞEMBE", "CUMA", "CUMARTESİ")
        // The names start with Sunday because Calendar.DAY_OF_WEEK numbers Sunday as 1.
        assertEquals(gunler[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], GetDayString())
    }

    @Test
    fun baglantiKontrolu() {
        // A host that resolves stores its address under Baglanti, and one that does not stores
        // "-".
        VeriKaydetString("localhost", "CenterServiceCheck", app)
        BitekWebServer(app).execute("0")
        bekle { KayitliVeriString("Baglanti", app).isNotEmpty() }
        assertEquals("127.0.0.1", KayitliVeriString("Baglanti", app))
        VeriKaydetString("yok.example", "CenterServiceCheck", app)
        BitekWebServer(app).execute("0")
        // The wait is for a change from the previous value, because the key already holds a
        // result.
        bekle { KayitliVeriString("Baglanti", app) != "127.0.0.1" }
        assertEquals("-", KayitliVeriString("Baglanti", app))
        assertTrue(BaglantiKontrol2(app))
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // With no active network, BaglantiKontrol2 returns false.
        assertFalse(BaglantiKontrol2(app))
    }

    private class Dinleyici : BtMessageBox.onBtMesEventListener {
        val tiklananlar = ArrayList<String>()
        override fun BtMesTamamClick() { tiklananlar.add("Tamam") }
        override fun BtMesEvetClick() { tiklananlar.add("Evet") }
        override fun BtMesHayirClick() { tiklananlar.add("Hayır") }
    }

    @Test
    fun mesajVeSoru() {
        val ekran = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dinleyici = Dinleyici()
        // BtMes shows the message panel and hides the question panel; Sor does the reverse.
        BtMes("Başlık", "İleti", ekran, dinleyici)
        assertEquals("Başlık", btMesBasligi())
        assertEquals("İleti", btMesMetni())
        val pencere = sonDialog()!!
        assertEquals(View.VISIBLE, pencere.findViewById<View>(R.id.llBtMesMesaj).visibility)
        assertEquals(View.INVISIBLE, pencere.findViewById<View>(R.id.llBtMesSoru).visibility)
        btMesTikla(R.id.btnBtMesTamam)
        assertFalse(pencere.isShowing)

        Sor("Soru", "Emin misiniz?", ekran, dinleyici)
        assertEquals(View.VISIBLE, sonDialog()!!.findViewById<View>(R.id.llBtMesSoru).visibility)
        assertEquals(View.INVISIBLE, sonDialog()!!.findViewById<View>(R.id.llBtMesMesaj).visibility)
        btMesTikla(R.id.btnBtMesEvet)
        Sor("Soru", "Emin misiniz?", ekran, dinleyici)
        btMesTikla(R.id.btnBtMesHayir)
        assertFalse(sonDialog()!!.isShowing)
        // The listener hears each button once, in the order it was clicked.
        assertEquals(listOf("Tamam", "Evet", "Hayır"), dinleyici.tiklananlar)
    }

    @Test
    @Config(shadows = [GolgePdfBelgesi::class])
    fun pdfSayfaBasina52Satir() {
        PDFOlustur((1..60).joinToString("<") { "Satir $it" }, "rapor", "Rapor")
        val pdf = String(File(Environment.getExternalStorageDirectory(), "SampleMobilePDF/rapor.pdf").readBytes(), Charsets.ISO_8859_1)
        // Each content stream in the PDF is one page, and each "(…) Tj" in it is one drawn string.
        val sayfalar = Regex("stream\n(.*?)endstream", RegexOption.DOT_MATCHES_ALL).findAll(pdf).map { s ->
            Regex("\\((.*)\\) Tj").findAll(s.groupValues[1]).map { it.groupValues[1] }.toList()
        }.toList()
        // the title, a blank line and 60 lines: 52 on the first page, 10 on the second
        assertEquals(listOf(52, 10), sayfalar.map { it.size })
        assertEquals(listOf("Rapor", "", "Satir 1"), sayfalar[0].take(3))
        assertEquals("Satir 51", sayfalar[1][0])
    }

    @Test
    fun ekranGoruntusuKaydedilirVePaylasilir() {
        val ekran = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        EkranGoruntusuAl("ekran", ekran)
        val jpg = File(Environment.getExternalStorageDirectory(), "SampleMobileSS/ekran.jpg")
        // JPEG files begin with the bytes FF D8.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpg.readBytes().take(2))
        // With an empty name, the file is named from a timestamp: two two-digit parts, a
        // four-digit year, then three two-digit time parts.
        EkranGoruntusuPaylas("", ekran)
        val secici = shadowOf(ekran).nextStartedActivity
        val paylas = secici.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpg", paylas.type)
        val dosya = File(paylas.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!)
        assertTrue(dosya.name.matches(Regex("\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.jpg")))
        assertTrue(dosya.exists())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun ePostaKontroluVeBirimler() {
        // Addresses pass only with one '@' and a domain ending in .com, .com.tr or .gov.tr, with
        // no extra subdomain before these endings.
        assertTrue(EPostaKontrol("ali@firma.com"))
        assertTrue(EPostaKontrol("ali@firma.com.tr"))
        assertTrue(EPostaKontrol("ali@firma.gov.tr"))
        assertFalse(EPostaKontrol("ali@firma.net"))
        assertFalse(EPostaKontrol("ali@firma.org.uk"))
        assertFalse(EPostaKontrol("ali.firma.com"))
        assertFalse(EPostaKontrol("ali@x@firma.com"))
        assertFalse(EPostaKontrol("ali@a.b.com.tr"))
        assertEquals(6, DpToPx(3f, app))
        assertEquals(6, 3f.DpToPx(app))
        assertEquals(50, PxToDp(100f, app))
        assertEquals(20f, SpToPx(10f, app))
    }

    @Test
    fun sikistirmaXmlVeKolonTipi() {
        val sikistirma = BtCompression()
        // long enough that two-byte letters fall across the reader's chunks
        val metin = "SELECT * FROM TABLO WHERE AD = '" + "Şükrü Çağlayan Öztürk, Iğdır; ".repeat(150) + "'"
        val paket = sikistirma.compress(metin)
        // The packet is Base64 whose length is a multiple of 4 and which has no line breaks; it is
        // decoded here with NO_PADDING.
        assertEquals(0, paket.length % 4)
        assertFalse(paket.contains("\n"))
        assertEquals(metin, sikistirma.decompress(Base64.decode(paket, Base64.NO_PADDING)))
        // The newline is dropped and the result padded to a multiple of 4: "abcdef" (6) becomes
        // "abcdef==" (8).
        assertEquals("abcdef==", sikistirma.Base64Length("abc\ndef"))
        // Each number in angle brackets indexes the '&'-separated name list: <0> becomes
        // <NewDataSet>, <4> becomes </AD> and <3 /> becomes <KOD />.
        assertEquals("<NewDataSet><Table><AD>x</AD><KOD /></Table></NewDataSet>",
            sikistirma.TagDecompress("<0><1><2>x<4><3 /><5><6>", "NewDataSet&Table&AD&KOD&/AD&/Table&/NewDataSet"))
        val tipler = BtXML().BtXmlParse("<KolonTip><AD>String</AD><ADET>int</ADET><TUTAR>Decimal</TUTAR><TARIH>DateTime</TARIH></KolonTip>")
        assertEquals("Decimal", tipler.veriler["TUTAR"])
        // int and Decimal give 0, DateTime gives 1, and String or a name not in the map gives -1.
        assertEquals(listOf(-1, 0, 0, 1, -1), listOf("AD", "ADET", "TUTAR", "TARIH", "YOK").map { DetayKelimeKontrol(it, tipler) })
    }

    @Test
    fun yerelVeritabani() {
        // The queries run against the SQLite database file deneme.db.
        val sorgu = BtQuery("deneme.db", app)
        sorgu.Text = "CREATE TABLE STOK (KOD TEXT, AD TEXT, ADET INTEGER, AKTIF INTEGER)"
        sorgu.ExecSQL()
        sorgu.Text = "INSERT INTO STOK VALUES ('A1', 'VANA', 3, 1)"
        sorgu.ExecSQL()
        sorgu.Insert("STOK", ContentValues().apply { put("KOD", "B2"); put("AD", "HORTUM"); put("ADET", 7); put("AKTIF", 0) })
        sorgu.Insert("STOK", ContentValues().apply { put("KOD", "C3"); put("AD", "REGULATOR"); put("ADET", 1); put("AKTIF", 1) })
        sorgu.Edit("STOK", "KOD = 'B2'", ContentValues().apply { put("ADET", 9) })
        sorgu.Delete("STOK", "KOD = 'C3'")
        sorgu.Text = "SELECT KOD, AD, ADET, AKTIF FROM STOK ORDER BY KOD"
        // Open leaves the cursor on the first row.
        sorgu.Open()
        assertTrue(sorgu.Found())
        assertEquals(2, sorgu.RecordCount())
        assertEquals(listOf("KOD", "AD", "ADET", "AKTIF"), sorgu.FieldNames())
        assertEquals("A1", sorgu.getStringField(0))
        assertEquals(3, sorgu.getIntField(2))
        // An integer 1 reads as true, and 0 reads as false.
        assertTrue(sorgu.getBoolField(3))
        assertTrue(sorgu.Next())
        assertEquals("HORTUM", sorgu.getFieldByName("AD"))
        assertEquals(9, sorgu.getIntField(2))
        assertFalse(sorgu.getBoolField(3))
        // Next returns false at the last row; Back and First still move the cursor.
        assertFalse(sorgu.Next())
        assertTrue(sorgu.Back())
        assertTrue(sorgu.First())
        assertEquals("A1", sorgu.getStringField(0))
        sorgu.Close()
        // Close clears Text.
        assertEquals("", sorgu.Text)
        sorgu.DeleteAll("STOK")
        sorgu.Text = "SELECT * FROM STOK"
        sorgu.Open()
        // After DeleteAll the table is empty, so Found is false.
        assertFalse(sorgu.Found())
    }
}
