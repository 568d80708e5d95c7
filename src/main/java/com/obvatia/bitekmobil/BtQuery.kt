/*
 * Runs a query either against a local SQLite database through a cursor, or against a remote HTTP
 * service whose XML reply is parsed into an in-memory list of rows, each a map from column name to
 * text. Callers build the statement in Text (directly or with Add), set btUseWebServis and
 * centerServiceDB, then call Open. In web mode the request and both parse passes run on background
 * threads, and serviceCheck turns true only when the last of them finishes, so it is the signal to
 * wait for before reading rows. The navigation and field getters branch on btUseWebServis, moving
 * either the cursor or useWebServisIndex, and Close resets the web-mode state and Text for the
 * next query.
 */
package com.obvatia.bitekmobil

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.AsyncTask
import android.util.Base64
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class BtQuery(private var dbName: String = "", private var context: Context){
    private var active = false
    private var db: SQLiteDatabase? = null
    private lateinit var cursor: Cursor

    var btUseWebServis = false
    var centerServiceDB = false
    /**
     * Current row in web mode; it indexes newDataSet and is moved by First, Next and Back.
     */
    var useWebServisIndex = 0

    /**
     * Slot in newDataSet that XmlParse writes column text into; it advances at each closing Table
     * tag.
     */
    private var veriIndex = 0
    private var serviceResult = ServiceResult()
    private var newDataSet = arrayListOf<Table>()
    /**
     * Replaced only when a reply carries KolonTip text, so otherwise it keeps the value from an
     * earlier reply.
     */
    private var kolonTipDataSet = BtXML.Table()
    private var table = Table()
    private var error = Error()
    private var data = "".toByteArray()
    private val compression = BtCompression()

    /**
     * Column names in the order used by getFieldByIndex and getFieldCount; it is rebuilt from the
     * schema only while empty.
     */
    var kolonListe = arrayListOf<String>()
    /**
     * Written from background threads and read by the caller, so it is volatile; Open sets it
     * false and every exit path of the service methods sets it back to true.
     */
    @Volatile var serviceCheck = true

    /**
     * In local mode this is the SQL for rawQuery or execSQL; in web mode it is compressed and sent
     * as the mesaj parameter.
     */
    var Text = ""

    private class ServiceResult{
        var dt = ""
        var xmlSchema = ""
        var kolonTip = ""
    }

    private class Error{
        var errorCode= ""
        var errorDetail= ""
    }

    private class Table{
        var veriler = hashMapOf<String,String>()
    }

    inner class WebServer : AsyncTask<String, Void, Void>(){
        override fun doInBackground(vararg params: String?): Void? {
            // "0" selects the central request and "1" the one built from stored credentials; Open
            // passes only these two values.
            if (params[0] == "0"){
                CenterServiceDB()
            }else if (params[0] == "1"){
                LocalServiceDB()
            }
            return null
        }
    }

    /**
     * The reply is parsed twice: first the envelope (dt, xmlSchema, errorCode, errorDetail,
     * KolonTip), then the decompressed table data that TagDecompress rebuilds from dt and the
     * schema.
     */
    private fun CenterServiceDB(){
        // '+' is escaped so the compressed values survive the query string
        val siparisNumarasi = compression.compress("AYZSETUP").replace("+","%2B")
        val siparisSifresi = compression.compress("AYZSETUP").replace("+","%2B")
        val kullaniciAdi = compression.compress(" ").replace("+","%2B")
        val kullaniciSifre = compression.compress(" ").replace("+","%2B")
        val sirket = compression.compress(KayitliVeriString("ANADB",context)).replace("+","%2B")
        val mesaj = compression.compress(Text).replace("+","%2B")

        try {
            val url = URL("${KayitliVeriString("CenterServiceURL", context)}/Select?siparisNumarasi=$siparisNumarasi&SiparisSifresi=$siparisSifresi&kullaniciAdi=$kullaniciAdi&kullaniciSifre=$kullaniciSifre&sirket=$sirket&mesaj=$mesaj")
            val cevap = (url.openConnection() as HttpURLConnection).inputStream.bufferedReader().use { it.readText() }
            XmlParse(cevap)
            data = serviceResult.dt.toByteArray()
            // data and tag dictionary arrive Base64 encoded and compressed
            val dtData = compression.decompress(Base64.decode(serviceResult.dt, Base64.NO_PADDING))
            val xmlSchemaData = compression.decompress(Base64.decode(serviceResult.xmlSchema, Base64.NO_PADDING))
            val tableData = compression.TagDecompress(dtData, xmlSchemaData)

            if (serviceResult.kolonTip.length > 0){
                val kolonTip = compression.decompress(Base64.decode(serviceResult.kolonTip, Base64.NO_PADDING))
                kolonTipDataSet = BtXML().BtXmlParse(kolonTip)
            }

            // The row parse runs on a further thread, so doInBackground returns before the rows
            // exist and only serviceCheck marks completion.
            if (error.errorCode == "0"){
                Thread{
                    if (kolonListe.size == 0){
                        val tmpData = BtDelimitter(xmlSchemaData, '&')
                        for (data in tmpData){
                            // Tokens that start or end with '/' and the NewDataSet and Table
                            // wrappers are not columns; for the tokens NewDataSet, Table, AD, /AD,
                            // /Table, only AD is added.
                            if (data[0] != '/' && data[data.length-1] != '/'  && data != "NewDataSet" && data != "Table" && data != "/NewDataSet" && data != "/Table"){
                                if (!kolonListe.contains(data)){
                                    kolonListe.add(data)
                                }
                            }
                        }
                    }
                    XmlParse(tableData)
                    serviceCheck = true
                }.start()
            }else{
                (context as Activity).runOnUiThread(Runnable {
                    BtMes("Hata", compression.decompress(Base64.decode(error.errorDetail, Base64.NO_PADDING)), context)
                })
                serviceCheck = true
            }
        }catch(e: Exception){
            e.printStackTrace()
            serviceCheck = true
        }
    }

    /**
     * Same flow as CenterServiceDB, but the order, user and company values come from stored
     * settings under their own keys, and a failure is not printed.
     */
    private fun LocalServiceDB(){
        val siparisNumarasi = compression.compress(KayitliVeriString("SiparisNumarasi",context)).replace("+","%2B")
        val siparisSifresi = compression.compress(KayitliVeriString("SiparisSifresi",context)).replace("+","%2B")
        val kullaniciAdi = compression.compress(KayitliVeriString("KullaniciAdi",context)).replace("+","%2B")
        val kullaniciSifre = compression.compress(KayitliVeriString("KullaniciSifre",context)).replace("+","%2B")
        val sirket = compression.compress(KayitliVeriString("Sirket",context)).replace("+","%2B")
        val mesaj = compression.compress(Text).replace("+","%2B")

        try {
            val url = URL("${KayitliVeriString("CenterServiceURL", context)}/Select?siparisNumarasi=$siparisNumarasi&SiparisSifresi=$siparisSifresi&kullaniciAdi=$kullaniciAdi&kullaniciSifre=$kullaniciSifre&sirket=$sirket&mesaj=$mesaj")
            val cevap = (url.openConnection() as HttpURLConnection).inputStream.bufferedReader().use { it.readText() }

            XmlParse(cevap)
            data = serviceResult.dt.toByteArray()
            val dtData = compression.decompress(Base64.decode(serviceResult.dt, Base64.NO_PADDING))
            val xmlSchemaData = compression.decompress(Base64.decode(serviceResult.xmlSchema, Base64.NO_PADDING))
            val tableData = compression.TagDecompress(dtData, xmlSchemaData)

            if (serviceResult.kolonTip.length > 0){
                val kolonTip = compression.decompress(Base64.decode(serviceResult.kolonTip, Base64.NO_PADDING))
                kolonTipDataSet = BtXML().BtXmlParse(kolonTip)
            }

            if (error.errorCode == "0"){
                Thread{
                    if (kolonListe.size == 0){
                        val tmpData = BtDelimitter(xmlSchemaData, '&')
                        for (data in tmpData){
                            if (data[0] != '/' && data[data.length-1] != '/'  && data != "NewDataSet" && data != "Table" && data != "/NewDataSet" && data != "/Table"){
                                if (!kolonListe.contains(data)){
                                    kolonListe.add(data)
                                }
                            }
                        }
                    }

                    XmlParse(tableData)
                    serviceCheck = true
                }.start()
            }else{
                (context as Activity).runOnUiThread(Runnable {
                    BtMes("Hata", compression.decompress(Base64.decode(error.errorDetail, Base64.NO_PADDING)), context)
                })
                serviceCheck = true
            }
        }catch(e: Exception){
            serviceCheck = true
       }
    }

    /**
     * At each opening Table tag an empty row is appended, and veriIndex moves on at the closing
     * tag, so row n is created when the list grows to n+1 and is filled at index n. Text whose
     * enclosing tag is in kolonListe goes into that row, and the envelope tags fill serviceResult
     * and error.
     */
    private fun XmlParse(xml: String){
        val factory = XmlPullParserFactory.newInstance()
        factory.setNamespaceAware(true)
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xml))

        var event = parser.eventType
        var tag = ""

        while (event != XmlPullParser.END_DOCUMENT) {
            if(event == XmlPullParser.START_TAG) {
                if (parser.name == "Table"){
                    newDataSet.add(Table())
                }
                tag = parser.name
            }else if(event == XmlPullParser.END_TAG){
                if (parser.name == "Table"){
                    veriIndex++
                }
                tag = ""
            }else if(event == XmlPullParser.TEXT){
                // Closing tags reset tag to empty, so text between elements is ignored.
                if (tag.length > 0){
                    when (tag){
                        "dt" -> {
                            serviceResult.dt = parser.text
                        }
                        "xmlSchema" -> {
                            serviceResult.xmlSchema = parser.text
                        }
                        "errorCode" -> {
                            error.errorCode = parser.text
                        }
                        "errorDetail" -> {
                            error.errorDetail = parser.text
                        }
                        "KolonTip" -> {
                            serviceResult.kolonTip = parser.text
                        }
                    }

                    // kolonListe holds no duplicates, so this writes at most one value for each
                    // text event.
                    kolonListe.filter { it == tag }.map {
                        newDataSet[veriIndex].veriler.put(it,parser.text)
                    }
                }
            }

            event = parser.next()
        }
    }

    fun Write(i: Int){
        println(">>${newDataSet[i].veriler}")
    }

    /**
     * Opens or creates the database file on every call and reports failures only to standard
     * output.
     */
    fun ExecSQL(){
        try {
            db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
            db!!.execSQL(Text)
        }catch (e: Exception){
            println("!!${e.message}")
        }
    }

    fun Open(){
        if (btUseWebServis){
            val webServer = WebServer()
            // Cleared before the task starts so that a caller polling serviceCheck cannot see a
            // stale true.
            serviceCheck = false
            if (centerServiceDB){
                webServer.execute("0")
            }else{
                webServer.execute("1")
            }
        }else{
            // Failures are swallowed, so the cursor may stay uninitialized and the getters that
            // catch exceptions fall back to their defaults.
            try {
                db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
                cursor = db!!.rawQuery(Text, null)
                active = true
            }catch (e: Exception){
            }
        }
    }

    fun Found(): Boolean{
        if (!btUseWebServis){
            try{
                return cursor.moveToFirst()
            }catch(e: Exception){
                return false
            }
        }else{
            // In web mode this only tells whether any row was parsed; it does not move
            // useWebServisIndex.
            return newDataSet.size > 0
        }
    }

    fun Delete(tableName: String, whereStr: String){
        try {
            db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
            db!!.delete(tableName, whereStr, null)
        }catch (e: Exception){
            println("<<${e.message}")
        }
    }

    fun DeleteAll(tableName: String){
        // An empty where clause adds no WHERE to the delete, so every row in the table is removed.
        Delete(tableName, "")
    }

    fun Edit(tableName: String, whereStr: String, values: ContentValues){
        try {
            db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
            db!!.update(tableName, values, whereStr, null)
        }catch (e: Exception){
        }
    }

    fun Insert(tableName: String, values: ContentValues){
        try {
            db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
            db!!.insert(tableName, null, values)
        }catch (e: Exception){
        }
    }

    /**
     * Any exception, including reading the lateinit cursor before Open has set it, maps to an
     * empty string.
     */
    fun getStringField(i: Int): String{
        try {
            return cursor.getString(i)
        }catch(e: Exception){
            return ""
        }
    }

    fun getIntField(i: Int): Int{
        try {
            return cursor.getInt(i)
        }catch(e: Exception){
            // -1 is the fallback on any exception, so it matches a stored value of -1.
            return -1
        }
    }

    fun getBoolField(i: Int): Boolean{
        try {
            return cursor.getInt(i) != 0
        }catch(e: Exception){
            return false
        }
    }

    fun getFieldByName(name: String): String{
        if (btUseWebServis){
            // A column missing from the row gives the string "null", because toString is called on
            // a null map value.
            return newDataSet[useWebServisIndex].veriler[name].toString()
        }else{
            try {
                // An unknown name makes getColumnIndex return -1, and getStringField turns the
                // resulting exception into "".
                return getStringField(cursor.getColumnIndex(name))
            }catch(e: Exception){
                return ""
            }
        }
    }

    fun getFieldByIndex(index: Int): String{
        // Web mode only; the index follows kolonListe order, not the order of the reply.
        return newDataSet[useWebServisIndex].veriler[kolonListe[index]].toString()
    }

    fun getFieldCount(): Int{
        return kolonListe.size
    }

    fun RecordCount(): Int{
        if (btUseWebServis){
            return newDataSet.size
        }else{
            return cursor.count
        }
    }

    fun FieldCount(): Int{
        // Reads only the cursor; in web mode getFieldCount is the counterpart.
        return cursor.columnCount
    }

    fun FieldNames(): ArrayList<String>{
        var sutunlar = ArrayList<String>()
        for (i in 0..FieldCount() - 1){
            sutunlar.add(cursor.getColumnName(i))
        }
        return sutunlar
    }

    fun Next(): Boolean{
        if (btUseWebServis){
            // The index is clamped to the last row; with three rows and the index at 2, it becomes
            // 3, is reset to 2, and the call returns false.
            useWebServisIndex++
            if (useWebServisIndex>=newDataSet.size){
                useWebServisIndex = newDataSet.size-1
                return false
            }else{
                return true
            }
        }else{
            return cursor.moveToNext()
        }
    }

    fun First(): Boolean{
        if (btUseWebServis){
            // Always returns true in web mode, even when no rows were parsed.
            useWebServisIndex = 0
            return true
        }else{
            return cursor.moveToFirst()
        }
    }

    fun Back(): Boolean{
        if (btUseWebServis){
            // Clamped at 0, so a Back from the first row stays there and returns false.
            useWebServisIndex--
            if (useWebServisIndex<0){
                useWebServisIndex = 0
                return false
            }else{
                return true
            }
        }else{
            return cursor.moveToPrevious()
        }
    }

    fun Add(str: String){
        // Appends with no separator, so callers supply their own spaces.
        Text += str
    }

    fun Close(){
        // Clearing kolonListe makes the next web query rebuild the column list; the cursor and the
        // database are left as they are.
        newDataSet.clear()
        kolonListe.clear()
        useWebServisIndex=0
        veriIndex=0
        Text = ""
    }

    fun KolonTipList(): BtXML.Table{
        return kolonTipDataSet
    }
}
