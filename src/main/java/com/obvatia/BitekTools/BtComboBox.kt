/*
 * A drop-down built on Spinner whose items come from layout attributes, from a '|' separated
 * string given to setItems, or from a query that Open runs through BtQuery on a worker thread.
 * Each visible item in itemListe may have an entry in exItemListe at the same index, so the
 * selected position ties the two lists together. The stored data type code decides how BtDataText
 * and SQLText turn the selection into a value: the item text, that text passed with btChar to
 * XdenSonra or XeKadar, the matching extra item, or the position. init reads the attributes and
 * then calls Setup, which without the web-service flag sets the adapter and a long-press menu for
 * copying or sharing the selected text.
 */
package com.obvatia.BitekTools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast

import android.support.v7.app.AlertDialog

import com.obvatia.bitekmobil.BtDelimitter
import com.obvatia.bitekmobil.BtQuery
import com.obvatia.bitekmobil.R
import com.obvatia.bitekmobil.Trnk
import com.obvatia.bitekmobil.XdenSonra
import com.obvatia.bitekmobil.XeKadar

class BtComboBox : Spinner {

    /**
     * Codes kept in btTypeOfData as their Int value, which is also how the BtTypeOfData attribute
     * is read; each branch of BtDataText and SQLText compares against one of them.
     */
    enum class TypeOfData(val fieldType: Int) {
        tdAfterChar(0),
        tdAll(1),
        tdExItemData(2),
        tdItemIndex(3),
        tdPlusItemIndex(4),
        tdToChar(5)
    }

