/*
 * Robolectric tests of the Rehber list screen, fed by the query server from the stubs package or,
 * in one test, by a local database file. Each test saves the screen's settings, builds the
 * activity, then waits on the grid's TableLayout and the record count label. It then searches
 * through the search box and button and taps a cell, and reads the picked key back from the saved
 * RehberSonuc value.
 */
package com.obvatia.bitekmobil

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.obvatia.BitekTools.BtGrid
import com.obvatia.atikerbayibul.bekle
import com.obvatia.atikerbayibul.btMesBasligi
import com.obvatia.atikerbayibul.btMesMetni
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.SorguSunucu

@RunWith(RobolectricTestRunner::class)
class RehberTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sunucu = SorguSunucu()
    /**
     * Saved when the test object is built and put back in kapat, so a default uncaught-exception
     * handler set during one test does not reach later tests.
     */
    private val onceki = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun kapat() {
        Thread.setDefaultUncaughtExceptionHandler(onceki)
        sunucu.close()
    }

    private fun tablo(rehber: Rehber) = rehber.findViewById<TableLayout>(R.id.tlBtGrid)

    /**
     * Row 0 of the TableLayout is the header, so data rows start at 1.
     */
    private fun hucre(rehber: Rehber, satir: Int, kolon: Int) = (tablo(rehber).getChildAt(satir) as TableRow).getChildAt(kolon) as TextView

    /**
     * The settings must be saved before buildActivity().setup(), which carries the activity
     * through onCreate, onStart and onResume. The address defaults to the stub server, and one
     * test passes another address so the service call fails.
     */
    private fun rehberAc(webServis: Boolean, sorgu: String, anahtar: String, adres: String = sunucu.adres): Rehber {
        VeriKaydetBool(webServis, "RehberUseWebServis", app)
        VeriKaydetString(adres, "RehberWebServis", app)
        VeriKaydetString(sorgu, "RehberQuery", app)
        VeriKaydetString(anahtar, "KeyAlan", app)
        VeriKaydetString("Cari Rehberi", "RehberTitle", app)
        return Robolectric.buildActivity(Rehber::class.java).setup().get()
    }

    @Test
    fun webServisListesiAramaVeSecim() {
        val rehber = rehberAc(true, "SELECT KOD, UNVAN, IL FROM CARI", "KOD")
        assertEquals("Cari Rehberi", rehber.title.toString())
        val kayitAdet = rehber.findViewById<TextView>(R.id.tvKayitAdetRehber)
        bekle { kayitAdet.text.toString() == "5 Kayıt" && tablo(rehber).childCount == 6 }
        // The header's first cell is empty and each data row starts with a running number, so the
        // query's three columns sit at indexes 1 to 3.
        assertEquals(listOf("", "Kod", "Unvan", "Il"), (0..3).map { hucre(rehber, 0, it).text.toString() })
        assertEquals(listOf("1", "C001", "ANADOLU GAZ", "ANKARA"), (0..3).map { hucre(rehber, 1, it).text.toString() })

        rehber.findViewById<EditText>(R.id.etRehberAra).setText("ANK")
        rehber.findViewById<TextView>(R.id.btnRehberAra).performClick()
        bekle { kayitAdet.text.toString() == "1 Kayıt" && tablo(rehber).childCount == 2 }
        // The search text becomes LIKE '%ANK%' on every selected column, joined with OR, in the
        // SQL sent to the server, and one record matches.
        assertTrue(sunucu.istekler.last()["mesaj"]!!.contains("FROM CARI WHERE (KOD LIKE '%ANK%' OR UNVAN LIKE '%ANK%' OR IL LIKE '%ANK%')"))

        shadowOf(rehber).clickMenuItem(R.id.menu_sqlsorgu)
        assertEquals("Bilgi", btMesBasligi())
        assertTrue(btMesMetni()!!.contains("SELECT KOD, UNVAN, IL FROM CARI"))

        // Tapping a cell in a data row ends the screen and saves that row's key column value (C001
        // from KOD) to RehberSonuc, with RehberKontrol set to true.
        hucre(rehber, 1, 2).performClick()
        bekle { rehber.isFinishing }
        assertEquals("C001", KayitliVeriString("RehberSonuc", app))
        assertTrue(KayitliVeriBool("RehberKontrol", app))
    }

    @Test
    fun whereIcerenSorguVeBirdenCokAnahtar() {
        val rehber = rehberAc(true, "SELECT KOD, UNVAN FROM CARI WHERE BAKIYE > 10 OR IL = 'IZMIR' ORDER BY KOD", "KOD;UNVAN")
        val kayitAdet = rehber.findViewById<TextView>(R.id.tvKayitAdetRehber)
        bekle { kayitAdet.text.toString() == "4 Kayıt" && tablo(rehber).childCount == 5 }
        rehber.findViewById<EditText>(R.id.etRehberAra).setText("MARMARA")
        rehber.findViewById<TextView>(R.id.btnRehberAra).performClick()
        bekle { kayitAdet.text.toString() == "1 Kayıt" && tablo(rehber).childCount == 2 }
        hucre(rehber, 1, 1).performClick()
        bekle { rehber.isFinishing }
        // With key KOD;UNVAN the saved result joins both values in key order with a semicolon, so
        // C003 and MARMARA OTOGAZ give C003;MARMARA OTOGAZ.
        assertEquals("C003;MARMARA OTOGAZ", KayitliVeriString("RehberSonuc", app))
    }

    @Test
    fun kucukHarfliVeTakmaAdliSorguAranir() {
        val rehber = rehberAc(true, "select c.KOD, c.UNVAN from CARI c order by c.KOD", "KOD")
        val kayitAdet = rehber.findViewById<TextView>(R.id.tvKayitAdetRehber)
        bekle { kayitAdet.text.toString() == "5 Kayıt" }
        rehber.findViewById<EditText>(R.id.etRehberAra).setText("EGE")
        rehber.findViewById<TextView>(R.id.btnRehberAra).performClick()
        bekle { kayitAdet.text.toString() == "1 Kayıt" && tablo(rehber).childCount == 2 }
        // Column 1 is the first query column, c.KOD, since column 0 holds the row number.
        assertEquals("C002", hucre(rehber, 1, 1).text.toString())
    }

    @Test
    fun kapaliServisKaydedilirVeSonrakiSorguCevaplanir() {
        VeriKaydetString(sunucu.adres, "CenterServiceURL", app)
        // The screen's service address is port 9 on loopback, which the test treats as closed,
        // while CenterServiceURL points at the stub server.
        val rehber = rehberAc(true, "SELECT KOD FROM CARI", "KOD", "http://127.0.0.1:9")
        val ilerleme = rehber.findViewById<ProgressBar>(R.id.pbRehber)
        bekle { ilerleme.visibility == View.INVISIBLE }
        // The failed call is expected to leave exactly one row in the center server's
        // TBLMOBILHATALOG table.
        bekle { sunucu.baglanti.createStatement().executeQuery("SELECT COUNT(*) FROM TBLMOBILHATALOG").run { next(); getInt(1) } == 1 }
        // A fresh query to the center service afterwards still gets all five records, so the
        // failure does not block later queries.
        val sorgu = BtQuery(context = rehber)
        sorgu.Text = "SELECT KOD FROM CARI"
        sorgu.btUseWebServis = true
        sorgu.centerServiceDB = true
        sorgu.Open()
        bekle { sorgu.serviceCheck }
        assertEquals(5, sorgu.RecordCount())
    }

    @Test
    fun yerelVeritabaniListesiVeArama() {
        VeriKaydetString("rehber.db", "DBName", app)
        val db = BtQuery("rehber.db", app)
        db.Text = "CREATE TABLE CARI (KOD TEXT, UNVAN TEXT)"
        db.ExecSQL()
        db.Text = "INSERT INTO CARI VALUES ('C001', 'ANADOLU GAZ'), ('C002', 'EGE AKARYAKIT'), ('C003', 'MARMARA OTOGAZ')"
        db.ExecSQL()
        val rehber = rehberAc(false, "SELECT KOD, UNVAN FROM CARI", "KOD")
        val grid = rehber.findViewById<BtGrid>(R.id.grdRehber)
        bekle { tablo(rehber).childCount == 4 }
        assertEquals(3, grid.RecordCount())
        rehber.findViewById<EditText>(R.id.etRehberAra).setText("EGE")
        rehber.findViewById<TextView>(R.id.btnRehberAra).performClick()
        // This is checked before any wait, because for the local database the count label is
        // already updated when performClick returns. The table rows may only appear later.
        assertEquals("1 Kayıt", rehber.findViewById<TextView>(R.id.tvKayitAdetRehber).text.toString())
        bekle { tablo(rehber).childCount == 2 }
        hucre(rehber, 1, 1).performClick()
        bekle { rehber.isFinishing }
        assertEquals("C002", KayitliVeriString("RehberSonuc", app))
    }
}
