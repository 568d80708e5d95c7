/*
 * Shared helpers for the app. They save and read values in one private SharedPreferences file
 * named after the package, show BtMessageBox dialogs, and reshape date strings. They also write
 * PDFs and screenshots into folders on external storage, share screenshots, and check e-mail text,
 * calendar ranges and screen units. BaglantiKontrol resolves the host stored under
 * "CenterServiceCheck" and records the result under "Baglanti", so it must run after that key has
 * been saved.
 */
package com.obvatia.bitekmobil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import com.obvatia.BitekTools.BtMessageBox
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

fun BaglantiKontrol(context: Context){
    try {
        // The DNS lookup is a network call, which is why BitekWebServer runs this on a background
        // thread.
        val address = InetAddress.getByName(KayitliVeriString("CenterServiceCheck",context))
        // On success, "Baglanti" holds the resolved IP text, which other code can read back with
        // KayitliVeriString.
        VeriKaydetString(address.hostAddress,"Baglanti",context)
    }
    catch (e:Exception){
        // Any failure stores "-", including an empty or missing host key.
        VeriKaydetString("-","Baglanti",context)
    }
}

fun MobileBaglanti(context: Context){

}

fun WifiBaglanti(context: Context){

}

fun BaglantiKontrol2(context: Context):Boolean{
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // This only reports that an active network exists; it does not check that any server can be
    // reached.
    return connectivityManager.activeNetworkInfo != null
}

/**
 * Shows an information box. A given listener gets only the Tamam click, and the Evet and Hayir
 * clicks are ignored.
 */
fun BtMes(baslik:String, mesaj:String, context: Context, mListener:BtMessageBox.onBtMesEventListener? = null){
    val BtMes:BtMessageBox = BtMessageBox(context)
    if (mListener != null) {
        BtMes.setBtMesEventListener(object:BtMessageBox.onBtMesEventListener{
            override fun BtMesEvetClick() {}
            override fun BtMesHayirClick() {}
            override fun BtMesTamamClick() {
                mListener.BtMesTamamClick()
            }
        })
    }
    BtMes.Show(baslik,mesaj, BtMessageBox.MesType.mtMes.fieldType)
}

/**
 * Same as the overload above, but the title is always "Mesaj".
 */
fun BtMes(mesaj:String, context: Context, mListener:BtMessageBox.onBtMesEventListener? = null){
    val BtMes:BtMessageBox = BtMessageBox(context)
    if (mListener != null) {
        BtMes.setBtMesEventListener(object:BtMessageBox.onBtMesEventListener{
            override fun BtMesEvetClick() {}
            override fun BtMesHayirClick() {}
            override fun BtMesTamamClick() {
                mListener.BtMesTamamClick()
            }
        })
    }
    BtMes.Show("Mesaj",mesaj, BtMessageBox.MesType.mtMes.fieldType)
}

/**
 * Question box: unlike BtMes, all three button clicks are passed on to the caller's listener.
 */
fun Sor(baslik:String,mesaj: String, context: Context, mListener:BtMessageBox.onBtMesEventListener? =null){
    val BtMes:BtMessageBox = BtMessageBox(context)
    if (mListener != null) {
        BtMes.setBtMesEventListener(object:BtMessageBox.onBtMesEventListener{
            override fun BtMesTamamClick() {
                mListener.BtMesTamamClick()
            }
            override fun BtMesEvetClick() {
                mListener.BtMesEvetClick()
            }
            override fun BtMesHayirClick() {
                mListener.BtMesHayirClick()
            }
        })
    }
    BtMes.Show(baslik, mesaj, BtMessageBox.MesType.mtQuestion.fieldType)
}


/**
 * Turns BtDelimitter's three pieces of xTarih, split on '-', into the reverse order joined with
 * '.', so a-b-c becomes c.b.a. If the split does not give exactly three pieces, sabitTarih is
 * returned unchanged.
 */
fun TarihDuzenle(xTarih:String,sabitTarih:String = ""):String{
    var itemp:String = sabitTarih
    val arList:ArrayList<String> = BtDelimitter(xTarih, '-')
    if (arList.size == 3) {
        itemp = StrEkle(arList[2], arList[1], ".")
        itemp = StrEkle(itemp, arList[0], ".")
    }
    return itemp
}

/**
 * Splits on a space, reorders the date part through TarihDuzenle, then adds the second piece back
 * after a space.
 */
fun TarihSaatDuzenle(xTarih: String,sabitTarih:String = ""):String{
     val istList:ArrayList<String> = BtDelimitter(xTarih, ' ')
     val str:String = TarihDuzenle(istList[0])
     return StrEkle(str, istList[1], " ")
}


