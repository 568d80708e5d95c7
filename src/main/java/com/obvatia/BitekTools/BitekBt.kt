/*
 * An image button whose behaviour is picked by an integer run type read from XML attributes or set
 * in code. Setup chooses the drawable for that type, and onTouchEvent on ACTION_DOWN either opens
 * the Rehber lookup screen for guide buttons or shows a bottom-anchored menu that forwards the
 * choice to a listener. dispatchDraw finds the linked view by id and moves the button to sit just
 * right of it. GuideOpen passes its inputs through saved key-value storage, starts Rehber, and a
 * background thread waits on a stored flag before writing the result into the linked BtEdit.
 * lookUpEdit is lateinit, so dispatchDraw or setLookUpEdit must assign it before a touch reads it.
 */
package com.obvatia.BitekTools

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout

import com.obvatia.bitekmobil.BtDelimitter
import com.obvatia.bitekmobil.DpToPx
import com.obvatia.bitekmobil.KayitliVeriBool
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import com.obvatia.bitekmobil.Rehber
import com.obvatia.bitekmobil.VeriKaydetBool
import com.obvatia.bitekmobil.VeriKaydetString

class BitekBt : ImageButton {

    /**
     * Each constant carries the int code that is stored in btRunType and compared against, and the
     * BtRunFor attribute supplies the same int, e.g. 5 selects rfGuide.
     */
    enum class RunType(val fieldType: Int) {

        rfAddNewRef(0),
        rfCustomClick(1),
        rfDelAndPos(2),
        rfDelete(3),
        rfExec(4),
        rfGuide(5),
        rfMenuOptions(6),
        rfNew(7),
        rfNone(8),
        rfOpenFile(9),
        rfOpenFolder(10),
        rfOrderBy(11),
        rfPost(12),
        rfReport(13),
        rfTreeGuide(14)

    }

    var btRun:Boolean = false
    /**
     * Kept as a raw int, so an attribute value that matches no constant is accepted and just
     * selects no drawable and no touch behaviour.
     */
    private var btRunType:Int = RunType.rfNone.fieldType
    private lateinit var lookUpEdit:View//bu daha sonra ayarlanan document yapına göre cast edilerek kontrollde kullanılması için gerekli.
    /**
     * Resource id of the linked view, where -1 means no link, and each path that uses lookUpEdit
     * checks this first.
     */
    private var lookUpEditRef:Int = -1
    var btMasterFields:String = ""
    var btSQL:String = ""
    var btUseWebServis:Boolean = true
    var btWebServisURL:String = ""
    var btTag:Int = -1
    var btCaption:String = ""




    /**
     * All three constructors route to init, and this one passes null attrs, so every attribute
     * falls back to its default.
     */
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {


        val a = context.obtainStyledAttributes(
                attrs, R.styleable.BitekBt, defStyle, 0)

        try {
            this.setScaleType(ImageView.ScaleType.FIT_XY)
            // The default is rfAddNewRef, for which Setup sets no drawable.
            btRunType = a.getInteger(R.styleable.BitekBt_BtRunFor, RunType.rfAddNewRef.fieldType)
            btRun = a.getBoolean(R.styleable.BitekBt_BtRun, false)
            // A missing string attribute becomes an empty string, so later checks such as btSQL !=
            // "" need no null handling.
            btMasterFields = if (a.getString(R.styleable.BitekBt_BtMasterFields) != null) a.getString(R.styleable.BitekBt_BtMasterFields) else ""
            btWebServisURL = if (a.getString(R.styleable.BitekBt_BtWebServisURL) != null) a.getString(R.styleable.BitekBt_BtWebServisURL) else ""
            btSQL = if (a.getString(R.styleable.BitekBt_BtSQL) != null) a.getString(R.styleable.BitekBt_BtSQL) else ""
            btCaption = if (a.getString(R.styleable.BitekBt_BtCaption) != null) a.getString(R.styleable.BitekBt_BtCaption) else ""
            lookUpEditRef = a.getResourceId(R.styleable.BitekBt_BtLookUpEdit, -1)
            btTag = a.getInteger(R.styleable.BitekBt_BtTag, -1)
            btUseWebServis = a.getBoolean(R.styleable.BitekBt_BtUseWebServis,true)

            // Runs after btRunType is read, so the drawable matches the attribute.
            Setup()

        } catch (ex: Exception) {

        } finally {

            // Recycled in finally so the TypedArray is released even when reading an attribute
            // throws.
            a.recycle()
        }


    }

