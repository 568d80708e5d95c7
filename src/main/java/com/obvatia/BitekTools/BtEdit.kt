/*
 * Customises EditText so that one integer field type, read from XML attributes or changed through
 * the setters, decides the keyboard, input filters, default alignment and focus behaviour. Text
 * can be read back in a storage form with BtDataText or an SQL form with SQLText. Every
 * constructor runs init, which reads the BtEdit attributes and then Setup, and setBtTypeOfField,
 * setAligntment and setBtKontrolEdit rerun Setup after changing their field. Date fields open a
 * confirmation dialog on focus and take the picked value from the saved string "Tarih", optionally
 * checking it against a linked control BtEdit that onAttachedToWindow looks up by id. Focus
 * changes swap the background drawable and recolour an optional label, and a long press offers
 * copy, share, clear or paste.
 */
package com.obvatia.BitekTools

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Toast
import com.obvatia.bitekmobil.BtDelimitter
import com.obvatia.bitekmobil.BtFloatToStrOnd
import com.obvatia.bitekmobil.DpToPx
import com.obvatia.bitekmobil.KarakterDegistir
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import com.obvatia.bitekmobil.StringArama
import com.obvatia.bitekmobil.TekKarakterCikar
import com.obvatia.bitekmobil.Trnk
import com.obvatia.bitekmobil.VeriKaydetString
import java.text.SimpleDateFormat

class BtEdit : android.widget.EditText {
    var btTypeOfField = FieldType.taString.fieldType         // 0 String 1 Float 2 Date 3 Time 4 ShortTime 5 MultiLine
    /**
     * Only the Phone, Query and EMail values change what Setup does; Data, Title and WebSite all
     * get plain text input. It is private with no setter, so it can only come from the
     * BtReportType attribute.
     */
    private var btReportType = ReportType.rftTitle.fieldType
    /**
     * After init, -1 means no Alignment attribute was given, and Setup then picks an alignment
     * from the field type.
     */
    private var hizalama = Alignment.taLeftJustify.fieldType                       //  0 Ortalanmış 1 Sola Hizalanmış 2 Sağa Hizalanmıs
    private var btDecimalType = DecimalType.dtMiktar.fieldType  // 0 Miktar 1 Fiyat
    /**
     * Recoloured red while this field has focus and black otherwise; when null, no label is
     * touched.
     */
    var focusLabel: BtLabel? = null
    var btCancellIsNull = false
    /**
     * Id of the control BtEdit; -1 means there is none, and the date dialog then applies the
     * picked date without comparing.
     */
    private var btKontrolEditRef = -1
    /**
     * Filled by onAttachedToWindow or setBtKontrolEdit; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var btKontrolEdit: BtEdit
    /**
     * Picks which side of the date comparison is enforced: false keeps the control from being
     * earlier than this field, true keeps it from being later.
     */
    var btKontrolBuyukMu = false
    var btFieldName = ""
    var btCaption = ""
    var btTag = -1
    var sonText = ""

    /**
     * When false, the date dialog's negative button is İptal and leaves the text alone; when true,
     * it is Temizle and clears the text.
     */
    var btSilinebilir = true

    enum class Alignment (val fieldType: Int) {
        taCenter(0),
        taLeftJustify(1),
        taRightJustify(2)
    }

    private enum class ReportType (val fieldType: Int) {
        rftData(0),
        rftEMail(1),
        rftPhone(2),
        rftQuery(3),
        rftTitle(4),
        rftWebSite(5)
    }

    enum class FieldType (val fieldType: Int) {
        taString(0),
        taFloat(1),
        taDate(2),
        taTime(3),
        taShortTime(4),
        taMultiLine(5)
    }