/**
 * All VeriKaydet* and KayitliVeri* functions share the same file and key space. apply() updates
 * the in-memory copy at once and writes to disk later.
 */
fun      VeriKaydetString (xStr:String,key:String,context: Context){
    val preferences:SharedPreferences  = context.getSharedPreferences(context.packageName,android.content.Context.MODE_PRIVATE)
    val edit = preferences.edit()
    edit.putString(key, xStr).apply()
}
fun      VeriKaydetInt    (xInt:Int,key:String,context: Context){
    val preferences:SharedPreferences  = context.getSharedPreferences(context.packageName,android.content.Context.MODE_PRIVATE)
    val edit = preferences.edit()
    edit.putInt(key, xInt).apply()
}
fun      VeriKaydetBool   (xBool:Boolean,key:String,context: Context){
    val preferences:SharedPreferences  = context.getSharedPreferences(context.packageName,android.content.Context.MODE_PRIVATE)
    val edit = preferences.edit()
    edit.putBoolean(key, xBool).apply()
}
fun      VeriKaydetFloat  (xFlt:Float,key:String,context: Context){
    val preferences:SharedPreferences  = context.getSharedPreferences(context.packageName,android.content.Context.MODE_PRIVATE)
    val edit = preferences.edit()
    edit.putFloat(key, xFlt).apply()
}

/**
 * Missing keys come back as the default: "" here, 0 for Int, false for Bool and 0.0f for Float.
 */
fun      KayitliVeriString(key: String,context: Context):String{
    val preferences:SharedPreferences  = context.getSharedPreferences(context.packageName,android.content.Context.MODE_PRIVATE)
    return preferences.getString(key, "")
}
fun      KayitliVeriInt   (key: String,context: Context):Int{
    val preferences:SharedPreferences  = context.getSharedPreferences(context.packageName,android.content.Context.MODE_PRIVATE)
    return preferences.getInt(key, 0)
}
fun      KayitliVeriBool  (key: String,context: Context):Boolean{
    val preferences:SharedPreferences  = context.getSharedPreferences(context.packageName,android.content.Context.MODE_PRIVATE)
    return preferences.getBoolean(key, false)
}
fun      KayitliVeriFloat (key: String,context: Context):Float{
    val preferences:SharedPreferences  = context.getSharedPreferences(context.packageName,android.content.Context.MODE_PRIVATE)
    return preferences.getFloat(key, 0.0f)
}

// Kayıtlı giriş bilgilerini getirir (Sirket / kullanici / versiyon)
fun GirisBilgi(context: Context):String{
    val strAraBosluk:String = "/"
    // The result looks like Sirket/KullaniciAdi/Vversion. "V" is always added, even when no
    // version is saved.
    var strReturn = StrEkle(KayitliVeriString("Sirket",context),KayitliVeriString("KullaniciAdi",context),strAraBosluk)
    strReturn = StrEkle(strReturn,"V"+KayitliVeriString("Versiyon",context),strAraBosluk)
    return strReturn
}





/**
 * Builds a PDF: the title, a blank line, then each piece of pdfString split on '<', one per text
 * line. It is saved as pdfAdi.pdf under SampleMobilePDF on external storage.
 */
fun PDFOlustur(pdfString:String,pdfAdi:String, pdfBaslik:String){
    try {
        var pdfBelge: PdfDocument = PdfDocument()
        // Page size is 595 by 789 points, with page number 0 for every page.
        val pageInfo:PdfDocument.PageInfo = PdfDocument.PageInfo.Builder(595,789,0).create()
        var paint:Paint = Paint()
        paint.setARGB(255,0,0,0)
        paint.setTextSize(16f)
        paint.setTypeface(Typeface.MONOSPACE)

        var pdfList:ArrayList<String> = ArrayList()

        pdfList.add(pdfBaslik)
        pdfList.add("")
        val dataList:ArrayList<String> = BtDelimitter(pdfString,'<')
        for (i in 0.. dataList.size-1)
            pdfList.add(dataList[i])

        // Her sayfaya en fazla 52 satır yazılır
        var j:Int = 0
        // Each page holds up to 52 lines. With 60 entries, page 1 takes entries 0 to 51 and page 2
        // takes the remaining 8.
        while (j < pdfList.size){
            var page:PdfDocument.Page = pdfBelge.startPage(pageInfo)
            var i:Int = 0
            while (i < 52 && j < pdfList.size){
                // i is raised before drawing, so the first line sits at y=15 and the 52nd at
                // y=780, still inside the 789-point height.
                i++
                page.getCanvas().drawText(pdfList[j],15f,15f*i,paint)
                j++
            }
            // A page must be finished before the next startPage call, and all pages must be
            // finished before writeTo.
            pdfBelge.finishPage(page)
        }

        var sdCard:File = Environment.getExternalStorageDirectory()
        var file:File = File(sdCard.toString()+"/SampleMobilePDF")
        if (!file.exists())
            file.mkdirs()

        var fullPath:File = File(file.absolutePath,pdfAdi+".pdf")
        // use closes the stream even if writeTo throws; the document itself is closed afterwards.
        FileOutputStream(fullPath).use { pdfBelge.writeTo(it) }
        pdfBelge.close()
    }
    catch (e:Exception){

    }
}

