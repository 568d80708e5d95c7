/*
 * Shows a list of check boxes built from '|'-delimited item text and turns the checked ones into a
 * quoted, separator-joined string for the caller. Layout attributes fill the design fields in
 * init. onFinishInflate then splits btItems and btExItems with BtDelimitter and rebuilds
 * llBtListBox with one BtCheck per item, keeping btCheckList in the same order as itemListe.
 * exItemListe runs parallel to those positions, so the index of a check box picks the matching
 * extra value in BtDataText and BtAllExData. setItems and setExItems rerun that rebuild, which
 * discards any ticks already made.
 */
package com.obvatia.BitekTools

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.obvatia.bitekmobil.BtDelimitter
import com.obvatia.bitekmobil.XdenSonra
import com.obvatia.bitekmobil.XeKadar
import com.obvatia.bitekmobil.R

class BtListBox : LinearLayout {
    private lateinit var llBtListBox: LinearLayout
    /**
     * Display texts in the order their check boxes are added; cleared and refilled on every
     * rebuild.
     */
    private val itemListe = ArrayList<String>()
    /**
     * Extra values matched to item positions by index. BtDataText with tdExItemData and
     * BtAllExData read it and expect an entry for each check box index they reach.
     */
    private val exItemListe = ArrayList<String>()

    //Arayüz Bileşenleri
    private val btCheckList = arrayListOf<BtCheck>()

    var btCancellIsNull: Boolean = false

    //Tasarım
    private var btTypeOfData: Int = BtComboBox.TypeOfData.tdAll.fieldType
    var btFieldName: String = ""
    private var btItems: String = ""
    private var btExItems: String = ""
    var btSeperator: String = ""
    var btChar: String = ""
    var btTag: Int = -1
    var btInParantez: Boolean = false
    var btCaption: String = ""
    var focusLabel: BtLabel? = null

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    private fun Setup() {
    }

    /**
     * Storing the text alone changes nothing on screen; calling onFinishInflate rebuilds both
     * lists and all check boxes, so existing check states are lost.
     */
    fun setExItems(str: String) {
        btExItems = str
        onFinishInflate()
    }

    fun setItems(items: String) {
        btItems = items
        onFinishInflate()
    }

