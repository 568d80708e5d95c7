/*
 * Robolectric tests of BtQuery's web service queries and of ExceptYakala's error logging against
 * the query server from the stubs package. A plain AppCompatActivity serves as context, and the
 * saved settings decide which credentials a request carries. The error tests read the server's
 * TBLMOBILHATALOG table through sunucu.baglanti. Each test restores the default uncaught-exception
 * handler, which ExceptYakala replaces.
 */
package com.obvatia.bitekmobil

import android.support.v7.app.AppCompatActivity
import com.obvatia.atikerbayibul.bekle
import com.obvatia.atikerbayibul.btMesBasligi
import com.obvatia.atikerbayibul.btMesMetni
import java.security.Permission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.SorguSunucu

@RunWith(RobolectricTestRunner::class)
class WebServisTest {
    private val sunucu = SorguSunucu()
    private val ekran = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val onceki = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Runs after the property initializers above, so ekran is already built when the settings are
     * saved with it.
     */
    init {
        VeriKaydetString(sunucu.adres, "CenterServiceURL", ekran)
        VeriKaydetString("ANA_DB", "ANADB", ekran)
        VeriKaydetString("S-100", "SiparisNumarasi", ekran)
        VeriKaydetString("gizli", "SiparisSifresi", ekran)
        VeriKaydetString("ali", "KullaniciAdi", ekran)
        VeriKaydetString("sifre", "KullaniciSifre", ekran)
        VeriKaydetString("FIRMA_DB", "Sirket", ekran)
    }

    @After
    fun kapat() {
        Thread.setDefaultUncaughtExceptionHandler(onceki)
        sunucu.close()
    }

    private fun ac(sql: String, merkez: Boolean): BtQuery {
        val sorgu = BtQuery(context = ekran)
        sorgu.Text = sql
        sorgu.btUseWebServis = true
        sorgu.centerServiceDB = merkez
        sorgu.Open()
        // The reply is handled apart from Open, so results are read only after serviceCheck
        // becomes true.
        bekle { sorgu.serviceCheck }
        return sorgu
    }

    @Test
    fun merkezVeKayitliKimlikleSorgu() {
        val sorgu = ac("SELECT KOD, BAKIYE, KAYIT_TARIHI FROM CARI ORDER BY KOD", true)
        // For the center database the request carries the fixed AYZSETUP credentials, a single
        // space as user name and password, and ANADB as sirket. The saved order number, user and
        // Sirket values are not sent.
        assertEquals(mapOf("siparisNumarasi" to "AYZSETUP", "SiparisSifresi" to "AYZSETUP", "kullaniciAdi" to " ", "kullaniciSifre" to " ",
            "sirket" to "ANA_DB", "mesaj" to "SELECT KOD, BAKIYE, KAYIT_TARIHI FROM CARI ORDER BY KOD"), sunucu.istekler.last())
        assertTrue(sorgu.Found())
        assertEquals(5, sorgu.RecordCount())
        assertEquals(3, sorgu.getFieldCount())
        assertEquals("C001", sorgu.getFieldByName("KOD"))
        // BAKIYE comes back as text that keeps two decimals, 1234.50.
        assertEquals("1234.50", sorgu.getFieldByIndex(1))
        assertTrue(sorgu.Next())
        assertEquals("C002", sorgu.getFieldByName("KOD"))
        assertTrue(sorgu.Back())
        assertFalse(sorgu.Back())
        sorgu.First()
        assertEquals("2020-03-15T10:20:00", sorgu.getFieldByName("KAYIT_TARIHI"))
        // Four more steps reach the fifth record; a further Next returns false and leaves the
        // cursor on C005.
        repeat(4) { assertTrue(sorgu.Next()) }
        assertFalse(sorgu.Next())
        assertEquals("C005", sorgu.getFieldByName("KOD"))
        assertEquals("Decimal", sorgu.KolonTipList().veriler["BAKIYE"])

        val yerel = ac("SELECT UNVAN FROM CARI WHERE IL = 'IZMIR'", false)
        // With centerServiceDB false, the saved order number, password, user and Sirket values are
        // sent instead.
        assertEquals(listOf("S-100", "gizli", "ali", "sifre", "FIRMA_DB"),
            listOf("siparisNumarasi", "SiparisSifresi", "kullaniciAdi", "kullaniciSifre", "sirket").map { sunucu.istekler.last()[it] })
        assertEquals(1, yerel.RecordCount())
        assertEquals("EGE AKARYAKIT", yerel.getFieldByName("UNVAN"))
    }