    enum class DecimalType (val fieldType: Int) {
        dtMiktar(0),
        dtFiyat(1)
    }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    /**
     * Property initializers have already run, so each attribute falls back to the same default as
     * its field, except Alignment, whose -1 marks it as unset.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        setBackgroundResource(R.drawable.btedit_dizayn)

        // Load attributes
        val array = context.obtainStyledAttributes(
                attrs, R.styleable.BtEdit, defStyle, 0)

        // Any exception while reading attributes skips the remaining reads and Setup, which leaves
        // the field defaults and no listeners. The finally block still recycles the TypedArray,
        // which must not be used after that.
        try {


            btTypeOfField = array.getInteger(R.styleable.BtEdit_BtTypeOfField, FieldType.taString.fieldType)
            btReportType = array.getInteger(R.styleable.BtEdit_BtReportType, ReportType.rftTitle.fieldType)
            btKontrolEditRef = array.getResourceId(
                    R.styleable.BtEdit_BtKontrolEdit, -1)
            btKontrolBuyukMu = array.getBoolean(R.styleable.BtEdit_BtKontrolBuyukMu, false)
            hizalama = array.getInteger(R.styleable.BtEdit_Alignment, -1)
            btTag = array.getInteger(R.styleable.BtEdit_BtTag, -1)
            btCancellIsNull = array.getBoolean(R.styleable.BtEdit_BtCancellIsNull, false)
            btDecimalType = array.getInteger(R.styleable.BtEdit_BtDecimalType, DecimalType.dtMiktar.fieldType)
            btSilinebilir = array.getBoolean(R.styleable.BtEdit_BtSilinebilir, true)

            btCaption = if (array.getString(R.styleable.BtEdit_BtCaption) != null) {
                array.getString(R.styleable.BtEdit_BtCaption)
            } else {
                ""
            }

            btFieldName = if (array.getString(R.styleable.BtEdit_BtFieldName) != null) {
                array.getString(R.styleable.BtEdit_BtFieldName)
            } else {
                ""
            }

            // Runs only after every attribute is read, because its branches depend on field type,
            // report type, decimal type and alignment together.
            Setup()
        } catch (e: Exception) {

        } finally {
            array.recycle()
        }
    }


    //-----------------------------------------------------------------------------------------------------------
    private fun Setup() {
        // A focus listener belongs to the type that set it; the new type sets its own below.
        setOnFocusChangeListener(null)
        if (btTypeOfField == FieldType.taString.fieldType) {

            // Phone and Query both get a digit keyboard, but only Phone is limited to 11
            // characters. Query ends up with an empty filter list, which also drops any filter set
            // earlier.
            if (btReportType == ReportType.rftPhone.fieldType||btReportType == ReportType.rftQuery.fieldType) {
                val FilterArray = arrayOfNulls<InputFilter>(1)
                if (btReportType == ReportType.rftPhone.fieldType) {
                    FilterArray[0] = InputFilter.LengthFilter(11)
                }
                // Empty slots would be called as filters and fail on every edit
                this.filters = FilterArray.filterNotNull().toTypedArray()
                inputType = InputType.TYPE_CLASS_NUMBER
            } else if (btReportType == ReportType.rftEMail.fieldType) {
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            } else {
                inputType = InputType.TYPE_CLASS_TEXT
            }

        } else if (btTypeOfField == FieldType.taFloat.fieldType) {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            // Only price fields get this listener; quantity fields keep none, because Setup
            // cleared the previous listener first.
            if (btDecimalType == DecimalType.dtFiyat.fieldType) {   // Fiyat ise
                setOnFocusChangeListener (object   : View.OnFocusChangeListener{
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        if(hasFocus)
                        {
                            // Fills an empty price field with 0,00 on focus. BtDataText reads 0,00
                            // back as an empty string, so an untouched field still counts as
                            // empty.
                            if(text.toString().length==0){
                                setText("0,00")
                            }
                        }
                    }
                })
            }


            addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }

                override fun afterTextChanged(s: Editable?) {
                    if (btDecimalType == DecimalType.dtFiyat.fieldType) {
                    }


                }
            })
        } else if (btTypeOfField == FieldType.taDate.fieldType) {

            // Date

            inputType = InputType.TYPE_NULL
            // With TYPE_NULL no soft keyboard opens; instead, every focus gain opens this dialog.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // Clears the saved "Tarih" value before the dialog shows; Onayla reads
                    // whatever is saved under that key when the user confirms.
                    VeriKaydetString("", "Tarih", context)
                    val alert = AlertDialog.Builder(context)
                    // Neither Back nor an outside tap can dismiss the dialog, so one of its two
                    // buttons always ends it.
                    alert.setCancelable(false)

                    // The cast requires the view to be created with an Activity context; any other
                    // context throws ClassCastException here.
                    val inflater = (context as Activity).layoutInflater
                    val customView = inflater.inflate(R.layout.tarih_secim, null)


                    if(!btSilinebilir)
                    {
                        alert.setNegativeButton("İptal") { dialog, which -> }
                    }else{
                        alert.setNegativeButton("Temizle") { dialog, which ->
                            this@BtEdit.setText("")
                        }
                    }

                    alert.setPositiveButton("Onayla") { dialog, which ->

                        if (btKontrolEditRef != -1) {
                            // An empty control takes the picked date too, so the pair starts out
                            // equal.
                            if (btKontrolEdit.text.toString().length > 0) {

                                // A value that the dd/MM/yyyy pattern cannot parse, on either
                                // side, throws into the empty catch and leaves both fields
                                // unchanged.
                                try {
                                    val format = SimpleDateFormat("dd/MM/yyyy")
                                    val OncekiTarih = format.parse(KayitliVeriString("Tarih", context))
                                    val SonrakiTarih = format.parse(btKontrolEdit.text.toString())

                                    if (!btKontrolBuyukMu) { // Control Edit küçük olamaz
                                        // Example: picking 25/03/2020 while the control holds
                                        // 20/03/2020 writes 25/03/2020 into both fields, so the
                                        // control is never left earlier than this field.
                                        if (OncekiTarih.time > SonrakiTarih.time) {
                                            this@BtEdit.setText(KayitliVeriString("Tarih", context))
                                            btKontrolEdit.setText(KayitliVeriString("Tarih", context))
                                            return@setPositiveButton
                                        }

                                    }

                                    // The control may not be later than this field. Example:
                                    // picking 10/03/2020 while the control holds 20/03/2020 copies
                                    // 20/03/2020 into this field instead.
                                    if (btKontrolBuyukMu) {  // Control Edit büyük olamaz
                                        if (OncekiTarih.time < SonrakiTarih.time) {
                                            this@BtEdit.setText(btKontrolEdit.text)
                                            return@setPositiveButton
                                        }


                                    }
                                    // Reached when the dates are in the allowed order; only this
                                    // field takes the picked date, and the control keeps its own.
                                    this@BtEdit.setText(KayitliVeriString("Tarih", context))
                                } catch (e: Exception) {

                                }


                            } else {
                                this@BtEdit.setText(KayitliVeriString("Tarih", context))
                                btKontrolEdit.setText(KayitliVeriString("Tarih", context))
                            }
                        } else {
                            this@BtEdit.setText(KayitliVeriString("Tarih", context))

                        }
                    }

                    alert.setView(customView)

                    alert.show()
                }

            }
        } else if (btTypeOfField == FieldType.taTime.fieldType) {
            // No keyboard and no dialog are set up for this type, and setString ignores it, so the
            // text changes only through setText or the long-press menu.
            inputType = InputType.TYPE_NULL
        } else if (btTypeOfField == FieldType.taShortTime.fieldType) {
            inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
        } else if (btTypeOfField == FieldType.taMultiLine.fieldType) {
            // Text starts at the top. An explicit alignment replaces this gravity later in Setup,
            // while an unset -1 keeps it, because multiline has no default alignment.
            gravity = Gravity.TOP
            isSingleLine = false
            // Tells the keyboard not to show an action on Enter, so Enter inserts a line break.
            imeOptions =EditorInfo.IME_FLAG_NO_ENTER_ACTION
        }

        // Defaults: Float is right-aligned; String, Date, Time and ShortTime are left-aligned.
        if (hizalama == -1) {
            if (btTypeOfField == FieldType.taString.fieldType) {
                hizalama = Alignment.taLeftJustify.fieldType
            } else if (btTypeOfField == FieldType.taFloat.fieldType) {
                hizalama = Alignment.taRightJustify.fieldType
            } else if (btTypeOfField == FieldType.taDate.fieldType) {
                hizalama = Alignment.taLeftJustify.fieldType
            } else if (btTypeOfField == FieldType.taShortTime.fieldType) {
                hizalama = Alignment.taLeftJustify.fieldType
            } else if (btTypeOfField == FieldType.taTime.fieldType) {
                hizalama = Alignment.taLeftJustify.fieldType
            }
        }

        // Values outside 0..2, such as the -1 left for multiline, set no gravity.
        if (hizalama == Alignment.taCenter.fieldType) {
            gravity = Gravity.CENTER
        } else if (hizalama == Alignment.taLeftJustify.fieldType) {
            gravity = Gravity.LEFT
        } else if (hizalama == Alignment.taRightJustify.fieldType) {
            gravity = Gravity.RIGHT
        }

        // Set on every Setup call and replaces the previous long-click listener, so rerunning
        // Setup leaves exactly one.
        this.setOnLongClickListener(object : View.OnLongClickListener {

            override fun onLongClick(v: View?): Boolean {

                // With text, the menu offers copy, share, clear or cancel; without text, it offers
                // to paste the clipboard's first item.
                if (text.length > 0) {

                    val items = arrayOf<CharSequence>("Kopyala", "Paylaş", "Temizle", "Vazgeç")
                    val builder = AlertDialog.Builder(context)
                    builder.setTitle(text)
                    // The item index matches the items array; index 3 (Vazgeç) has no branch, so
                    // choosing it only closes the dialog.
                    builder.setItems(items) { dialog, item ->
                        when (item) {
                            0 -> {
                                try {
                                    val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    // The text itself serves as the clip label as well as its
                                    // content.
                                    val clip = ClipData.newPlainText(text, text)
                                    manager.setPrimaryClip(clip)
                                    Toast.makeText(context,text.toString() + " Kopyalandı",Toast.LENGTH_LONG).show()
                                } catch (e: Exception) {
                                }
                            }
                            1-> {
                                val shareIntent = Intent(Intent.ACTION_SEND)
                                shareIntent.type = "text/plain"
                                shareIntent.putExtra(Intent.EXTRA_TEXT, this@BtEdit.text.toString())
                                context.startActivity(Intent.createChooser(shareIntent, "Paylaş"))

                            }

                            2-> {
                                setText("")
                            }
                        }
                    }
                    val alert = builder.create()

                    // Called before show, because window features must be requested before the
                    // dialog's content is set; the window is then pinned to the bottom centre of
                    // the screen.
                    alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val wmlp = alert.window!!.attributes

                    wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    alert.show()

                } else {

                    // Yapıştır

                    var data :String = ""
                    try {
                        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                        // A missing clip or any failure while reading it is caught and leaves data
                        // empty, so no paste dialog appears.
                        val item = manager.primaryClip.getItemAt(0)

                        data = item.text.toString()

                    } catch (ex: Exception) {

                    }

                    if (data.length>0) {
                        val items = arrayOf<CharSequence>("Yapıştır", "Vazgeç")
                        val builder = AlertDialog.Builder(context)
                        builder.setTitle(data)
                        builder.setItems(items) { dialog, item ->
                            when (item) {
                                // Pastes the clipboard text captured when the dialog was built,
                                // not whatever the clipboard holds at the time of the click.
                                0 -> setText(data)

                            }
                        }
                        val alert = builder.create()

                        alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        val wmlp = alert.window!!.attributes

                        wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        alert.show()
                    }

                }

                // Returning true consumes the long press, so the platform's own selection or paste
                // menu does not open.
                return true
            }
        })



    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (btKontrolEditRef != -1) {

            // findViewById on the parent searches only that parent's subtree, so the control must
            // sit inside the same parent as this field.
            btKontrolEdit = (parent as View).findViewById(btKontrolEditRef)

        }

        // Runs on every attach and overwrites any padding from XML with 4 dp on the left and right
        // and none at the top and bottom.
        setPadding(DpToPx(4f, context), 0, DpToPx(4f, context), 0)
    }

    /**
     * Focused: red label and the btedit_dizayn2 background. Unfocused: black label and the
     * btedit_dizayn background that init also sets.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (focused) {

            if (focusLabel != null) {
                focusLabel!!.setTextColor(Color.RED)
            }

            setBackgroundResource(R.drawable.btedit_dizayn2)

        } else {

            if (focusLabel != null) {
                focusLabel!!.setTextColor(Color.BLACK)

            }

            setBackgroundResource(R.drawable.btedit_dizayn)

        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    /**
     * Applies the unfocused look without changing actual focus, so the view can look unfocused
     * while it still holds focus.
     */
    fun UnFocusActivities() {
        if (focusLabel != null) {
            focusLabel!!.setTextColor(Color.BLACK)

        }

        setBackgroundResource(R.drawable.btedit_dizayn)
    }

