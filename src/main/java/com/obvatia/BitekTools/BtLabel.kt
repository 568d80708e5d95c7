/*
 * A TextView subclass that reads its label kind, display kind, tag, full text and a companion
 * control id from XML attributes, then sets up tap and long-press actions on its text. A tap acts
 * on the text according to the display kind: a phone number opens a bottom-anchored dialog to dial
 * or send a message, and an email address opens a send chooser. A long press offers copy or share
 * for any non-empty text. When the label is attached, it finds the companion control among its
 * parent's children and gives it the label text as a caption, plus a reference back to the label.
 * While a parent BtPanel has its design flag set, the first draw also moves the companion to the
 * label's right and applies the label-kind styling.
 */
package com.obvatia.BitekTools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.obvatia.bitekmobil.R

class BtLabel : TextView {

    /**
     * Each constructor passes its attributes to init. The code-only constructor passes null, so
     * every attribute falls back to the default given in init.
     */
    constructor(context: Context) : super(context) { init(context, null, 0) }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context, attrs, 0) }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context, attrs, defStyleAttr) }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // The TypedArray has to be recycled after use, which is why the finally block releases it
        // even when reading throws.
        val array = context.obtainStyledAttributes(attrs, R.styleable.BtLabel, defStyleAttr, 0)
        try {
            // Defaults apply when an attribute is absent: a plain label, no alignment, no display
            // type, a tag of -1 and an empty full text.
            btlabelType = array.getInteger(R.styleable.BtLabel_BtLabelType, LabelType.ltLabel.fieldType)
            btAlignType = array.getInteger(R.styleable.BtLabel_Align, AlignType.alNone.fieldType)
            btDisplayType = array.getInteger(R.styleable.BtLabel_BtDisplayType, DisplayType.None.fieldType)
            // -1 means there is no companion; onAttachedToWindow and dispatchDraw skip all linking
            // while it stays -1.
            focusControlRef = array.getResourceId(R.styleable.BtLabel_FocusControl, -1)
            btTag = array.getInteger(R.styleable.BtLabel_BtTag, -1)
            btFullText = array.getString(R.styleable.BtLabel_BtFullText) ?: ""
            // Setup runs after the fields are read. An exception anywhere in the try block is
            // caught silently, so any field not yet assigned keeps its declared default.
            Setup()
        } catch (e: Exception) {
        } finally {
            array.recycle()
        }
    }
    /**
     * Installs the tap and long-press listeners unless gridLabel is true. Construction calls this
     * while gridLabel is still false, so setting gridLabel later does not remove listeners that
     * are already installed. Calling Setup again replaces both listeners.
     */
    private fun Setup(){
        if (!gridLabel) {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The display type is checked when the tap happens, so a later
                    // setBtDisplayType call changes the behaviour without Setup being rerun.
                    if (btDisplayType == DisplayType.Phone.fieldType) {
                        val metin = this@BtLabel.getText()
                        // Empty text shows no dialog, and the tap does nothing.
                        if (metin.length > 0) {
                            val options = arrayOf<CharSequence>(
                                    "Ara(" + metin + ")",
                                    "Mesaj Gönder(" + metin + ")",
                                    "Vazgeç")
                            // Option indexes map to actions: 0 dials, 1 opens a message, and 2,
                            // the last option, matches no branch, so choosing it only closes the
                            // dialog.
                            val builder = AlertDialog.Builder(this@BtLabel.context).setItems(options, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    if (which == 0) {
                                        // ACTION_DIAL opens the dialer with the number filled in
                                        // but does not place the call; text "5551234" becomes the
                                        // URI "tel:5551234".
                                        this@BtLabel.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + metin)))
                                    } else if (which == 1) {
                                        this@BtLabel.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + metin)))
                                    }
                                }
                            })
                            val dlg = builder.create()
                            // requestWindowFeature must be called before the dialog's content is
                            // created, so it comes before show().
                            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            val wlp = dlg.window!!.attributes
                            // The gravity is changed on the window attributes before show(), so
                            // the option list appears at the bottom, centred horizontally.
                            wlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                            dlg.show()
                        }
                    } else if (btDisplayType == DisplayType.Email.fieldType) {
                        val metin = this@BtLabel.text
                        if (metin.length > 0) {
                            val emailIntent = Intent(Intent.ACTION_SEND)
                            emailIntent.setType("text/plain")
                            // EXTRA_EMAIL expects a String array of recipients, so the label text
                            // becomes the single recipient; the subject and body are left empty.
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(metin.toString()))
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                            this@BtLabel.context.startActivity(Intent.createChooser(emailIntent, "Mail Gönder..."))
                        }
                    } else if (btDisplayType == DisplayType.GPS.fieldType) {

                    }
                }
            })
            setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    val metin = this@BtLabel.getText()
                    if (metin.length > 0) {
                        val options = arrayOf<CharSequence>("Kopyala", "Paylaş", "Vazgeç")
                        // The label text is also the dialog title. The option indexes follow the
                        // same pattern as the tap dialog: 0 copies, 1 shares and 2 only closes.
                        val builder = AlertDialog.Builder(this@BtLabel.context).setTitle(metin).setItems(options, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                if (which == 0) {
                                    // Copy the label text to the clipboard
                                    try {
                                        val clipboard = this@BtLabel.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                        // The label text serves both as the clip's description and
                                        // as its content.
                                        clipboard.setPrimaryClip(ClipData.newPlainText(this@BtLabel.text, this@BtLabel.text))
                                        Toast.makeText(this@BtLabel.context, "${this@BtLabel.text} Kopyalandı", Toast.LENGTH_LONG).show()
                                    } catch (e: Exception) {
                                    }
                                } else if (which == 1) {
                                    // Share the label text
                                    val shareIntent = Intent(Intent.ACTION_SEND)
                                    shareIntent.setType("text/plain")
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, this@BtLabel.text.toString())
                                    this@BtLabel.context.startActivity(Intent.createChooser(shareIntent, "Paylaş"))
                                }
                            }
                        })
                        val dlg = builder.create()
                        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        val wlp = dlg.window!!.attributes
                        wlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        dlg.show()
                    }
                    // It returns true even when the text is empty, so the long press is consumed
                    // and no click follows it.
                    return true
                }
            })
        }
    }

    /**
     * Links the companion once the view is in the hierarchy, because the parent is needed to look
     * up the companion by id.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (focusControlRef != -1) {
            // The search starts at the parent, so the companion must sit in the same parent's
            // subtree as the label.
            focusControl = (parent as View).findViewById(focusControlRef)
            // Only these five control types receive the caption and back-reference. Any other view
            // is stored in focusControl but not linked.
            if (focusControl is BtEdit) {
                (focusControl as BtEdit).btCaption = getText().toString()
                (focusControl as BtEdit).focusLabel = this
            }else if (focusControl is BtComboBox) {
                (focusControl as BtComboBox).btCaption = getText().toString()
                (focusControl as BtComboBox).focusLabel = this
            }else if (focusControl is BtCheck) {
                (focusControl as BtCheck).btCaption = getText().toString()
                (focusControl as BtCheck).focusLabel = this
            }else if (focusControl is BtRadioGroup) {
                (focusControl as BtRadioGroup).btCaption = getText().toString()
                (focusControl as BtRadioGroup).focusLabel = this
            }else if (focusControl is BtListBox) {
                (focusControl as BtListBox).btCaption = getText().toString()
                (focusControl as BtListBox).focusLabel = this
            }
        }
    }

    /**
     * In design mode this runs on each draw, but the label's own dizaynKontrol flag limits the
     * repositioning and styling to the first pass.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        if (this.getParent() is BtPanel) {
            if ((this.getParent() as BtPanel).dizaynKontrol) {
                if (!dizaynKontrol) {
                    dizaynKontrol = true
                    // In design mode, place the focus control to the right of the label
                    if (focusControlRef != -1) {
                        focusControl = (parent as View).findViewById(focusControlRef)
                        if (focusControl is BtEdit) {
                            (focusControl as BtEdit).btCaption = getText().toString()
                            (focusControl as BtEdit).focusLabel = this
                            // The cast requires the label to sit in a RelativeLayout-compatible
                            // parent.
                            val lblparam = getLayoutParams() as RelativeLayout.LayoutParams
                            val cntwidth = (focusControl as BtEdit).getLayoutParams().width
                            val cntheight = (focusControl as BtEdit).getLayoutParams().height
                            val params = RelativeLayout.LayoutParams(cntwidth, cntheight)
                            params.topMargin = lblparam.topMargin
                            // The companion keeps its own size and top-aligns with the label, 10
                            // px to its right. For example, a label with leftMargin 20 and width
                            // 100 places the companion at leftMargin 130.
                            params.leftMargin = lblparam.leftMargin + lblparam.width + 10
                            (focusControl as BtEdit).setLayoutParams(params)
                        }else if (focusControl is BtComboBox) {
                            (focusControl as BtComboBox).btCaption = getText().toString()
                            (focusControl as BtComboBox).focusLabel = this
                            val lblparam = getLayoutParams() as RelativeLayout.LayoutParams
                            val cntwidth = (focusControl as BtComboBox).getLayoutParams().width
                            val cntheight = (focusControl as BtComboBox).getLayoutParams().height
                            val params = RelativeLayout.LayoutParams(cntwidth, cntheight)
                            params.topMargin = lblparam.topMargin
                            params.leftMargin = lblparam.leftMargin + lblparam.width + 10
                            (focusControl as BtComboBox).setLayoutParams(params)
                        }else if (focusControl is BtCheck) {
                            (focusControl as BtCheck).btCaption = getText().toString()
                            (focusControl as BtCheck).focusLabel = this
                            val lblparam = getLayoutParams() as RelativeLayout.LayoutParams
                            val cntwidth = (focusControl as BtCheck).getLayoutParams().width
                            val cntheight = (focusControl as BtCheck).getLayoutParams().height
                            val params = RelativeLayout.LayoutParams(cntwidth, cntheight)
                            params.topMargin = lblparam.topMargin
                            params.leftMargin = lblparam.leftMargin + lblparam.width + 10
                            (focusControl as BtCheck).setLayoutParams(params)
                        }else if (focusControl is BtRadioGroup) {
                            // The radio-group and list-box branches only reposition the companion;
                            // these two get their caption and back-reference from
                            // onAttachedToWindow.
                            val lblparam = getLayoutParams() as RelativeLayout.LayoutParams
                            val cntwidth = (focusControl as BtRadioGroup).getLayoutParams().width
                            val cntheight = (focusControl as BtRadioGroup).getLayoutParams().height
                            val params = RelativeLayout.LayoutParams(cntwidth, cntheight)
                            params.topMargin = lblparam.topMargin
                            params.leftMargin = lblparam.leftMargin + lblparam.width + 10
                            (focusControl as BtRadioGroup).setLayoutParams(params)
                        }else if (focusControl is BtListBox) {
                            val lblparam = getLayoutParams() as RelativeLayout.LayoutParams
                            val cntwidth = (focusControl as BtListBox).getLayoutParams().width
                            val cntheight = (focusControl as BtListBox).getLayoutParams().height
                            val params = RelativeLayout.LayoutParams(cntwidth, cntheight)
                            params.topMargin = lblparam.topMargin
                            params.leftMargin = lblparam.leftMargin + lblparam.width + 10
                            (focusControl as BtListBox).setLayoutParams(params)
                        }
                    }
                    // Styling is applied only in this one-time design block. A header is bold,
                    // red, and 20 sp; a plain label is black and 16 sp; ltNone is left unstyled.
                    if (btlabelType == LabelType.ltLabel.fieldType) {
                        setTextColor(Color.BLACK)
                        setTextSize(16f)
                    } else if (btlabelType == LabelType.ltHeader.fieldType) {
                        setTypeface(null, Typeface.BOLD)
                        setTextColor(Color.rgb(245, 85, 85))
                        setTextSize(20f)
                    }
                }
                // Requests another draw on every pass while the parent's design flag is set,
                // including passes after the one-time block has run.
                invalidate()
                postInvalidate()
            }
        }
    }

    /**
     * Set to true by dispatchDraw after the first design-mode pass, so the repositioning and
     * styling do not run again.
     */
    var dizaynKontrol:Boolean = false
    /**
     * Reading this before setFocusControl or a successful attach lookup throws
     * UninitializedPropertyAccessException, the standard behaviour of lateinit.
     */
    private lateinit var focusControl:View
    var gridLabel:Boolean = false
    private var focusControlRef:Int = -1
    private var btAlignType:Int = AlignType.alNone.fieldType
    private var btDisplayType:Int = DisplayType.None.fieldType
    private var btlabelType:Int = LabelType.ltLabel.fieldType

    private  var btFullText:String = ""

    var btTag:Int = -1

    /**
     * The control's id becomes the reference. A control with no id gives View.NO_ID, which equals
     * -1, so attach-time and design-time linking are skipped. Setup is rerun, which reinstalls the
     * listeners.
     */
    fun setFocusControl(control: View){
        focusControl = control
        focusControlRef = control.id
        Setup()
    }
    fun getFocusControl(): View {
        return focusControl
    }

    fun getFocusControlRef(): Int{
        return focusControlRef
    }
    fun setBtFullText(value: String){
        btFullText = value
    }
    fun getBtFullText(): String{
        return btFullText
    }
    /**
     * These setters only store the value. Styling is read solely in the one-time design block, so
     * a change made after that block has run is not reapplied.
     */
    fun setBtLabelType(labelType: LabelType){
        btlabelType = labelType.fieldType
    }
    fun getBtLabelType(): Int{
        return btlabelType
    }
    fun setBtAlignType(alType: AlignType){
        btAlignType = alType.fieldType
    }
    fun setBtDisplayType(alType: DisplayType){
        btDisplayType = alType.fieldType
    }

    /**
     * fieldType is the integer stored in the label's fields and compared against them; the enum
     * values themselves are never stored.
     */
    enum class AlignType private constructor(val fieldType: Int){
        alNone(0),
        alBottom(1),
        alClient(2),
        alCustom(3),
        alLeft(4),
        alRight(5),
        alTop(6),

    }
    enum class LabelType private constructor(val fieldType: Int){
        ltLabel(0),
        ltHeader(1),
        ltNone(2),
    }
    /**
     * GPS has a branch in the tap listener, but that branch currently takes no action.
     */
    enum class DisplayType private constructor(val fieldType: Int){
        None(0),
        Email(1),
        Phone(2),
        GPS(3)
    }
}