    /**
     * Only the stored code changes; the new type applies on the next BtDataText call.
     */
    fun setBtTypeOfData(type: BtComboBox.TypeOfData) {
        btTypeOfData = type.fieldType
        Setup()
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflating first makes llBtListBox available when onFinishInflate looks it up.
        View.inflate(context, R.layout.btlistbox, this)
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.BtListBox, defStyleAttr, 0
        )
        try {

            btFieldName = if (a.getString(R.styleable.BtListBox_BtFieldName) != null)
                a.getString(R.styleable.BtListBox_BtFieldName)!! else ""

            btItems = if (a.getString(R.styleable.BtListBox_BtItems) != null)
                a.getString(R.styleable.BtListBox_BtItems)!! else ""

            // onFinishInflate clears the pieces added here and re-splits btExItems, so exItemListe
            // does not end up holding them twice.
            btExItems = if (a.getString(R.styleable.BtListBox_BtExItems) != null){
                for (item:String in BtDelimitter(a.getString(R.styleable.BtListBox_BtExItems)!!,'|')){
                    exItemListe.add(item)
                }
                a.getString(R.styleable.BtListBox_BtExItems)!!

            } else ""

            btChar = if (a.getString(R.styleable.BtListBox_BtChar) != null)
                a.getString(R.styleable.BtListBox_BtChar)!! else ""

            btSeperator = if (a.getString(R.styleable.BtListBox_BtSeperator) != null)
                a.getString(R.styleable.BtListBox_BtSeperator)!! else ""

            // A missing attribute falls back to tdAll, which returns each checked caption
            // unchanged.
            btTypeOfData = a.getInteger(R.styleable.BtListBox_BtTypeOfData, BtComboBox.TypeOfData.tdAll.fieldType)

            btTag = a.getInteger(R.styleable.BtListBox_BtTag, -1)

            btCancellIsNull = a.getBoolean(R.styleable.BtListBox_BtCancellIsNull, false)

            btInParantez = a.getBoolean(R.styleable.BtListBox_BtInParantez, false)

            Setup()

        } catch (ex: Exception) {
            System.out.println("HATA")
        } finally {
            // release the TypedArray so that it can be reused.

            a.recycle()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Clearing first makes repeated calls from setItems and setExItems replace the lists
        // instead of appending to them.
        itemListe.clear()
        exItemListe.clear()
        btCheckList.clear()
        if (btItems.length > 0) {
            for (item in BtDelimitter(btItems, '|')) {
                itemListe.add(item)
            }
        }
        if(btExItems.length>0){
            for (item in BtDelimitter(btExItems,'|')){
                exItemListe.add(item)
            }
        }

        llBtListBox = findViewById(R.id.llBtListBox)
        // Old check boxes are removed so the view holds exactly one BtCheck per current item.
        if (llBtListBox.childCount > 0)
            llBtListBox.removeAllViews()
        if (itemListe.size > 0) {
            for (item in itemListe) {
                val CB = BtCheck(context)
                // Both captions get the item text, and BtDataText reads btCaptionChecked as the
                // box's value.
                CB.btCaptionUnChecked = item
                CB.btCaptionChecked = item
                llBtListBox.addView(CB)
                btCheckList.add(CB)
            }
        }
    }


    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        this.setBackgroundResource(R.drawable.btlistbox_dizayn)
    }


    /**
     * Joins the values of checked boxes only, in list order, with btSeperator between them and
     * optional parentheses around each, then wraps the whole in single quotes. For example, items
     * "A|B|C" with B and C checked, btSeperator ",", btInParantez true and tdPlusItemIndex give
     * "'(2),(3)'". When nothing is checked or there are no boxes, it returns "" without quotes.
     */
    fun BtDataText():String{
        if(btCheckList.size > 0){
            var result = ""
            for(i in 0..btCheckList.size - 1)
            {
                if(btCheckList[i].isChecked){
                    // The separator goes before every value except the first, since it is added
                    // only once result is non-empty.
                    if(result.length > 0) result+=btSeperator
                    if(btInParantez) result+="("
                    if(btTypeOfData == BtComboBox.TypeOfData.tdAfterChar.fieldType){
                        result+= XdenSonra(btCheckList[i].btCaptionChecked,btChar)
                    }
                    else if(btTypeOfData == BtComboBox.TypeOfData.tdAll.fieldType){
                        result+=btCheckList[i].btCaptionChecked
                    }
                    else if(btTypeOfData == BtComboBox.TypeOfData.tdExItemData.fieldType){
                        result+=exItemListe[i]
                    }
                    else if(btTypeOfData == BtComboBox.TypeOfData.tdItemIndex.fieldType){
                        result+=i.toString()
                    }
                    else if(btTypeOfData == BtComboBox.TypeOfData.tdPlusItemIndex.fieldType){
                        result+=(i+1).toString()
                    }
                    else if(btTypeOfData == BtComboBox.TypeOfData.tdToChar.fieldType){
                        result+= XeKadar(btCheckList[i].btCaptionChecked,btChar)
                    }
                    if(btInParantez) result+=")"
                }
            }
            if(result.length > 0){
                return "'"+result+"'"
            }
        }
        return ""
    }

    /**
     * Joins the extra value of every check box, ticked or not, in the same format as BtDataText;
     * with ex items "10|20" and btSeperator "," it returns "'10,20'". Unlike BtDataText it always
     * adds the quotes, so having no boxes gives "''".
     */
    fun BtAllExData():String{
        var result = ""
        for(i in 0..btCheckList.size - 1){
          if(result.length > 0) result+=btSeperator
            if(btInParantez) result+="("
            result+= exItemListe[i]
            if(btInParantez) result+=")"
        }
        return "'"+result+"'"
    }

}