// Ekran Görüntüsü Al
fun EkranGoruntusuAl(ssAdi: String,context: Context){
    try {
        val ekranGoruntusuKlasoru = File(Environment.getExternalStorageDirectory().toString()+"/SampleMobileSS")
        if(!ekranGoruntusuKlasoru.exists()){
            ekranGoruntusuKlasoru.mkdirs()
        }
        // The context must be an Activity; any other Context makes this cast throw, and the catch
        // below absorbs it.
        val v: View = (context as Activity).getWindow().getDecorView().getRootView()
        v.setDrawingCacheEnabled(true)
        // The cache is copied into a new bitmap before it is turned off, because turning the cache
        // off discards the cached bitmap.
        val bitmap: Bitmap = Bitmap.createBitmap(v.getDrawingCache())
        v.setDrawingCacheEnabled(false)

        val file:File = File(ekranGoruntusuKlasoru.absolutePath,ssAdi+".jpg")

        var fos:FileOutputStream = FileOutputStream(file)
        // Saved as JPEG at quality 100 under SampleMobileSS with the name ssAdi.jpg.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.flush()
        fos.close()
    }
    catch (e:Exception){

    }
}

// Ekran Görüntüsü Paylaş
fun EkranGoruntusuPaylas(ssAdi:String = "",context: Context){
    try {
        var mSsAdi = ssAdi
        // With no name given, a timestamp such as day-month-year_hour-minute-second is used, so
        // each share gets its own file.
        if (mSsAdi.length == 0){
            mSsAdi = SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(Date())
        }

        // This writes the file first. The path built below uses the same folder and ".jpg" suffix,
        // so it points at that file.
        EkranGoruntusuAl(mSsAdi,context)
        val ekranGoruntusuKlasoru = File(Environment.getExternalStorageDirectory().toString()+"/SampleMobileSS")
        if(!ekranGoruntusuKlasoru.exists()){
            ekranGoruntusuKlasoru.mkdirs()
        }
        val fullPath:File = File(ekranGoruntusuKlasoru.absolutePath,mSsAdi+".jpg")
        val ssURI:Uri = Uri.fromFile(fullPath)
        val intent:Intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM,ssURI)
        intent.setType("image/jpg")

        // file:// URI paylaşımına izin vermek için varsayılan VM politikası kurulur
        val policy = StrictMode.VmPolicy.Builder().build()
        StrictMode.setVmPolicy(policy)
        // The chooser lets the user pick the target app; its title is "Paylaş".
        context.startActivity(Intent.createChooser(intent, "Paylaş"))
    }
    catch (e:Exception){
        System.out.println(e.message)
    }

}


// E-Posta kontrolü yapar
fun EPostaKontrol(xStr:String):Boolean{
    // Needs exactly one '@'; the domain part must split on '.' into two or three pieces.
    val mailList = BtDelimitter(xStr,'@')
    if (mailList.size != 2) return false
    val mailList2 = BtDelimitter(mailList[1],'.')
    if (mailList2.size != 3 && mailList2.size != 2) return false

    // With two domain pieces, the last one must be "com".
    if (mailList2.size == 2){
        if (mailList2[1] != "com")
            return false
    }
    else{
        if (mailList2[1] != "com" && mailList2[2] != "tr")
            return false
    }
    return true
}

fun GetDayString(): String {
    val calendar = Calendar.getInstance()
    // Returns the upper-case Turkish name of today's weekday in the device's time zone.
    return when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> "PAZAR"
        Calendar.MONDAY -> "PAZARTESI"
        Calendar.TUESDAY -> "SALI"
        Calendar.WEDNESDAY -> "ÇARŞAMBA"
        Calendar.THURSDAY -> "PERŞEMBE"
        Calendar.FRIDAY -> "CUMA"
        Calendar.SATURDAY -> "CUMARTESİ"
        else -> ""
    }
}