    @Test
    fun sqlHatasiHataMesajiGosterir() {
        ac("SELECT YOK FROM CARI", true)
        assertEquals("Hata", btMesBasligi())
        // A server-side SQL error is shown in a message titled Hata that names the unknown column.
        assertTrue(btMesMetni()!!.contains("YOK"))
    }

    @Test
    fun hataKaydiMerkezeYazilir() {
        VeriKaydetString("PRG1", "ProgramKodu", ekran)
        // The second argument becomes HATA_GONDEREN_SINIFI, DATABASE_NAME comes from the saved
        // Sirket value, and the screen name and SQL given to ExceptYakala are written into the
        // message text.
        ExceptYakala(ekran, "Deneme", "SELECT 1").ExceptTut("Beklenmeyen 'durum'", "BtGrid")
        val satir = sunucu.baglanti.createStatement().executeQuery(
            "SELECT PROGRAM_KODU, DATABASE_NAME, HATA_GONDEREN_SINIFI, HATA_MESAJ, REC_DATE FROM TBLMOBILHATALOG")
        assertTrue(satir.next())
        assertEquals("PRG1", satir.getString(1))
        assertEquals("FIRMA_DB", satir.getString(2))
        assertEquals("BtGrid", satir.getString(3))
        assertTrue(satir.getString(4).contains("Beklenmeyen 'durum'"))
        assertTrue(satir.getString(4).contains("Ekran            :Deneme"))
        assertTrue(satir.getString(4).contains("SELECT 1"))
        assertTrue(satir.getTimestamp(5) != null)

        // with the center service down the wait ends too
        VeriKaydetString("http://127.0.0.1:9", "CenterServiceURL", ekran)
        ExceptYakala(ekran, "Deneme").ExceptTut("Servis yok")
    }

    @Test
    fun yavasServisteBeklemeBiter() {
        sunucu.gecikme = 3000
        // Run on a daemon thread so that, if ExceptTut never returned, it could not keep the test
        // JVM from exiting.
        val bekleyen = Thread { ExceptYakala(ekran, "Deneme").ExceptTut("Yavaş") }.apply { isDaemon = true; start() }
        bekleyen.join(20000)
        assertFalse(bekleyen.isAlive)
    }

    @Test
    fun hataCevabindaArayuzBekleseDeBeklemeBiter() {
        // Dropping the log table makes the server's insert fail, so ExceptTut gets an error reply.
        sunucu.baglanti.createStatement().execute("DROP TABLE TBLMOBILHATALOG")
        // the UI thread (this test's) is held in join, as it is when ExceptTut runs on it
        val bekleyen = Thread { ExceptYakala(ekran, "Deneme").ExceptTut("Kayıt yok") }.apply { isDaemon = true; start() }
        bekleyen.join(8000)
        assertFalse(bekleyen.isAlive)
        bekle { btMesBasligi() == "Hata" }
    }

    @Test
    fun yakalanmayanHataKaydedilirVeSurecSonlanir() {
        val yakala = ExceptYakala(ekran, "Deneme")
        // Constructing ExceptYakala installs it as the default uncaught-exception handler.
        assertSame(yakala, Thread.getDefaultUncaughtExceptionHandler())
        // The handler ends the process as written; the test stops System.exit to read the row.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            // Every permission is allowed except exiting, which throws instead. System.exit then
            // hands control back to the test, with the status in the message.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            yakala.uncaughtException(Thread.currentThread(), IllegalStateException("patladi"))
            // Reached only if the handler returned without calling System.exit.
            fail()
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        } finally {
            System.setSecurityManager(null)
        }
        val satir = sunucu.baglanti.createStatement().executeQuery("SELECT HATA_MESAJ FROM TBLMOBILHATALOG")
        assertTrue(satir.next())
        assertTrue(satir.getString(1).contains("patladi"))
    }
}
