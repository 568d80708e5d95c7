/*
 * Robolectric tests that drive the BitekTools lookup button, combo box and grid against a local
 * SorguSunucu, whose address is saved as CenterServiceURL when each test instance is built. Lookup
 * tests build a panel holding an edit and its control edit, tap the button with one synthetic
 * touch, then run the Rehber activity it started and pick a row. Grid tests open a query-backed
 * BtGrid inside the activity_rehber layout and wait until both the record-count label and the
 * drawn table are ready. JUnit creates a new instance for each test, so every test gets its own
 * server and activity, and kapat puts back the uncaught-exception handler before closing the
 * server.
 */
package com.obvatia.BitekTools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.obvatia.atikerbayibul.bekle
import com.obvatia.atikerbayibul.sonDialog
import com.obvatia.bitekmobil.KayitliVeriBool
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import com.obvatia.bitekmobil.Rehber
import com.obvatia.bitekmobil.VeriKaydetInt
import com.obvatia.bitekmobil.VeriKaydetString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.SorguSunucu

@RunWith(RobolectricTestRunner::class)
class SorguluKontrolTest {
    private val sunucu = SorguSunucu()
    /**
     * The activity is built and fully set up in a field initializer so that init and every helper
     * can use it as a context.
     */
    private val ekran = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * Kept so that kapat can put it back if the code under test replaces the default handler
     * during a test.
     */
    private val onceki = Thread.getDefaultUncaughtExceptionHandler()

    init {
        // The init block runs after the property initializers above it, so both the server and the
        // activity already exist at this point.
        VeriKaydetString(sunucu.adres, "CenterServiceURL", ekran)
    }

    @After
    fun kapat() {
        Thread.setDefaultUncaughtExceptionHandler(onceki)
        sunucu.close()
    }

    /**
     * Builds an AttributeSet from pairs of attribute id and value, the way an XML layout would
     * supply them, so each widget reads its Bt attributes in its constructor.
     */
    private fun nitelik(vararg ciftler: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { ciftler.forEach { addAttribute(it.first, it.second) } }.build()

    private fun dokun(bt: BitekBt) {
        // Only an ACTION_DOWN is sent, at (1,1), with the down time and the event time both set to
        // now; the assertions after each call expect the button to act on that event alone.
        val an = SystemClock.uptimeMillis()
        bt.dispatchTouchEvent(MotionEvent.obtain(an, an, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // With a condition that is always true, bekle idles the main looper once for 20 ms and
        // returns, which runs the work the touch posted.
        bekle { true }
    }

    /** A panel with a BtEdit and a guide button linked to it, as a screen places them. */
    private fun rehberDugmesi(anahtar: String): Pair<BitekBt, BtEdit> {
        val panel = BtPanel(ekran)
        // The edit and the control edit get ids 101 and 102; both are 300 × 60 px.
        val edit = BtEdit(ekran).apply { id = 101 }
        val kontrol = BtEdit(ekran).apply { id = 102 }
        panel.addView(edit, RelativeLayout.LayoutParams(300, 60))
        panel.addView(kontrol, RelativeLayout.LayoutParams(300, 60))
        // RunFor 5 is the type that calcGorunum below maps to rehber_buton. BtMasterFields
        // receives the key list, either one field or several separated by ';'.
        val bt = BitekBt(ekran, nitelik(R.attr.BtRunFor to "5", R.attr.BtSQL to "SELECT KOD, UNVAN FROM CARI ORDER BY KOD",
            R.attr.BtMasterFields to anahtar, R.attr.BtCaption to "Cari"))
        panel.addView(bt, RelativeLayout.LayoutParams(40, 40))
        ekran.setContentView(panel)
        bt.btWebServisURL = sunucu.adres
        // The button is linked to the edit, and the edit to its control edit; the two-part-key
        // test reads its result from both of them.
        bt.setLookUpEdit(edit)
        edit.setBtKontrolEdit(kontrol)
        return bt to edit
    }

    /** Runs the guide the button opened and taps a cell of the given row. */
    private fun rehberdeSec(satir: Int) {
        // Robolectric does not start activities by itself, so the intent the button started is
        // taken from the shadow and used to build Rehber.
        val rehber = Robolectric.buildActivity(Rehber::class.java, shadowOf(ekran).nextStartedActivity).setup().get()
        val tablo = rehber.findViewById<TableLayout>(R.id.tlBtGrid)
        // Six rows means the header row plus the five records the server returns (see
        // gridSorgusuSayiVeTarihKolonlariyla).
        bekle { tablo.childCount == 6 }
        (tablo.getChildAt(satir) as TableRow).getChildAt(1).performClick()
        // Choosing a row finishes Rehber; the value reaches the edit later, which is why the
        // callers wait for it.
        bekle { rehber.isFinishing }
    }

    @Test
    fun rehberDugmesiSecimiEditeYazar() {
        val (bt, edit) = rehberDugmesi("KOD")
        // drawn again in its place, it asks for no new layout
        val ciz = { bt.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888))) }
        ciz()
        val yer = bt.layoutParams as RelativeLayout.LayoutParams
        // After the first draw the left margin equals the edit's 300 px width and the top margin
        // is 20.
        assertEquals(300 to 20, yer.leftMargin to yer.topMargin)
        ciz()
        // The same LayoutParams object is still in place after the second draw, so drawing again
        // did not assign new ones.
        assertSame(yer, bt.layoutParams)
        dokun(bt)
        // The touch stores the query, a title made of the caption plus " Rehberi", the web-service
        // flag and the address under the Rehber* keys.
        assertEquals("SELECT KOD, UNVAN FROM CARI ORDER BY KOD", KayitliVeriString("RehberQuery", ekran))
        assertEquals("Cari Rehberi", KayitliVeriString("RehberTitle", ekran))
        assertTrue(KayitliVeriBool("RehberUseWebServis", ekran))
        assertEquals(sunucu.adres, KayitliVeriString("RehberWebServis", ekran))
        rehberdeSec(2)
        bekle { edit.text.toString() == "C002" }
    }

