/*
 * Holds a title, message and type for a modal dialog and shows it on request, reporting button
 * presses to one registered listener. Values come from the setters, the BtMesType layout attribute
 * or Show's arguments. Show passes the current values into a new BtAlertDialog each time. The
 * dialog shows either the message panel with btnBtMesTamam for mtMes or the question panel with
 * btnBtMesEvet and btnBtMesHayir for mtQuestion, calls the matching listener method and then
 * dismisses itself.
 */
package com.obvatia.BitekTools

import android.app.Activity
import android.content.Context
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.obvatia.bitekmobil.R

class BtMessageBox : LinearLayout {
    private var baslik: String = ""
    private var mesaj: String = ""
    /**
     * Codes kept as an Int in btMesType and compared in BtAlertDialog: mtMes 0 shows the message
     * panel, mtQuestion 1 the question panel.
     */
    enum class MesType constructor(val fieldType: Int){
        mtMes(0),
        mtQuestion(1)
    }
    private var btMesType: Int = MesType.mtMes.fieldType
    /**
     * Optional; when it is null the dialog buttons still dismiss but report nothing.
     */
    private var mListener: onBtMesEventListener? = null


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

    /**
     * Nothing is inflated here; the view only reads its type, and all visible UI lives in the
     * dialog built by Show.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.BtMessageBox, defStyleAttr, 0
        )

        try {
            // A missing attribute gives mtMes.
            btMesType = a.getInteger(R.styleable.BtMessageBox_BtMesType,MesType.mtMes.fieldType)
        } catch (ex: Exception) {
        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle()
        }
    }

    /**
     * Takes a raw Int, so callers pass a MesType.fieldType value; it is used on the next Show.
     */
    fun setBtMesType(mesType: Int){
        btMesType = mesType
    }

    fun setBaslik(baslik: String){
        this.baslik = baslik
    }

    fun setMesaj(mesaj: String){
        this.mesaj = mesaj
    }


    /**
     * An empty xBaslik or xMesaj and a mesType of -1 keep the stored value, and any given values
     * are stored for later calls too. So Show("T", "") after setMesaj("x") shows title "T" with
     * message "x". An empty title or message can only be set through setBaslik or setMesaj.
     */
    fun Show(xBaslik:String ="",xMesaj:String = "",mesType:Int = -1){
        if (xBaslik.length>0){
            baslik = xBaslik
        }
        if (xMesaj.length>0){
            mesaj = xMesaj
        }
        if (mesType != -1){
            btMesType = mesType
        }

        // A new dialog is built on every call and carries the listener set at that moment.
        BtAlertDialog(context, baslik, mesaj, btMesType, mListener).show()

    }

    fun setBtMesEventListener(eventListener: onBtMesEventListener){
        mListener = eventListener
    }

    /**
     * Callbacks fired by btnBtMesTamam, btnBtMesEvet and btnBtMesHayir respectively, each just
     * before the dialog dismisses.
     */
    interface onBtMesEventListener{
        fun BtMesTamamClick()
        fun BtMesEvetClick()
        fun BtMesHayirClick()
    }

    /**
     * Builds its whole view in init from the passed values and keeps no reference back to
     * BtMessageBox.
     */
    private class BtAlertDialog(
        context: Context,
        baslik: String,
        mesaj: String,
        mesType: Int,
        mListener: onBtMesEventListener? = null
    ) : AlertDialog(context){
        init {
            //layout
            this.setCancelable(false)
            // The cast requires the context to be an Activity; any other Context throws
            // ClassCastException here.
            val layout = (context as Activity).layoutInflater.inflate(R.layout.btmes,null)
            var title = layout.findViewById<BtLabel>(R.id.lblBtMesBaslik)
            title.text = baslik
            var message = layout.findViewById<BtLabel>(R.id.lblBtMesMesaj)
            message.text = mesaj
            if(mesType == MesType.mtMes.fieldType){
                var message = layout.findViewById<LinearLayout>(R.id.llBtMesMesaj)
                message.visibility = View.VISIBLE
                var question = layout.findViewById<LinearLayout>(R.id.llBtMesSoru)
                // INVISIBLE rather than GONE keeps the hidden panel's space in the layout.
                question.visibility = View.INVISIBLE
                var messageIcon = layout.findViewById<ImageView>(R.id.ivBtMesInfo)
                messageIcon.visibility = View.VISIBLE
                var questionIcon = layout.findViewById<ImageView>(R.id.ivBtMesQues)
                questionIcon.visibility = View.INVISIBLE
                layout.findViewById<Button>(R.id.btnBtMesTamam).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        mListener?.BtMesTamamClick()
                        dismiss()
                    }
                })

            }
            else if(mesType == MesType.mtQuestion.fieldType){
                var message = layout.findViewById<LinearLayout>(R.id.llBtMesMesaj)
                message.visibility = View.INVISIBLE
                var question = layout.findViewById<LinearLayout>(R.id.llBtMesSoru)
                question.visibility = View.VISIBLE
                var messageIcon = layout.findViewById<ImageView>(R.id.ivBtMesInfo)
                messageIcon.visibility = View.INVISIBLE
                var questionIcon = layout.findViewById<ImageView>(R.id.ivBtMesQues)
                questionIcon.visibility = View.VISIBLE
                layout.findViewById<Button>(R.id.btnBtMesEvet).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        mListener?.BtMesEvetClick()
                        dismiss()
                    }
                })
                layout.findViewById<Button>(R.id.btnBtMesHayir).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        mListener?.BtMesHayirClick()
                        dismiss()
                    }
                })

            }

            //Satırı büyük
            var messageNew = layout.findViewById<BtLabel>(R.id.lblBtMesMesaj)
            // When the label reports more than 20 lines, two newlines are appended to its text.
            if (messageNew.lineCount>20){
                messageNew.text = "${messageNew.text}\n\n"
            }

            //set View
            this.setView(layout)
        }
    }
}