fun PxToDp(px: Float,context: Context):Int{
    // Divides by xdpi over the 160 default density, then rounds to the nearest whole number.
    return Math.round( px / (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT) )
}

/**
 * Uses the display's density scale; toInt truncates, so 10.9 px becomes 10.
 */
fun DpToPx(dp: Float,context: Context):Int{
    val r: Resources = context.getResources()
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        r.getDisplayMetrics()
    ).toInt()
}

/**
 * Applies the user's font scale as well as density, and returns the unrounded float.
 */
fun SpToPx(sp: Float,context: Context):Float{
    val r: Resources = context.getResources()
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, sp, r.displayMetrics
    )
}



// Detay Tablo Datasetindeki bir kolonun tipini döndürür.
// 0 sayısal (int, Double, Decimal, Float)
// 1 Date
// -1 kolon yoksa veya diğer tiplerde
fun DetayKelimeKontrol(string: String,kolonTipDataSet:BtXML.Table): Int{
    // Returns -1 when the column name is not a key in veriler.
    if (kolonTipDataSet.veriler[string] == null) return -1

    // Checks run in this order and the first match wins, so a type text matching both a numeric
    // word and "Date" returns 0.
    if (StringArama(kolonTipDataSet.veriler[string]!!,"int")){
        return 0
    }
    if (StringArama(kolonTipDataSet.veriler[string]!!,"Double")){
        return 0
    }
    if (StringArama(kolonTipDataSet.veriler[string]!!,"Decimal")){
        return 0
    }
    if (StringArama(kolonTipDataSet.veriler[string]!!,"Float")){
        return 0
    }
    if (StringArama(kolonTipDataSet.veriler[string]!!,"Date")){
        return 1
    }
    return -1
}


//girilen ayın başlangıç tarihini verir
fun AyBasTarih(ay: Int, yil: Int): String {
    var cal = Calendar.getInstance()
    // ay is 1-based (1 to 12), while Calendar months are 0-based, hence ay - 1.
    cal.set(yil, ay - 1, 1)
    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH))
    // Output is month.day.year, for example 03.01.yyyy for ay = 3.
    val sdf = SimpleDateFormat("MM.dd.yyyy")
    return sdf.format(cal.getTime())
}

//girilen aydaki, ayın son gününü verir
fun AySonGun(ay: Int, yil: Int): String {
    val cal = Calendar.getInstance()
    // Setting day 1 first makes getActualMaximum measure the target month, so ay = 2 in a leap
    // year gives day 29.
    cal.set(yil, ay - 1, 1)
    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMaximum(Calendar.DAY_OF_MONTH))
    val sdf = SimpleDateFormat("MM.dd.yyyy")
    return sdf.format(cal.getTime())
}

//Hafta bas tarihini verir, Pazartesi olarak
fun HaftaBasTarih(hafta: Int, yil: Int): String {
    val c = Calendar.getInstance()
    c.set(Calendar.YEAR, yil)
    // The current time of day is kept, since only year, week and weekday are set.
    c.set(Calendar.WEEK_OF_YEAR, hafta)
    when (c.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) - 6)
        Calendar.MONDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) + 0)
        // Each branch subtracts the distance to Monday: Tuesday (3) - 1 gives 2, which is MONDAY.
        Calendar.TUESDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) - 1)
        Calendar.WEDNESDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) - 2)
        Calendar.THURSDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) - 3)
        Calendar.FRIDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) - 4)
        Calendar.SATURDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) - 5)
    }
    val sdf = SimpleDateFormat("MM.dd.yyyy")
    return sdf.format(c.getTime())
}

//Hafta son tarihini verir, Pazar olarak
fun HaftaSonTarih(hafta: Int, yil: Int): String {
    val c = Calendar.getInstance()
    c.set(Calendar.YEAR, yil)
    c.set(Calendar.WEEK_OF_YEAR, hafta)
    when (c.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) + 0)
        Calendar.MONDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) + 6)
        // Each branch adds the distance to the next Sunday, as counted by this when block.
        Calendar.TUESDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) + 5)
        Calendar.WEDNESDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) + 4)
        Calendar.THURSDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) + 3)
        Calendar.FRIDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) + 2)
        Calendar.SATURDAY -> c.set(Calendar.DAY_OF_WEEK, c.get(Calendar.DAY_OF_WEEK) + 1)
    }
    val sdf = SimpleDateFormat("MM.dd.yyyy")
    return sdf.format(c.getTime())
}