    /**
     * Takes the storage form and shows it in display form, the reverse of BtDataText for dates:
     * "03.05.2020" shows as "05/03/2020". Non-empty text for Time, ShortTime and MultiLine is
     * ignored, and the current text stays.
     */
    fun setString(str:String){
        if(str.length==0){
            setText("")
            return
        }

        if (btTypeOfField == FieldType.taTime.fieldType||btTypeOfField == FieldType.taShortTime.fieldType)
        {

        }
        else if (btTypeOfField == FieldType.taDate.fieldType)
        {

            val dizi = BtDelimitter(str,'.')
            this.setText(dizi[1] + "/" + dizi[0] + "/" + dizi[2])

        }
        else if (btTypeOfField == FieldType.taFloat.fieldType)
        {
            this.setText(BtFloatToStrOnd(str))

        }
        else if (btTypeOfField == FieldType.taString.fieldType)
        {

            this.setText(str)

        }
    }
    //-----------------------------------------------------------------------------------------------------------

    fun BtDataText(): String {

        var Data = ""

        // Empty text returns "" for every type. Otherwise, dates get their first two parts swapped
        // and joined with '.', numbers are turned into a '.'-decimal form, and every other type
        // returns the raw text.
        if (this.text.toString().length != 0) {
            if (btTypeOfField == FieldType.taDate.fieldType) {      // Tarih


                val Dizi = BtDelimitter(this.text.toString(), '/')
                Data = Dizi[1] + "." + Dizi[0] + "." + Dizi[2]

            } else if (btTypeOfField == FieldType.taFloat.fieldType) {   // Sayı
                if (btDecimalType == DecimalType.dtFiyat.fieldType) {   // Fiyat ise

                    // In the price branch, Temp drops '.' before the comma checks below.
                    val Temp = TekKarakterCikar(this.text.toString(), '.')

                    if (StringArama(Temp, ",")) {
                        // A bare fraction gets a leading zero: ",5" becomes "0.5".
                        if (BtDelimitter(Temp, ',')[0] == "" && BtDelimitter(
                                        Temp,
                                        ','
                                )[1] != ""
                        ) {
                            Data = "0." + BtDelimitter(Temp, ',')[1]
                        } else if (BtDelimitter(
                                        this.text.toString(),
                                        ','
                                )[1] == "" && BtDelimitter(this.text.toString(), ',')[0] != ""
                        ) {
                            // A trailing comma gets two zeros: "12," becomes "12.00". The test
                            // above splits the raw text, not Temp.
                            Data = BtDelimitter(Temp, ',')[0] + ".00"
                        } else {
                            // A lone "," leaves Data empty.
                            if (Temp != ",") {
                                // When both sides are zero, as in "0,00" or "0,0", an empty string
                                // is returned. A side that is not a plain integer makes parseInt
                                // throw NumberFormatException out of this method.
                                if (Integer.parseInt(BtDelimitter(Temp, ',')[0]) == 0 && Integer.parseInt(
                                                BtDelimitter(Temp, ',')[1]
                                        ) == 0
                                ) {
                                    return Data
                                } else {
                                    Data = KarakterDegistir(TekKarakterCikar(Temp, '.'), ',', '.')
                                }
                            }

                        }
                    } else {
                        Data = KarakterDegistir(TekKarakterCikar(Temp, '.'), ',', '.')
                    }
                } else {
                    // Quantity fields skip the price special cases and only get the separator
                    // conversion, so "0,00" comes back converted rather than empty.
                    Data = KarakterDegistir(TekKarakterCikar(this.text.toString(), '.'), ',', '.')
                }


            } else {
                Data = this.text.toString()
            }
        }

        return Data
    }
    //-----------------------------------------------------------------------------------------------------------