    @Test
    fun ikiParcaliAnahtarEditVeKontrolEditineYazilir() {
        // With the key "KOD;UNVAN", the first field goes to the edit and the second goes to its
        // control edit.
        val (bt, edit) = rehberDugmesi("KOD;UNVAN")
        dokun(bt)
        rehberdeSec(3)
        bekle { edit.text.toString() == "C003" }
        assertEquals("MARMARA OTOGAZ", edit.getKontrolEdit().text.toString())
    }

    @Test
    fun bagliEditiOlmayanRehberDugmesiBirSeyYapmaz() {
        // No setLookUpEdit call is made, so the touch must start no activity.
        val bt = BitekBt(ekran, nitelik(R.attr.BtRunFor to "5", R.attr.BtSQL to "SELECT KOD FROM CARI"))
        ekran.setContentView(bt)
        dokun(bt)
        assertNull(shadowOf(ekran).nextStartedActivity)
    }

    @Test
    fun kaydetYeniSilSecenekleriDinleyiciyeUlasir() {
        // RunFor 2 shows the delandpos drawable, and a touch opens an AlertDialog whose items 0, 1
        // and 2 map in turn to post, new record and delete.
        val bt = BitekBt(ekran, nitelik(R.attr.BtRunFor to "2"))
        val secilenler = ArrayList<String>()
        bt.setDelAndPostEventListener(object : BitekBt.onDelAndPostEventListener {
            override fun BtBeforePost() { secilenler.add("kaydet") }
            override fun BtBeforeNewRec() { secilenler.add("yeni") }
            override fun BtBeforeDelete() { secilenler.add("sil") }
        })
        for (i in 0..2) {
            dokun(bt)
            (sonDialog() as AlertDialog).listView.performItemClick(null, i, 0)
            bekle { true }
        }
        assertEquals(listOf("kaydet", "yeni", "sil"), secilenler)
    }

    @Test
    fun calismaTurununGorunumu() {
        val gorunum = { tur: Int ->
            val bt = BitekBt(ekran, nitelik(R.attr.BtRunFor to tur.toString()))
            (bt.drawable ?: bt.background)?.let { shadowOf(it).createdFromResId } ?: 0
        }
        // The types map one to one: 2→delandpos, 3→del, 4→exec_buton, 5→rehber_buton, 7→newrec and
        // 12→post_buton.
        assertEquals(listOf(R.drawable.delandpos, R.drawable.del, R.drawable.exec_buton, R.drawable.rehber_buton, R.drawable.newrec,
            R.drawable.post_buton), listOf(2, 3, 4, 5, 7, 12).map(gorunum))
    }

    @Test
    fun comboBoxSorgudanDoldurulur() {
        val combo = BtComboBox(ekran, nitelik(R.attr.BtUseWebServis to "true", R.attr.BtSQL to "SELECT KOD FROM CARI ORDER BY KOD"))
        ekran.setContentView(combo)
        combo.Open()
        // The load is asynchronous and finishes when all five codes are in the adapter.
        bekle { combo.adapter?.count == 5 }
        assertEquals("C001", combo.BtDataText())
        combo.btSQL = "SELECT KOD, UNVAN FROM CARI ORDER BY KOD"
        combo.Open()
        // With two columns each item reads "KOD=UNVAN". BtDataText returns the part before '=',
        // and SQLText returns it in quotes. For example, position 2 "C003=…" gives "C003" and
        // "'C003'".
        bekle { combo.adapter?.getItem(0) == "C001=ANADOLU GAZ" }
        combo.setSelection(2)
        assertEquals("C003", combo.BtDataText())
        assertEquals("'C003'", combo.SQLText())
    }