    private fun Setup() {

        // Six types get artwork: three set the image and three set the background, and any other
        // type keeps its current look.
        if (btRunType == RunType.rfDelAndPos.fieldType) setImageResource(R.drawable.delandpos)
        else if (btRunType == RunType.rfGuide.fieldType) setBackgroundResource(R.drawable.rehber_buton)
        else if (btRunType == RunType.rfDelete.fieldType) setImageResource(R.drawable.del)
        else if (btRunType == RunType.rfNew.fieldType) setImageResource(R.drawable.newrec)
        else if (btRunType == RunType.rfPost.fieldType) setBackgroundResource(R.drawable.post_buton)
        else if (btRunType == RunType.rfExec.fieldType) setBackgroundResource(R.drawable.exec_buton)

    }

    /**
     * Acts only on ACTION_DOWN, and the super call still runs so normal pressed state and click
     * handling are kept.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {



        if (event!!.action == MotionEvent.ACTION_DOWN) {

            // A guide button with SQL and a linked BtEdit returns early, opening the lookup only
            // while the edit is enabled. Without SQL or a link, control falls through to the next
            // check.
            if (btRunType == RunType.rfGuide.fieldType) { // btSQL doluysa ve bağlı BtEdit aktifse rehber açılır.
                if (btSQL != ""){

                    if (lookUpEditRef != -1 && lookUpEdit is BtEdit){

                        if ((lookUpEdit as BtEdit).isEnabled){
                            GuideOpen()
                        }
                        return super.onTouchEvent(event)

                    }

                }
            }

            if (btRunType == RunType.rfDelAndPos.fieldType){

                //creating dialog

                val chars = arrayOf("Kayıt Tamamla ve Sakla","Yeni Kayıt Girişi","Seçili Kaydı Sil")
                // The menu items at indexes 0, 1 and 2 call the post, new-record and delete
                // callbacks, and with no listener set a choice does nothing.
                val builder = AlertDialog.Builder(context)
                builder.setItems(chars,object : DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {

                        if (mListener != null){
                            when(i){

                                0 -> mListener!!.BtBeforePost()
                                1 -> mListener!!.BtBeforeNewRec()
                                2 -> mListener!!.BtBeforeDelete()

                            }
                        }

                    }
                })
                val dialog = builder.create()
                // The title feature is requested before show, and the window gravity places the
                // menu at the bottom centre.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window!!.attributes.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                dialog.show()


            }
        }




        return super.onTouchEvent(event)

    }

    /**
     * Always measures 25 dp square and ignores the parent's specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        setMeasuredDimension(DpToPx(25f, context),DpToPx(25f,context))


    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)

        if (lookUpEditRef != -1){

            // Re-resolved on every draw by searching the parent's subtree, so the linked view must
            // live under the same parent.
            lookUpEdit = (parent as View).findViewById(lookUpEditRef)
            if (lookUpEdit is BtEdit){


                val eParams = lookUpEdit.layoutParams as RelativeLayout.LayoutParams
                val params = RelativeLayout.LayoutParams(layoutParams.width,layoutParams.height)

                // Bottom-aligns the button with the edit. For example, an edit top margin of 100,
                // an edit height of 60 and a button height of 40 give 120, and the left margin
                // puts it at the edit's right edge.
                params.topMargin = (eParams.topMargin + (lookUpEdit.layoutParams.height - layoutParams.height))
                params.leftMargin = eParams.leftMargin + eParams.width

                // New params ask for another layout and draw, so they are set only when the place changes.
                val eski = layoutParams as RelativeLayout.LayoutParams
                if (eski.topMargin != params.topMargin || eski.leftMargin != params.leftMargin) layoutParams = params



            }
        }

    }

    /**
     * Only one listener is held, and setDelAndPostEventListener replaces it.
     */
    private var mListener : onDelAndPostEventListener? = null
    interface onDelAndPostEventListener{

        fun BtBeforePost()
        fun BtBeforeNewRec()
        fun BtBeforeDelete()

    }
    fun setDelAndPostEventListener(eventListener : onDelAndPostEventListener){
        mListener = eventListener
    }