    fun SQLText(): String {
        // Empty text returns the two-quote literal for every type, numbers included. String, Time
        // and ShortTime go through Trnk, and dates are swapped as in BtDataText before Trnk.
        // Floats skip the price special cases, so "0,00" is not turned into empty, and MultiLine
        // falls to the last branch and returns the raw text without Trnk.
        if (this.text.toString().length == 0) {
            return "''"
        }

        return if (btTypeOfField == FieldType.taString.fieldType || btTypeOfField == FieldType.taTime.fieldType || btTypeOfField == FieldType.taShortTime.fieldType) {
            TrnkText()
        } else if (btTypeOfField == FieldType.taDate.fieldType) {
            val Dizi = BtDelimitter(this.text.toString(), '/')
            Trnk(Dizi[1] + "." + Dizi[0] + "." + Dizi[2])
        } else if (btTypeOfField == FieldType.taFloat.fieldType) {
            // SQL takes the number with a '.' decimal and no thousands separator: "1.234,50" gives 1234.50
            KarakterDegistir(TekKarakterCikar(this.text.toString(), '.'), ',', '.')
        } else {
            this.text.toString()
        }
    }
    //-----------------------------------------------------------------------------------------------------------

    fun TrnkText(): String =
            Trnk(this.text.toString())

    /**
     * Reruns Setup so the keyboard, listeners and default alignment follow the new type. An
     * alignment already chosen stays, because Setup only fills it when it is -1: a String field
     * already defaulted to left stays left when switched to Float.
     */
    fun setBtTypeOfField(fieldType: FieldType) {
        this.btTypeOfField = fieldType.fieldType
        Setup()
    }

    /**
     * Setup reruns all of the type setup as well, not only the gravity.
     */
    fun setAligntment(alignment:Alignment){
        hizalama = alignment.fieldType
        Setup()
    }
    /**
     * Only stores the value; the price focus listener is added or removed the next time Setup
     * runs, for example through setBtTypeOfField.
     */
    fun setBtDecimalType(decimalType: DecimalType) {
        this.btDecimalType = decimalType.fieldType
    }

    /**
     * Links the control in code instead of through the BtKontrolEdit attribute. buyukMu defaults
     * to false, so the control may not be earlier than this field.
     */
    fun setBtKontrolEdit(view: BtEdit,buyukMu:Boolean=false) {
        this.btKontrolEdit = view
        // A view without an id has View.NO_ID, which is -1, so the date dialog then skips the
        // control entirely. onAttachedToWindow later looks the control up again by this id.
        this.btKontrolEditRef = view.id
        btKontrolBuyukMu = buyukMu
        Setup()
    }

    fun getKontrolEdit(): BtEdit {
        return btKontrolEdit
    }

}