    /** A grid that runs its own query on the stand-in, opened once and drawn. */
    private fun sorguluGrid(vararg sql: String): Pair<BtGrid, TableLayout> {
        ekran.setContentView(R.layout.activity_rehber)
        val grid = ekran.findViewById<BtGrid>(R.id.grdRehber)
        grid.btRun = true
        grid.btUseWebServis = true
        // The SQL is added in pieces. gridSorgusuSayiVeTarihKolonlariyla passes two of them,
        // ending with "FROM CARI " so that they join with a space.
        sql.forEach { grid.BtSQL.Add(it) }
        // A label is needed because ac waits on its text.
        grid.lblKayitAdet = BtLabel(ekran)
        val tablo = ekran.findViewById<TableLayout>(R.id.tlBtGrid)
        ac(grid, tablo)
        return grid to tablo
    }

    /** Opens the grid and waits for its count, posted after the grid hid its table, then for the drawn table. */
    private fun ac(grid: BtGrid, tablo: TableLayout) {
        // The label is cleared first so the wait can tell a new count apart from the count of the
        // previous Open.
        grid.lblKayitAdet!!.text = ""
        grid.Open()
        // The count is posted after the grid hides its table, so waiting on the count alone could
        // still see the table hidden.
        bekle { grid.lblKayitAdet!!.text.isNotEmpty() && tablo.visibility == View.VISIBLE }
    }

    private fun satir(tablo: TableLayout, i: Int) = (tablo.getChildAt(i) as TableRow).let { r -> (0 until r.childCount).map { (r.getChildAt(it) as TextView).text.toString() } }

    @Test
    fun gridSorgusuSayiVeTarihKolonlariyla() {
        val (grid, tablo) = sorguluGrid("SELECT KOD, BAKIYE, KAYIT_TARIHI FROM CARI ", "ORDER BY KOD")
        assertEquals(6, tablo.childCount)
        // The header cell over the row numbers is empty. Column names are shown with '_' turned
        // into a space and only the first letter upper case: "KAYIT_TARIHI" becomes "Kayit
        // tarihi".
        assertEquals(listOf("", "Kod", "Bakiye", "Kayit tarihi"), satir(tablo, 0))
        // Decimals use Turkish separators ("1.234,50") and dates are shown as dd.MM.yyyy.
        assertEquals(listOf("1", "C001", "1.234,50", "15.03.2020"), satir(tablo, 1))
        // An empty BAKIYE shows as an empty cell, and row 4 shows an empty date.
        assertEquals(listOf("2", "C002", "", "02.11.2021"), satir(tablo, 2))
        assertEquals(listOf("4", "C004", "0,00", ""), satir(tablo, 4))
        assertEquals("5 Kayıt", grid.lblKayitAdet!!.text.toString())
    }

    @Test
    fun sorguluGridSayfalariYuklenenSatirlardan() {
        // With 2 rows per page, the right button moves to page 2, whose first row is record 3.
        VeriKaydetInt(2, "MaksimumRaporSatir", ekran)
        val (_, tablo) = sorguluGrid("SELECT KOD FROM CARI ORDER BY KOD")
        ekran.findViewById<Button>(R.id.btnBtGridSag).performClick()
        bekle { tablo.visibility == View.VISIBLE }
        assertEquals(listOf("3", "C003"), satir(tablo, 1))
        // Paging uses the rows already loaded: the server saw only the single request from Open.
        assertEquals(1, sunucu.istekler.size)
    }

    @Test
    fun ikinciOpenKolonlariKorur() {
        val (grid, tablo) = sorguluGrid("SELECT KOD, UNVAN FROM CARI ORDER BY KOD")
        grid.setOnCellClickListener(object : BtGrid.onCellClickListener { override fun BtGridCellClick() {} })
        ac(grid, tablo)
        // RefreshData filters on the text and returns the number of matching rows, here 1.
        assertEquals(1, grid.RefreshData("MARMARA"))
        bekle { tablo.visibility == View.VISIBLE }
        assertEquals(listOf("1", "C003", "MARMARA OTOGA"), satir(tablo, 1))
        (tablo.getChildAt(1) as TableRow).getChildAt(1).performClick()
        // The cell shows "MARMARA OTOGA", but clickedCellAllText keeps the full values of the row,
        // joined with '|'.
        assertEquals("C003|MARMARA OTOGAZ", grid.clickedCellAllText)
    }

    @Test
    fun kayitBulunmayanSorguEskiSatirlariBirakmaz() {
        val (grid, tablo) = sorguluGrid("SELECT KOD FROM CARI")
        // The new piece joins the SQL already added, so the combined query matches no record.
        grid.BtSQL.Add(" WHERE KOD = 'YOK'")
        grid.Open()
        bekle { grid.lblKayitAdet!!.text.toString() == "0 Kayıt" }
        // The rows of the earlier result are removed, and the not-found label is shown instead.
        assertEquals(0, tablo.childCount)
        assertEquals(View.VISIBLE, ekran.findViewById<View>(R.id.lblKayitBulunamadi).visibility)
    }
}
