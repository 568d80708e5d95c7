/*
 * A CheckBox whose caption switches between two XML-set strings as it is checked or unchecked,
 * with a long-press menu to copy or share the shown caption. init reads captions, values, field
 * name and tag from attributes, then calls Setup to attach the listeners. The caption is rewritten
 * on click, in setSelect and on each dispatchDraw, so it follows isChecked even when the state is
 * changed from outside.
 */
package com.obvatia.BitekTools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Build
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.Gravity
import android.view.Window
import android.widget.CheckBox
import android.widget.Toast
import com.obvatia.bitekmobil.R

class BtCheck : CheckBox {

    /**
     * Filled from XML in init; each is empty when its attribute is absent.
     */
    var btValueChecked: String = ""
    var btValueUnChecked: String = ""
    var btFieldName: String = ""
    var btCaptionChecked: String = ""
    var btCaptionUnChecked: String = ""

    var btCaption: String = ""
    /**
     * Defaults to -1 when BtTag is not set.
     */
    var btTag: Int = -1

    var focusLabel:BtLabel? = null



    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs,defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    /**
     * Absent string attributes become "" instead of null. Setup runs inside the same try, so a
     * failure there is also just printed, and the typed array is recycled either way.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

        val a = context.obtainStyledAttributes(
                attrs, R.styleable.BtCheck, defStyleAttr, 0)

        try {
            btCaptionChecked = if(a.getString(R.styleable.BtCheck_BtCaptionChecked) != null) a.getString(R.styleable.BtCheck_BtCaptionChecked) else ""
            btCaptionUnChecked = if(a.getString(R.styleable.BtCheck_BtCaptionUnChecked) != null) a.getString(R.styleable.BtCheck_BtCaptionUnChecked) else ""

            btValueChecked = if(a.getString(R.styleable.BtCheck_BtValueChecked) != null) a.getString(R.styleable.BtCheck_BtValueChecked) else ""
            btValueUnChecked = if(a.getString(R.styleable.BtCheck_BtValueUnChecked) != null) a.getString(R.styleable.BtCheck_BtValueUnChecked) else ""

            this.btFieldName = if(a.getString(R.styleable.BtCheck_BtFieldName) != null) a.getString(R.styleable.BtCheck_BtFieldName) else ""
            this.btTag = a.getInteger(R.styleable.BtCheck_BtTag, -1)
            Setup()


        } catch (e: Exception) {
            println(e.message)
        } finally {
            a.recycle()
        }

    }

    private fun Setup() {
        // Runs after the click has toggled isChecked, so the caption shown matches the new state.
        this.setOnClickListener {

            this.text = if(this.isChecked) btCaptionChecked else btCaptionUnChecked
        }
        this.setOnLongClickListener {
            var Caption = this.text
            // An empty caption opens no menu, though returning true still consumes the press.
            if(Caption.length > 0) {
                val options = arrayOf<CharSequence>("Kopyala", "Paylaş", "Vazgeç")
                val builder = AlertDialog.Builder(context)
                builder.setTitle(Caption)
                builder.setItems(options, { dialog, item ->
                    when (item) {
                        0 -> {
                            try {
                                //Kopyala
                                val cb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // The caption is both clip label and clip text; any failure while
                                // copying is silently ignored.
                                val clip = ClipData.newPlainText(text, text)
                                cb.setPrimaryClip(clip)
                                Toast.makeText(context, "$text Kopyalandı", Toast.LENGTH_LONG).show()
                            } catch (e: Exception) {
                            }
                        }
                        1 -> {
                            // Sends the caption as plain text through the system chooser.
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.putExtra(Intent.EXTRA_TEXT, text.toString())
                            context.startActivity(Intent.createChooser(intent, "Paylaş"))
                        }
                        else -> {
                        }// Vazgeç
                    }
                })

                val dialog = builder.create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val wmlp = dialog.window!!.attributes
                wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                dialog.show()
            }
            true
        }
    }

    /**
     * Sets state and caption together; e.g. setSelect(true) with btCaptionChecked "On" shows "On"
     * at once.
     */
    fun setSelect(isChecked:Boolean){
        this.setChecked(isChecked)
        this.text = if(isChecked) btCaptionChecked else btCaptionUnChecked
    }

    override fun dispatchDraw(canvas: Canvas) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the button image is set to cb_selector on each draw pass.
            this.buttonDrawable = context.getDrawable(R.drawable.cb_selector)
        }

        // Reapplying the caption here keeps the text matching isChecked even after a plain
        // setChecked call.
        this.text = if(this.isChecked) btCaptionChecked else btCaptionUnChecked

        super.dispatchDraw(canvas)
    }


}
