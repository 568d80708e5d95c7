/*
 * Tests BtPanel, BtGrid, BtSearch and the chart controls under Robolectric. The panel cases check
 * where labels are placed relative to their focus controls after two draws, and check the
 * panel-wide actions: clearing values by tag, the required-field check, moving focus and enabling.
 * The grid cases load activity_rehber through grid(), which sets column names, captions, column
 * types parsed from an XML snippet and five rows; they then check paging by the stored
 * MaksimumRaporSatir, filtering, cell clicks and the long-press menu. That menu, like the chart's,
 * gains an SQL entry only after the stored "Admin" value is set to "E".
 */
package com.obvatia.BitekTools

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.obvatia.atikerbayibul.bekle
import com.obvatia.atikerbayibul.btMesBasligi
import com.obvatia.atikerbayibul.btMesMetni
import com.obvatia.atikerbayibul.sonDialog
import com.obvatia.bitekmobil.BtXML
import com.obvatia.bitekmobil.R
import com.obvatia.bitekmobil.VeriKaydetInt
import com.obvatia.bitekmobil.VeriKaydetString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PanelGridTest {
    private val ekran = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Turns (attribute id, text) pairs into an AttributeSet, so controls get values such as BtTag
     * without a layout file.
     */
    private fun nitelik(vararg ciftler: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { ciftler.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * Returns the list labels of the dialog shown last, which must be an AlertDialog built from a
     * list.
     */
    private fun menu(): List<String> = (sonDialog() as AlertDialog).listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    private fun menuSec(secenek: Int) {
        (sonDialog() as AlertDialog).listView.performItemClick(null, secenek, 0)
        bekle { true }
    }

    /**
     * Draws the view into an 800×800 bitmap. The layout tests call this twice before reading
     * margins.
     */
    private fun ciz(v: View) = v.draw(Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)))

    /**
     * BtTag gives the label's row and BtLabelType its kind (1 is used for the header); the focus
     * control is linked only when one is given.
     */
    private fun etiket(tag: Int, tur: Int, kontrol: View?) = BtLabel(ekran, nitelik(R.attr.BtTag to "$tag", R.attr.BtLabelType to "$tur")).apply {
        kontrol?.let { setFocusControl(it) }
    }

    @Test
    fun panelTasarimYerlesimi() {
        val panel = BtPanel(ekran)
        val edit = BtEdit(ekran).apply { id = 31 }
        val combo = BtComboBox(ekran).apply { id = 32 }
        val check = BtCheck(ekran).apply { id = 33 }
        val baslik = etiket(0, 1, null)
        val a = etiket(1, 0, edit)
        val b = etiket(1, 0, combo)
        val c = etiket(2, 0, check)
        // The views are added out of row order, with the header last, so the margins checked below
        // must come from the tags and not from the order of adding.
        for (v in listOf(c, b, edit, combo, check, a, baslik)) panel.addView(v, RelativeLayout.LayoutParams(100, 40))
        // The edit is 200 wide while the labels are 100, which is what places b on a's row.
        edit.layoutParams = RelativeLayout.LayoutParams(200, 40)
        panel.setBackgroundColor(Color.YELLOW)
        ekran.setContentView(panel)
        bekle { true }
        ciz(panel)
        ciz(panel)
        assertEquals(Color.YELLOW, (panel.background as ColorDrawable).color)
        // Reads a view's left and top margins, which are the positions the panel assigned.
        val yer = { v: View -> (v.layoutParams as RelativeLayout.LayoutParams).let { it.leftMargin to it.topMargin } }
        // density 1: header at 16; the next row under the header's 16 and its own 16, moved a
        // further 16 by the header; b on a's row right of a's edit; c under two 25dp controls
        assertEquals(listOf(16 to 16, 16 to 48, 324 to 48, 16 to 98), listOf(baslik, a, b, c).map(yer))
        // The edit sits on its label's row, at top 48, to the right of a.
        assertEquals(126 to 48, yer(edit))
        assertEquals("Ürün", a.apply { text = "Ürün" }.text.toString())
    }

    @Test
    fun odakKontroluOlmayanEtiketYerTutmaz() {
        val panel = BtPanel(ekran)
        val edit = BtEdit(ekran).apply { id = 41 }
        // A tag-0 label with no focus control does not take a row: it and the tag-1 label both get
        // top 16.
        val not = etiket(0, 0, null)
        val a = etiket(1, 0, edit)
        for (v in listOf(not, a, edit)) panel.addView(v, RelativeLayout.LayoutParams(100, 40))
        ekran.setContentView(panel)
        bekle { true }
        ciz(panel)
        ciz(panel)
        assertEquals(listOf(16, 16), listOf(not, a).map { (it.layoutParams as RelativeLayout.LayoutParams).topMargin })
    }

    @Test
    fun panelDegerTemizlemeZorunluAlanOdakVeEtkinlik() {
        val panel = BtPanel(ekran)
        // Only e1 carries tag 7, and BtCancellIsNull together with a caption makes e1 and e2
        // required.
        val e1 = BtEdit(ekran, nitelik(R.attr.BtCancellIsNull to "true", R.attr.BtCaption to "Ünvan", R.attr.BtTag to "7"))
        val e2 = BtEdit(ekran, nitelik(R.attr.BtCancellIsNull to "true", R.attr.BtCaption to "Adres"))
        val e3 = BtEdit(ekran)
        val combo = BtComboBox(ekran, nitelik(R.attr.BtItems to "A|B"))
        val check = BtCheck(ekran, nitelik(R.attr.BtCaptionUnChecked to "Hayır", R.attr.BtCaptionChecked to "Evet"))
        val grup = BtRadioGroup(ekran).apply { addView(RadioButton(ekran)); addView(RadioButton(ekran)) }
        val bt = BitekBt(ekran)
        for (v in listOf(e1, e2, e3, combo, check, grup, bt)) panel.addView(v)
        ekran.setContentView(panel)
        bekle { true }

        e1.setText("Bitek")
        e2.setText("Ankara")
        combo.setSelection(1)
        check.setSelect(true)
        (grup.getChildAt(1) as RadioButton).isChecked = true
        // BtClearValues(7) leaves e1, which has tag 7, and resets the rest: e2 is emptied, the
        // combo goes back to position 0, the check is unchecked with its unchecked caption, and
        // the radio group returns to its first button.
        panel.BtClearValues(7)
        assertEquals(listOf("Bitek", ""), listOf(e1.text.toString(), e2.text.toString()))
        assertEquals(0, combo.selectedItemPosition)
        assertEquals(false to "Hayır", check.isChecked to check.text.toString())
        assertTrue((grup.getChildAt(0) as RadioButton).isChecked)

        // e2 is required and empty, so the check fails, shows "Hata" with the field's caption in
        // the message, and moves focus to e2.
        assertFalse(panel.BtCheckUnBoundFields())
        assertEquals("Hata", btMesBasligi())
        assertEquals("[Adres] Boş Olamaz", btMesMetni())
        assertTrue(e2.hasFocus())
        e2.setText("Ankara")
        assertTrue(panel.BtCheckUnBoundFields())

        e1.requestFocus()
        // Focus moves e1 to e2 to e3 and then stays on e3, so none of the controls added after e3
        // takes focus.
        panel.NextFocus()
        assertTrue(e2.hasFocus())
        panel.NextFocus()
        assertTrue(e3.hasFocus())
        panel.NextFocus()
        assertTrue(e3.hasFocus())

        val etiket = BtLabel(ekran).apply { setTextColor(android.graphics.Color.RED) }
        e1.focusLabel = etiket
        // e1 is not focused, so its red label is set back to black.
        panel.FocusChecks()
        assertEquals(android.graphics.Color.BLACK, etiket.currentTextColor)
        panel.ClearAllFocus()
        assertFalse(e3.hasFocus())

        // Disabling reaches the edits, the combo and the button, but the BtCheck stays enabled.
        panel.BtPnlEnable(false)
        assertEquals(listOf(false, false, false, false), listOf(e1, e3, combo, bt).map { it.isEnabled })
        assertTrue(check.isEnabled)
        panel.BtPnlEnable(true)
        assertTrue(e1.isEnabled)
    }

    private fun grid(): Pair<BtGrid, TableLayout> {
        ekran.setContentView(R.layout.activity_rehber)
        val grid = ekran.findViewById<BtGrid>(R.id.grdRehber)
        // Only BAKIYE and TARIH get a type from the XML; KOD and UNVAN have none and are shown as
        // plain text.
        grid.setBaslikSorguList(arrayListOf("KOD", "UNVAN", "BAKIYE", "TARIH"))
        grid.setBaslikTextList(arrayListOf("Kod", "Ünvan", "Bakiye", "Tarih"))
        grid.setKolonTipList(BtXML().BtXmlParse("<K><BAKIYE>Decimal</BAKIYE><TARIH>DateTime</TARIH></K>"))
        val satirlar = listOf(
            listOf("C001", "ANADOLU GAZ", "1234.5", "2020-03-15T10:20:00"), listOf("C002", "EGE AKARYAKIT", "0", "2021-11-02T08:00:00"),
            listOf("C003", "MARMARA OTOGAZ", "98765.25", "2019-01-31T17:45:00"), listOf("C004", "KARADENIZ", "null", ""),
            listOf("C005", "AKDENIZ", "15.75", "2022-07-09T12:00:00"))
        grid.setDataSet(ArrayList(satirlar.map { s -> BtGrid.Table().apply { listOf("KOD", "UNVAN", "BAKIYE", "TARIH").forEachIndexed { i, k -> veriler[k] = s[i] } } }))
        grid.lblKayitAdet = BtLabel(ekran)
        return grid to ekran.findViewById(R.id.tlBtGrid)
    }

    /**
     * Returns the texts of row i; row 0 is the header, and column 0 holds the row number.
     */
    private fun satir(tablo: TableLayout, i: Int) = (tablo.getChildAt(i) as TableRow).let { r -> (0 until r.childCount).map { (r.getChildAt(it) as TextView).text.toString() } }

    private fun hucre(tablo: TableLayout, satir: Int, kolon: Int) = (tablo.getChildAt(satir) as TableRow).getChildAt(kolon)

    @Test
    fun gridSatirlarSayfalarVeSuzme() {
        // A stored page size of 2 means five rows give three pages: 2, 2 and 1.
        VeriKaydetInt(2, "MaksimumRaporSatir", ekran)
        val (grid, tablo) = grid()
        grid.Open()
        bekle { tablo.childCount == 3 && tablo.visibility == View.VISIBLE }
        assertEquals(listOf("", "Kod", "Ünvan", "Bakiye", "Tarih"), satir(tablo, 0))
        // Decimal "1234.5" is shown as "1.234,50", and the DateTime "2020-03-15T10:20:00" as
        // "15.03.2020".
        assertEquals(listOf("1", "C001", "ANADOLU GAZ", "1.234,50", "15.03.2020"), satir(tablo, 1))
        // A balance of "0" is shown empty, while "null" on the next page is shown as "0,00".
        assertEquals(listOf("2", "C002", "EGE AKARYAKIT", "", "02.11.2021"), satir(tablo, 2))
        assertEquals("5 Kayıt", grid.lblKayitAdet!!.text.toString())
        val sag = ekran.findViewById<Button>(R.id.btnBtGridSag)
        val sol = ekran.findViewById<Button>(R.id.btnBtGridSol)
        // On the first page only the right arrow is visible.
        assertEquals(View.VISIBLE to View.INVISIBLE, sag.visibility to sol.visibility)
        sag.performClick()
        bekle { tablo.childCount == 3 && sol.visibility == View.VISIBLE }
        // cells are cut at 13 characters; a "null" number shows 0,00
        assertEquals(listOf("3", "C003", "MARMARA OTOGA", "98.765,25", "31.01.2019"), satir(tablo, 1))
        assertEquals(listOf("4", "C004", "KARADENIZ", "0,00", ""), satir(tablo, 2))
        sag.performClick()
        // The last page holds one row, so the table has two children and the right arrow is
        // hidden.
        bekle { tablo.childCount == 2 && sol.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, sag.visibility)
        // "DENIZ" is found in KARADENIZ and AKDENIZ, so the count is 2 and C004 comes first.
        assertEquals(2, grid.RefreshData("DENIZ"))
        bekle { tablo.childCount == 3 && tablo.visibility == View.VISIBLE }
        assertEquals("C004", satir(tablo, 1)[1])
        grid.Clear()
        // Clear empties both the table and the record count.
        assertEquals(0 to 0, tablo.childCount to grid.RecordCount())
    }

    @Test
    fun satirlarKurulurkenSuzmeBekler() {
        val (grid, tablo) = grid()
        grid.setDataSet(ArrayList((1..300).map { i -> BtGrid.Table().apply { veriler["KOD"] = "K$i"; veriler["UNVAN"] = "BAYI $i" } }))
        val hatalar = ArrayList<Throwable>()
        val onceki = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions not caught on any thread are collected here, so that a failure in the worker
        // shows up in the final assertion; the earlier handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(hatalar) { hatalar.add(e) } }
        try {
            grid.Open()
            bekle { grid.lblKayitAdet!!.text.toString() == "300 Kayıt" } // the worker is building the rows
            // Among K1 to K300, only K300 contains "K300", so the filter returns 1.
            assertEquals(1, grid.RefreshData("K300"))
            bekle { tablo.childCount == 2 && tablo.visibility == View.VISIBLE }
            assertEquals("K300", satir(tablo, 1)[1])
            assertEquals(emptyList<Throwable>(), synchronized(hatalar) { hatalar.toList() })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(onceki)
        }
    }

    @Test
    fun sayfasizGridVeTarihiOlmayanSatir() {
        val (grid, tablo) = grid()
        // Without a stored page size all five rows appear on one page, giving six rows in all with
        // the header.
        grid.Open()
        // with no stored page size every row is on page 0; an empty date shows empty
        bekle { tablo.childCount == 6 && tablo.visibility == View.VISIBLE }
        assertEquals(listOf("4", "C004", "KARADENIZ", "0,00", ""), satir(tablo, 4))
        assertEquals(View.INVISIBLE, ekran.findViewById<View>(R.id.btnBtGridSag).visibility)
    }

    @Test
    fun gridHucreTiklamaVeUzunBasmaMenusu() {
        val (grid, tablo) = grid()
        var tiklama = 0
        // With clickCellBaslik set to "KOD", the clicked cell text is taken from the KOD column,
        // not from the cell that was clicked.
        grid.clickCellBaslik = "KOD"
        grid.setOnCellClickListener(object : BtGrid.onCellClickListener {
            override fun BtGridCellClick() { tiklama++ }
        })
        grid.BtSQL.Add("SELECT * FROM CARI")
        grid.Open()
        bekle { tablo.childCount == 6 }
        // Row 3, column 2 is C003's UNVAN cell; the click reports index 2 and text "C003", and
        // clickedCellAllText joins the raw, unformatted values with "|".
        hucre(tablo, 3, 2).performClick()
        assertEquals(1, tiklama)
        assertEquals(2, grid.clickedCellIndex)
        assertEquals("C003", grid.clickedCellText)
        assertEquals("C003|MARMARA OTOGAZ|98765.25|2019-01-31T17:45:00", grid.clickedCellAllText)

        hucre(tablo, 3, 2).performLongClick()
        // The copy and share entries name the cell's full text, even though the table shows it cut
        // to 13 characters.
        assertEquals(listOf("Hücre Genişletme", "Tabloyu Büyüt", "Kopyala (MARMARA OTOGAZ)", "Paylas (MARMARA OTOGAZ)"), menu())
        menuSec(0)
        // Hücre Genişletme makes the cell show its full text.
        assertEquals("MARMARA OTOGAZ", satir(tablo, 3)[2])
        hucre(tablo, 3, 2).performLongClick()
        menuSec(2)
        val pano = ekran.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("MARMARA OTOGAZ", pano.primaryClip!!.getItemAt(0).text.toString())
        hucre(tablo, 3, 2).performLongClick()
        menuSec(3)
        val paylas = org.robolectric.Shadows.shadowOf(ekran).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("MARMARA OTOGAZ", paylas.getStringExtra(android.content.Intent.EXTRA_TEXT))
        hucre(tablo, 3, 2).performLongClick()
        // Tabloyu Büyüt sets the cell text to 18 sp, which is why the test divides by
        // scaledDensity.
        menuSec(1)
        assertEquals(18f, (hucre(tablo, 3, 2) as TextView).textSize / ekran.resources.displayMetrics.scaledDensity)
        VeriKaydetString("E", "Admin", ekran)
        hucre(tablo, 3, 2).performLongClick()
        // Once "Admin" is stored as "E", the menu adds an SQL entry; the second entry now reads
        // Küçült because the table is already enlarged.
        assertEquals(listOf("Hücre Genişletme", "Tabloyu Küçült", "Kopyala (MARMARA OTOGAZ)", "Paylas (MARMARA OTOGAZ)", "SQL Kaynağını Göster"), menu())
        menuSec(4)
        assertEquals("SELECT * FROM CARI", btMesMetni())
    }

    @Test
    fun aramaKutusu() {
        ekran.setContentView(com.obvatia.atikerbayibul.R.layout.activity_bayiler)
        val arama = ekran.findViewById<BtSearch>(R.id.btSearch)
        val kutu = ekran.findViewById<SearchView>(R.id.svBtSearch)
        var cagri = 0
        arama.onSearchChangeListener(object : BtSearch.onSearchChangeListener {
            override fun BtSearchChangeListener() { cagri++ }
        })
        // Without the button, each query change updates lastText and calls the listener.
        arama.setBtUseBtn(false)
        arama.setHint("Bayi Bul...")
        assertEquals("Bayi Bul...", kutu.queryHint.toString())
        kutu.setQuery("ank", false)
        assertEquals("ank" to 1, arama.lastText to cagri)
        // With the button shown, typing only changes getText(); lastText and the listener wait for
        // the button click.
        arama.setBtUseBtn(true)
        assertEquals(View.VISIBLE, ekran.findViewById<View>(R.id.btnAra).visibility)
        kutu.setQuery("izm", false)
        assertEquals("ank" to 1, arama.lastText to cagri)
        assertEquals("izm", arama.getText())
        ekran.findViewById<View>(R.id.btnAra).performClick()
        assertEquals("izm" to 2, arama.lastText to cagri)
    }

    @Test
    fun grafiklerVeriyiAlirVeYoneticiSqlGorur() {
        val cubuk = BtBarChart(ekran)
        cubuk.DrawBarChart(arrayListOf(3f, 5f), arrayListOf("Ocak", "Şubat"), "Satış", "Aylık")
        val set = cubuk.data!!.dataSets[0] as BarDataSet
        // The bar entries use the index as x, and the axis formatter maps x back to the label, so
        // 1 gives "Şubat".
        assertEquals(listOf(0f to 3f, 1f to 5f), set.entries.map { it.x to it.y })
        assertEquals("Şubat", (cubuk.xAxis.valueFormatter as IAxisValueFormatter).getFormattedValue(1f))
        assertEquals("Aylık", cubuk.description.text)
        // Empty lists leave the chart with no data.
        cubuk.DrawBarChart(arrayListOf(), arrayListOf())
        assertNull(cubuk.data)

        val cizgi = BtLineChart(ekran)
        cizgi.DrawLineChart(arrayListOf(1f, 4f, 2f), arrayListOf("a", "b", "c"), "Seri")
        assertEquals(listOf(1f, 4f, 2f), cizgi.data!!.dataSets[0].entries.map { it.y })
        // DrawLineChartMulti makes one data set for each series, each with its own number of
        // entries.
        cizgi.DrawLineChartMulti(arrayListOf(arrayListOf(1f, 2f), arrayListOf(3f)), arrayListOf("a", "b"), arrayListOf("S1", "S2"))
        assertEquals(listOf("S1" to 2, "S2" to 1), cizgi.data!!.dataSets.map { it.label to it.entries.size })

        val pasta = BtPieChart(ekran)
        pasta.DrawPieChart(arrayListOf(60f, 40f), arrayListOf("Kısa", "Çok uzun bir dilim açıklaması var"), merkezYazi = "Toplam")
        // The long label is shortened to "Çok uzun bir dilim .." while the short one is kept.
        assertEquals(listOf("Kısa", "Çok uzun bir dilim .."), pasta.data!!.dataSet.entries.map { it.label })
        assertEquals("Toplam", pasta.centerText.toString())

        // The BtSQL lines are joined without a separator, so "SELECT " and "1" give "SELECT 1".
        pasta.BtSQL.Add("SELECT ")
        pasta.BtSQL.Add("1")
        val once = ShadowDialog.getShownDialogs().size
        pasta.performLongClick()
        // Without the "Admin" value, a long press shows no dialog.
        assertEquals(once, ShadowDialog.getShownDialogs().size)
        VeriKaydetString("E", "Admin", ekran)
        pasta.performLongClick()
        assertEquals(listOf("SQL Kaynağını Göster"), menu())
        menuSec(0)
        assertEquals("SELECT 1", btMesMetni())
    }
}
