/*
 * Exercises the BitekTools input controls under Robolectric, on one AppCompatActivity whose whole
 * content is a LinearLayout. It covers BtEdit field types and value conversions, the long-press
 * menus that copy, share, clear and paste, the date field's dialog and its control-field rules,
 * BtDatePicker's ready-made dates, the BtComboBox and BtListBox data types, BtCheck captions and
 * BtLabel tap actions. Controls are built from attribute sets made by nitelik. Those that need
 * focus or a window are attached through ekle. Menus are read and picked through sonDialog, so a
 * test must open a menu before calling menu() or menuSec.
 */
package com.obvatia.BitekTools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.CalendarView
import android.widget.LinearLayout
import com.obvatia.atikerbayibul.bekle
import com.obvatia.atikerbayibul.sonDialog
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class KontrollerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity; setup()
     * runs it through create, start and resume so that views can take focus and dialogs can show.
     */
    private val ekran = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * ekle attaches views here, which puts them in the activity's window.
     */
    private val kok = LinearLayout(ekran).also { ekran.setContentView(it) }
    /**
     * This is the form the date fields show, as in 15/03/2020; the tests use it to build expected
     * dates and to parse what the pickers return.
     */
    private val bicim = SimpleDateFormat("dd/MM/yyyy")

    /**
     * Turns (attribute id, text) pairs into an AttributeSet, as an XML layout would pass them, so
     * a test can set values such as BtTypeOfField "2" without a layout file.
     */
    private fun nitelik(vararg ciftler: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { ciftler.forEach { addAttribute(it.first, it.second) } }.build()

    /**
     * Adds the view to the root and calls bekle { true }, as the tests do after other UI actions,
     * then returns the same view so it can be used inline.
     */
    private fun <T : android.view.View> ekle(v: T): T = v.also { kok.addView(it); bekle { true } }

    /**
     * Acts on the dialog shown last, which must be an AlertDialog built from a list; position 0 is
     * the first label that menu() returns.
     */
    private fun menuSec(secenek: Int) {
        (sonDialog() as AlertDialog).listView.performItemClick(null, secenek, 0)
        bekle { true }
    }

    /**
     * Returns the list labels of the latest AlertDialog in order, so a test can compare a whole
     * menu at once.
     */
    private fun menu(): List<String> = (sonDialog() as AlertDialog).listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    private fun pano() = ekran.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * The field type is set first and any extra pairs follow it; the BtEdit is not attached, so
     * fields that must take focus are passed through ekle.
     */
    private fun edit(tur: Int, vararg ek: Pair<Int, String>) = BtEdit(ekran, nitelik(R.attr.BtTypeOfField to tur.toString(), *ek))

    @Test
    fun editAlanTurleri() {
        // Only the horizontal gravity bits are compared, so the vertical part of the gravity does
        // not change the result.
        val yatay = { e: BtEdit -> e.gravity and Gravity.HORIZONTAL_GRAVITY_MASK }
        val metin = edit(0)
        assertEquals(InputType.TYPE_CLASS_TEXT, metin.inputType)
        assertEquals(Gravity.LEFT, yatay(metin))
        // BtReportType "2" gives a number keyboard and keeps only 11 characters: "0532111223344",
        // which has 13, is shown as "05321112233".
        val telefon = edit(0, R.attr.BtReportType to "2")
        assertEquals(InputType.TYPE_CLASS_NUMBER, telefon.inputType)
        telefon.setText("0532111223344")
        assertEquals("05321112233", telefon.text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, edit(0, R.attr.BtReportType to "1").inputType)
        val sayi = edit(1)
        assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL, sayi.inputType)
        assertEquals(Gravity.RIGHT, yatay(sayi))
        // Field types 2 and 3 take no keyboard input; they are filled through their own dialog or
        // through setString.
        assertEquals(InputType.TYPE_NULL, edit(2).inputType)
        assertEquals(InputType.TYPE_NULL, edit(3).inputType)
        assertEquals(InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME, edit(4).inputType)
        assertEquals(Gravity.TOP, edit(5).gravity and Gravity.VERTICAL_GRAVITY_MASK)
        // Alignment "0" is checked against the whole gravity, so the text is centred both
        // horizontally and vertically.
        assertEquals(Gravity.CENTER, edit(0, R.attr.Alignment to "0").gravity)

        // BtDecimalType "1" on an attached, focused field that is still empty shows "0,00", while
        // SQLText gives "0.00" with a dot.
        val fiyat = ekle(edit(1, R.attr.BtDecimalType to "1"))
        fiyat.requestFocus()
        assertEquals("0,00", fiyat.text.toString())
        assertEquals("0.00", fiyat.SQLText())
    }

    @Test
    fun editDonusumleri() {
        // setString takes the stored form, which has the month first (03.15.2020), and the field
        // shows 15/03/2020; BtDataText returns the stored form and SQLText quotes it.
        val tarih = edit(2)
        tarih.setString("03.15.2020")
        assertEquals("15/03/2020", tarih.text.toString())
        assertEquals("03.15.2020", tarih.BtDataText())
        assertEquals("'03.15.2020'", tarih.SQLText())
        val sayi = edit(1)
        // A number given as 1234.5 is shown with Turkish grouping and two decimals, and is
        // returned with a dot and two decimals.
        sayi.setString("1234.5")
        assertEquals("1.234,50", sayi.text.toString())
        assertEquals("1234.50", sayi.BtDataText())
        assertEquals("1234.50", sayi.SQLText())
        val fiyat = edit(1, R.attr.BtDecimalType to "1")
        // Each typed display text is mapped back: "1.234,50" gives "1234.50", ",5" gives "0.5",
        // "12," gives "12.00", and "0,00" gives an empty value.
        val veri = { s: String -> fiyat.setText(s); fiyat.BtDataText() }
        assertEquals(listOf("1234.50", "0.5", "12.00", ""), listOf("1.234,50", ",5", "12,", "0,00").map(veri))
        val metin = edit(0)
        // An empty text field still yields a quoted SQL literal. A quote inside the text is
        // doubled, in the same way as Trnk, while BtDataText keeps the text as it is.
        assertEquals("''", metin.SQLText())
        metin.setString("O'Neil")
        assertEquals("'O''Neil'", metin.SQLText())
        assertEquals("O'Neil", metin.BtDataText())
        metin.setString("")
        assertEquals("", metin.text.toString())
    }

    @Test
    fun editUzunBasmaMenusu() {
        val e = ekle(edit(0))
        e.setText("Ankara")
        // With text in the field, the menu offers copy, share, clear and cancel, in that order.
        e.performLongClick()
        assertEquals(listOf("Kopyala", "Paylaş", "Temizle", "Vazgeç"), menu())
        menuSec(0)
        assertEquals("Ankara", pano().primaryClip!!.getItemAt(0).text.toString())
        e.performLongClick()
        menuSec(1)
        // Sharing starts a chooser, so the text is read from the intent it carries in
        // EXTRA_INTENT.
        assertEquals("Ankara", shadowOf(ekran).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        e.performLongClick()
        menuSec(2)
        assertEquals("", e.text.toString())
        // With the field cleared and text on the clipboard, the long-press menu shrinks to paste
        // and cancel, and option 0 then pastes.
        pano().setPrimaryClip(ClipData.newPlainText("x", "İzmir"))
        e.performLongClick()
        assertEquals(listOf("Yapıştır", "Vazgeç"), menu())
        menuSec(0)
        assertEquals("İzmir", e.text.toString())
    }

    @Test
    fun tarihAlaniPenceresiVeKontrolKurallari() {
        // The default locale is set before any date is formatted, so dates and dialog labels
        // follow tr-TR.
        Locale.setDefault(Locale("tr", "TR"))
        val bugun = bicim.format(Date())
        // Only the control field gets an id.
        val kontrol = ekle(edit(2).apply { id = 11 })
        val tarih = ekle(edit(2))
        tarih.setBtKontrolEdit(kontrol)
        // Focus is cleared and requested again so that gaining focus opens the dialog each time.
        // The picker goes to position 1 and back to 0 so that "Bugün" is chosen anew, and the wait
        // ends only when the stored "Tarih" value equals today.
        val sec = { on: Int -> // opens the dialog, picks "Bugün" in its picker, presses a button
            tarih.clearFocus(); tarih.requestFocus()
            val d = sonDialog() as AlertDialog
            val secici = d.findViewById<BtComboBox>(R.id.tarihCombo)!!
            bekle { secici.childCount > 0 } // shown and laid out
            secici.setSelection(1); bekle { true }; secici.setSelection(0); bekle { KayitliVeriString("Tarih", ekran) == bugun }
            d.getButton(on).performClick(); bekle { true }
            d
        }
        // control earlier than the choice: both take the choice
        kontrol.setText("01/01/2000")
        sec(AlertDialog.BUTTON_POSITIVE)
        // Because the control held 01/01/2000, earlier than today, confirming today writes today
        // into both fields.
        assertEquals(listOf(bugun, bugun), listOf(tarih.text.toString(), kontrol.text.toString()))
        // the control may not be later: this field takes the control's date
        tarih.setBtKontrolEdit(kontrol, true)
        kontrol.setText("31/12/2099")
        sec(AlertDialog.BUTTON_POSITIVE)
        assertEquals("31/12/2099", tarih.text.toString())
        // The negative button is labelled Temizle and clears the field.
        val d = sec(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Temizle", d.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        assertEquals("", tarih.text.toString())
        // With BtSilinebilir "false", the same button reads İptal.
        val silinmez = ekle(edit(2, R.attr.BtSilinebilir to "false"))
        silinmez.requestFocus()
        assertEquals("İptal", (sonDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
    }

    @Test
    fun tarihSeciciHazirTarihlerVeTakvim() {
        Locale.setDefault(Locale("tr", "TR"))
        // The layout is inflated without being attached, and ekle attaches it afterwards.
        val secici = ekran.layoutInflater.inflate(R.layout.tarih_secim, kok, false) as BtDatePicker
        ekle(secici)
        val combo = secici.findViewById<BtComboBox>(R.id.tarihCombo)
        bekle { combo.childCount > 0 }
        // Selects a ready-made entry by index and returns what the picker then reports.
        val hazir = { i: Int -> combo.setSelection(i); bekle { true }; secici.getDate() }
        val bugun = Calendar.getInstance()
        val gun = { s: String -> Calendar.getInstance().apply { time = bicim.parse(s)!! } }
        // Entries 1 and 2 give a Monday and a Sunday; 0 gives today; 3 and 4 give the first and
        // last day of this month (for example day 30 in a 30-day month); 5 and 6 give 1 January
        // and 31 December of this year.
        assertEquals(Calendar.MONDAY, gun(hazir(1)).get(Calendar.DAY_OF_WEEK))
        assertEquals(Calendar.SUNDAY, gun(hazir(2)).get(Calendar.DAY_OF_WEEK))
        assertEquals(bicim.format(bugun.time), hazir(0))
        assertEquals(1, gun(hazir(3)).get(Calendar.DAY_OF_MONTH))
        assertEquals(bugun.getActualMaximum(Calendar.DAY_OF_MONTH), gun(hazir(4)).get(Calendar.DAY_OF_MONTH))
        assertEquals("01/01/${bugun.get(Calendar.YEAR)}", hazir(5))
        assertEquals("31/12/${bugun.get(Calendar.YEAR)}", hazir(6))
        val takvim = secici.findViewById<CalendarView>(R.id.tarih)
        // The calendar's date listener sits in the framework's private fields mDelegate and
        // mOnDateChangeListener, so it is read by reflection and called directly, standing in for
        // a tap.
        val dinleyici = ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(
            ReflectionHelpers.getField<Any>(takvim, "mDelegate"), "mOnDateChangeListener")
        // The month is zero-based here, so (2024, 0, 5) means 5 January 2024.
        dinleyici.onSelectedDayChange(takvim, 2024, 0, 5)
        assertEquals("05/01/2024", secici.getDate())
        secici.setDate("15/03/2020")
        assertEquals("15/03/2020", bicim.format(Date(takvim.date)))
        assertEquals("15/03/2020", secici.getDate())
        // built in code, with no layout
        BtDatePicker(ekran).setDate("05/01/2024")
        assertEquals("05/01/2024", secici.getDate())
    }

    @Test
    fun comboBoxVeriTurleriVeSecim() {
        val combo = { tur: Int -> ekle(BtComboBox(ekran, nitelik(R.attr.BtItems to "1=Ankara|2=İzmir|3=Bursa",
            R.attr.BtExItems to "06|35|16", R.attr.BtChar to "=", R.attr.BtTypeOfData to tur.toString()))).apply { setSelection(1) } }
        // Position 1 is selected. Types 0 to 5 give the part after "=", the whole item, the
        // matching BtExItems entry, the position "1", and the key "2" for types 4 and 5.
        assertEquals(listOf("İzmir", "2=İzmir", "35", "1", "2", "2"), (0..5).map { combo(it).BtDataText() })
        assertEquals(listOf("'İzmir'", "'2=İzmir'", "'35'", "'1'", "'2'", "'2'"), (0..5).map { combo(it).SQLText() })
        val c = combo(1)
        // SetSelection matches a whole item's text. With true it matches the BtExItems list
        // instead, so "06" selects position 0.
        c.SetSelection("3=Bursa")
        assertEquals(2, c.selectedItemPosition)
        c.SetSelection("06", true)
        assertEquals(0, c.selectedItemPosition)
        c.performLongClick()
        // A combo's menu has no clear entry, and Kopyala copies the whole item, key included.
        assertEquals(listOf("Kopyala", "Paylaş", "Vazgeç"), menu())
        menuSec(0)
        assertEquals("1=Ankara", pano().primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun onayKutusuVeListeKutusu() {
        val check = ekle(BtCheck(ekran, nitelik(R.attr.BtCaptionChecked to "Aktif", R.attr.BtCaptionUnChecked to "Pasif")))
        // The caption follows the checked state.
        check.performClick()
        assertEquals("Aktif", check.text.toString())
        check.setSelect(false)
        assertEquals("Pasif", check.text.toString())

        val liste = { tur: Int -> BtListBox(ekran, nitelik(R.attr.BtSeperator to ",", R.attr.BtInParantez to "true",
            R.attr.BtTypeOfData to tur.toString(), R.attr.BtChar to "-")).apply {
            setExItems("x|y|z")
            setItems("1-A|2-B|3-C")
            val kutular = findViewById<LinearLayout>(R.id.llBtListBox)
            assertEquals(3, kutular.childCount)
            (kutular.getChildAt(1) as BtCheck).isChecked = true
            (kutular.getChildAt(2) as BtCheck).isChecked = true
        } }
        // Each selected value is put in parentheses, joined by "," and quoted as a whole. Type 3
        // gives the zero-based positions "(1),(2)", while types 4 and 5 give the keys "(2),(3)".
        assertEquals(listOf("'(B),(C)'", "'(2-B),(3-C)'", "'(y),(z)'", "'(1),(2)'", "'(2),(3)'", "'(2),(3)'"), (0..5).map { liste(it).BtDataText() })
        // All the BtExItems entries are returned, whatever is checked.
        assertEquals("'(x),(y),(z)'", liste(1).BtAllExData())
        // With nothing checked the result is an empty string, not "''".
        assertEquals("", BtListBox(ekran).apply { setItems("A|B") }.BtDataText())
    }

    @Test
    fun etiketDokunmaKopyalamaVeBagliKontrol() {
        // BtDisplayType "2" treats the text as a phone number: a tap opens a menu to dial, send a
        // message or cancel.
        val telefon = ekle(BtLabel(ekran, nitelik(R.attr.BtDisplayType to "2")).apply { text = "05321112233" })
        telefon.performClick()
        assertEquals(listOf("Ara(05321112233)", "Mesaj Gönder(05321112233)", "Vazgeç"), menu())
        menuSec(0)
        val ara = shadowOf(ekran).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:05321112233", ara.action to ara.dataString)
        telefon.performClick()
        menuSec(1)
        assertEquals("sms:05321112233", shadowOf(ekran).nextStartedActivity.dataString)
        // BtDisplayType "1" treats the text as an e-mail address: a tap goes straight to a
        // chooser, and the mail intent carries the address in EXTRA_EMAIL.
        val eposta = ekle(BtLabel(ekran, nitelik(R.attr.BtDisplayType to "1")).apply { text = "ali@firma.com" })
        eposta.performClick()
        val posta = shadowOf(ekran).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("ali@firma.com"), posta.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        eposta.performLongClick()
        assertEquals(listOf("Kopyala", "Paylaş", "Vazgeç"), menu())
        menuSec(0)
        assertEquals("ali@firma.com", pano().primaryClip!!.getItemAt(0).text.toString())
        eposta.performLongClick()
        menuSec(1)
        assertEquals("ali@firma.com", shadowOf(ekran).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        val e = edit(0).apply { id = 21 }
        val etiket = BtLabel(ekran).apply { text = "Ünvan" }
        // The link is made before either view is attached. It works both ways: the edit takes the
        // label's text as btCaption and the label as its focusLabel, and the label turns red while
        // the edit has focus and black when the edit loses it.
        etiket.setFocusControl(e)
        ekle(e)
        ekle(etiket)
        assertEquals("Ünvan", e.btCaption)
        assertTrue(e.focusLabel === etiket)
        e.requestFocus()
        assertEquals(Color.RED, etiket.currentTextColor)
        e.clearFocus()
        assertEquals(Color.BLACK, etiket.currentTextColor)
        assertFalse(e.hasFocus())
    }
}