    fun GuideOpen(){



        // Polls RehberKontrol until the lookup screen sets it true, then resets it. A non-empty
        // RehberSonuc is applied on the UI thread, which needs the context to be an Activity.
        val background = Thread(Runnable {

            // rehber ekranı sonucu bildirene kadar bekle
            while (!KayitliVeriBool("RehberKontrol",context)) {
            }
            VeriKaydetBool(false,"RehberKontrol",context)
            if (KayitliVeriString("RehberSonuc",context).length > 0){

                (context as Activity).runOnUiThread(Runnable {

                    if (lookUpEditRef != -1){//refere herhangi birşey dönmüş ise

                        if (lookUpEdit is BtEdit){//gelen kontrol BtEdit mi

                            // With two master fields such as "NAME;ID", a result like "Alpha;42"
                            // puts "Alpha" in the edit and "42" in its control edit, so the result
                            // must also have two parts.
                            if (BtDelimitter(btMasterFields,';').size == 2){//geçerli bir veri format geldi mi ";" ile ? 2  geldi ise geçerli zaten
                                val gelenler = BtDelimitter(KayitliVeriString("RehberSonuc",context),';')
                                (lookUpEdit as BtEdit).setText(gelenler[0])//ilk değer mainEdit kısmına veriliyor.sonuç şu şekilde ilk alan benim için tamamen
                                // textlerin gösterildiği kısım ikinci alan ise bahsedildi gibi otomatikt kontrol işlemlerinde kullanılacak.
                                // burada gelen key ve value dahil 2 parçalı data tanımlandı.
                                (lookUpEdit as BtEdit).getKontrolEdit().setText(gelenler[1])
                                (lookUpEdit as BtEdit).requestFocus()



                            }else{//master field 2 parçalı değil, sonucun tamamı edit'e yazılıyor.

                                (lookUpEdit as BtEdit).setText(KayitliVeriString("RehberSonuc",context))
                                (lookUpEdit as BtEdit).requestFocus()
                            }



                        }
                    }


                })
            }




        })


        // Inputs are stored and the flag is reset to false before Rehber starts, so a stale true
        // left over from an earlier lookup cannot end the wait at once.
        VeriKaydetString(btSQL,"RehberQuery",context)// rehbere bunu gönder.
        VeriKaydetString(btMasterFields,"KeyAlan",context)//hangi kolonu kontrol edecek.
        VeriKaydetBool(false,"RehberKontrol",context)


        if (lookUpEditRef != -1){ //referans varsa ve

            if (lookUpEdit is BtEdit){// bir edit ise edit korumalı bir label e sahip olduğunu biliyoruz gereği gibi burdan kaydedicez.

                if ((lookUpEdit as BtEdit).focusLabel != null){


                    // The title is the linked edit's label plus " Rehberi", or btCaption when the
                    // edit has no label.
                    VeriKaydetString((lookUpEdit as BtEdit).focusLabel!!.text.toString() + " Rehberi","RehberTitle",context)

                }else{

                    VeriKaydetString(btCaption + " Rehberi","RehberTitle",context)

                }
            }
        }


        // The URL is stored only when the web service is used, so otherwise any earlier
        // RehberWebServis value stays stored.
        if (btUseWebServis){
            VeriKaydetBool(true,"RehberUseWebServis",context)//web servis kullanılacak mı bilgisinin gönderilmesi
            VeriKaydetString(btWebServisURL,"RehberWebServis",context)
        }else{
            VeriKaydetBool(false,"RehberUseWebServis",context)//web servis kullanılacak mı bilgisinin gönderilmesi
        }




        context.startActivity(Intent(context,Rehber::class.java))
        // The waiting thread starts only after the lookup activity has been launched.
        background.start()


    }

    /**
     * Setup runs again so the new type's drawable is applied, but a type without artwork leaves
     * the previous drawable in place.
     */
    fun setBtRunType(type : RunType){
        btRunType = type.fieldType
        Setup()
    }
    /**
     * Sets both the view and its id, and the next draw re-resolves the view from the parent by
     * that id.
     */
    fun setLookUpEdit(view : View){
       lookUpEdit = view
        lookUpEditRef = view.id
        Setup()
    }

}