    /**
     * Calls super first, then sets the combo_dizayn background again on every dispatch of child
     * drawing.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        this.setBackgroundResource(R.drawable.combo_dizayn)
    }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }


    /**
     * Runs from every constructor, so attributes from XML or a style fill the fields before Setup
     * runs; attrs is null when the view is built in code. Each string attribute falls back to an
     * empty string, and BtExItems and BtItems are split on '|', so "a|b" adds two entries. An
     * exception at any step skips the remaining reads and Setup, while the finally block still
     * recycles the TypedArray.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val array = context.obtainStyledAttributes(
                attrs, R.styleable.BtComboBox, defStyle, 0)
        try {
            if (array.getString(R.styleable.BtComboBox_BtFieldName) != null) {
                btFieldName = array.getString(R.styleable.BtComboBox_BtFieldName)
            } else {
                btFieldName = ""
            }

            if (array.getString(R.styleable.BtComboBox_BtChar) != null) {
                btChar = array.getString(R.styleable.BtComboBox_BtChar)
            } else {
                btChar = ""
            }

            if (array.getString(R.styleable.BtComboBox_BtSQL) != null) {
                btSQL = array.getString(R.styleable.BtComboBox_BtSQL)
            } else {
                btSQL = ""
            }

            if (array.getString(R.styleable.BtComboBox_BtExItems) != null) {
                btExItems = array.getString(R.styleable.BtComboBox_BtExItems)
                for (s in BtDelimitter(btExItems, '|')) {
                    exItemListe.add(s)
                }
            } else {
                btExItems = ""
            }

            if (array.getString(R.styleable.BtComboBox_BtItems) != null) {
                btItems = array.getString(R.styleable.BtComboBox_BtItems)
                for (s in BtDelimitter(btItems, '|')) {
                    itemListe.add(s)
                }
            } else {
                btItems = ""
            }
            // Kept as the raw Int; a value outside 0..5 makes BtDataText and SQLText return an
            // empty string.
            btTypeOfData = array.getInteger(R.styleable.BtComboBox_BtTypeOfData, TypeOfData.tdAll.fieldType)

            btTag = array.getInteger(R.styleable.BtComboBox_BtTag, -1)

            btCancellIsNull = array.getBoolean(R.styleable.BtComboBox_BtCancellIsNull, false)

            btUseWebServis = array.getBoolean(R.styleable.BtComboBox_BtUseWebServis, false)


            // Called last because it reads btUseWebServis and itemListe, which are set above.
            Setup()

        } catch (e: Exception) {

        } finally {
            array.recycle()
        }
    }

    /**
     * Chooses between two paths on btUseWebServis: with it, a background query runs; without it,
     * the adapter is built from itemListe (only when that list is not empty) and the long-press
     * menu is attached. The web-service path attaches no long-press listener.
     */
    private fun Setup() {
        if (btUseWebServis) {
            // The wait loop below sleeps, so the query runs on its own thread instead of the UI
            // thread.
            Thread(Runnable {
                val bt = BtQuery(context = context)
                bt.Text = btSQL
                bt.btUseWebServis = true
                bt.Open()
                // wait until the web service has answered
                while (true) {
                    if (bt.serviceCheck) {
                        break
                    }
                    // Polls every 50 ms with no time limit, so the thread keeps looping until
                    // serviceCheck becomes true.
                    Thread.sleep(50)
                }
                if (bt.Found()) {
                    bt.getFieldByIndex(0)
                }

            }).start()
        } else {

            if (itemListe.size > 0) {
                setAdapter(ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, itemListe))
            }

            setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    // The menu opens only when the selected item has text, and the listener
                    // returns true either way, so the long press is always consumed.
                    if (selectedItem.toString().length > 0) {
                        // Index 0 copies and index 1 shares; index 2 matches neither branch, so
                        // picking it only closes the list dialog.
                        val items = arrayOf<CharSequence>("Kopyala", "Paylaş", "Vazgeç")
                        val builder = AlertDialog.Builder(getContext())
                        builder.setTitle(selectedItem.toString())
                        builder.setItems(items, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, item: Int) {
                                if (item == 0) {
                                    try {

                                        val clipboard = getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        // The selected text is used as both the clip label and its
                                        // content.
                                        val clip = ClipData.newPlainText(selectedItem.toString(), selectedItem.toString())
                                        clipboard.setPrimaryClip(clip)

                                        Toast.makeText(getContext(), selectedItem.toString() + " Kopyalandı", Toast.LENGTH_LONG).show()
                                    } catch (ex: Exception) {
                                    }
                                } else if (item == 1) {
                                    val shareIntent = Intent(Intent.ACTION_SEND)
                                    shareIntent.type = "text/plain"
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, selectedItem.toString())
                                    // The chooser lets the user pick the target app, and it is
                                    // started from the view's own context.
                                    getContext().startActivity(Intent.createChooser(shareIntent, "Paylaş"))
                                }
                            }
                        })
                        builder.create().apply {
                            // Requested before show, since window features must be set before the
                            // dialog content is created; the dialog is then placed at the bottom
                            // center.
                            requestWindowFeature(Window.FEATURE_NO_TITLE)
                            window!!.attributes.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                            show()
                        }
                    }
                    return true
                }
            })

        }
    }

    /**
     * Does nothing unless btUseWebServis is true. Otherwise it runs btSQL on a worker thread,
     * waits for serviceCheck, and builds one '|' separated item string from all records.
     */
    fun Open() {
        if (btUseWebServis) {
            Thread(Runnable {
                val bt = BtQuery(context = context)
                bt.Text = btSQL
                bt.btUseWebServis = true
                bt.Open()
                // wait until the web service has answered
                while (true) {
                    if (bt.serviceCheck) {
                        break
                    }
                    Thread.sleep(50)
                }
                if (bt.Found()) {

                    // With one column each record becomes one item, e.g. records A and B give
                    // "A|B". With more columns only the first two are read and joined by "=", e.g.
                    // (1,X) and (2,Y) give "1=X|2=Y". With zero records the range 1..0 is empty,
                    // so setItems gets an empty string.
                    if (bt.getFieldCount() == 1) {
                        val kayitSayisi = bt.RecordCount()
                        var sonuc: String = ""
                        for (i in 1..kayitSayisi) {
                            if (sonuc.length > 0) {
                                sonuc += "|"
                            }
                            sonuc += bt.getFieldByIndex(0)
                            bt.Next()
                        }
                        // Both cases switch to tdToChar with "=", so BtDataText reads each item
                        // through XeKadar with "=". The items are set on the UI thread.
                        btTypeOfData = TypeOfData.tdToChar.fieldType
                        btChar = "="
                        post { setItems(sonuc) }
                    } else {

                        val kayitSayisi = bt.RecordCount()
                        var sonuc: String = ""

                        for (i in 1..kayitSayisi) {
                            if (sonuc.length > 0) {
                                sonuc += "|"
                            }
                            sonuc += bt.getFieldByIndex(0) + "=" + bt.getFieldByIndex(1)

                            bt.Next()
                        }

                        btTypeOfData = TypeOfData.tdToChar.fieldType
                        btChar = "="
                        post { setItems(sonuc) }
                    }


                }

            }).start()
        }
    }

    /**
     * Returns the selection in the form chosen by btTypeOfData. With the third item selected
     * (position 2), tdItemIndex gives "2" and tdPlusItemIndex gives "3"; tdAfterChar and tdToChar
     * pass the item text and btChar to XdenSonra and XeKadar.
     */
    fun BtDataText(): String {
        val retVal: String
        if (this.btTypeOfData == TypeOfData.tdAfterChar.fieldType) {
            retVal = XdenSonra(this.selectedItem.toString(), this.btChar)
        } else if (this.btTypeOfData == TypeOfData.tdAll.fieldType) {
            retVal = this.selectedItem.toString()
        } else if (this.btTypeOfData == TypeOfData.tdExItemData.fieldType) {
            // Needs exItemListe to have an entry at the selected position; otherwise the list
            // access throws.
            return this.exItemListe[this.selectedItemPosition]
        } else if (this.btTypeOfData == TypeOfData.tdItemIndex.fieldType) {
            retVal = this.selectedItemPosition.toString()
        } else if (this.btTypeOfData == TypeOfData.tdPlusItemIndex.fieldType) {
            retVal = (this.selectedItemPosition + 1).toString()
        } else if (this.btTypeOfData == TypeOfData.tdToChar.fieldType) {
            retVal = XeKadar(this.selectedItem.toString(), this.btChar)
        } else {
            retVal = ""
        }
        return retVal
    }


    /**
     * Unlike the tdExItemData branch, this returns an empty string when exItemListe is empty; a
     * non-empty list must still reach the selected position.
     */
    fun BtExDataText(): String {
        if (this.exItemListe.size > 0) {
            return this.exItemListe[this.selectedItemPosition]
        }

        return ""
    }

    /**
     * Replaces only the extra list and leaves the adapter alone; its entries must line up by index
     * with itemListe, because lookups use the spinner's position.
     */
    fun setExItems(str: String) {
        this.exItemListe.clear()
        this.btExItems = str
        for (s in BtDelimitter(btExItems, '|')) {
            this.exItemListe.add(s)
        }
    }

    /**
     * Always installs a new adapter, even for an empty string, so it has to run on the UI thread;
     * Open reaches it through post.
     */
    fun setItems(items: String) {
        this.itemListe.clear()
        this.btItems = items
        for (s in BtDelimitter(btItems, '|')) {
            this.itemListe.add(s)
        }
        setAdapter(ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, itemListe))
    }

    /**
     * Uses the same branch order as BtDataText but passes each result through Trnk; unknown codes
     * return an empty string without calling Trnk.
     */
    fun SQLText(): String {
        if (this.btTypeOfData == TypeOfData.tdAfterChar.fieldType) {
            return Trnk(XdenSonra(this.selectedItem.toString(), this.btChar))
        } else if (this.btTypeOfData == TypeOfData.tdAll.fieldType) {
            return Trnk(this.selectedItem.toString())
        } else if (this.btTypeOfData == TypeOfData.tdExItemData.fieldType) {
            return Trnk(this.exItemListe[this.selectedItemPosition])
        } else if (this.btTypeOfData == TypeOfData.tdItemIndex.fieldType) {
            return Trnk(this.selectedItemPosition.toString())
        } else if (this.btTypeOfData == TypeOfData.tdPlusItemIndex.fieldType) {
            return Trnk((this.selectedItemPosition + 1).toString())
        } else if (this.btTypeOfData == TypeOfData.tdToChar.fieldType) {
            return Trnk(XeKadar(this.selectedItem.toString(), this.btChar))
        } else {
            return ""
        }
    }

    /**
     * Lets callers set the mode through the enum while the field keeps only the Int.
     */
    fun setBtTypeOfData(type: TypeOfData) {
        this.btTypeOfData = type.fieldType
    }

    /**
     * Selects the first entry equal to str, and the current selection stays if nothing matches.
     * With exItem true, the index found in exItemListe is applied to the spinner, which relies on
     * both lists sharing positions.
     */
    fun SetSelection(str: String, exItem: Boolean = false) {
        if (exItem) {
            if (this.exItemListe.size > 0) {
                for (i in 0..(this.exItemListe.size - 1)) {
                    if (str == this.exItemListe[i]) {
                        // This is the platform setSelection(Int), which differs from this method
                        // only by case and parameter type.
                        setSelection(i)
                        return
                    }
                }
            }
        } else {
            if (itemListe.size > 0) {
                for (i in 0..(this.itemListe.size - 1)) {
                    if (this.itemListe[i] == str) {
                        setSelection(i)
                        return
                    }
                }
            }
        }
    }

    /**
     * Backs the adapter; setItems clears and refills it.
     */
    private val itemListe = ArrayList<String>()
    private var btItems: String = ""

    /**
     * Read at the selected position by BtDataText, BtExDataText, SQLText and SetSelection.
     */
    private val exItemListe = ArrayList<String>()
    private var btExItems: String = ""
    private var btTypeOfData: Int = TypeOfData.tdAll.fieldType
    var btSQL: String = ""
    /**
     * Passed to XdenSonra and XeKadar along with the item text; Open sets it to "=".
     */
    var btChar: String = ""
    var btFieldName: String = ""
    var btCaption: String = ""
    /**
     * Defaults to -1, which is also the value used when the BtTag attribute is missing.
     */
    var btTag: Int = -1
    var focusLabel: BtLabel? = null
    var btCancellIsNull: Boolean = false
    var btUseWebServis: Boolean = false
}
