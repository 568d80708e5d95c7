/*
 * The activity shows a lookup list in a BtGrid and hands back the key values of the row the user
 * taps. When RehberUseWebServis is set, rows come from a web service: Raporla runs on an
 * AsyncTask, sends the compressed query and credentials over HTTP, and parses the XML reply twice
 * with XmlParse into kolonListe and newDataSet. Otherwise rows come from a BtQuery on the database
 * named by DBName. Searching either rewrites defQRY with a LIKE condition and repeats the request,
 * or filters the loaded grid locally. A cell click stores the result under RehberSonuc, sets
 * RehberKontrol and finishes.
 */
package com.obvatia.bitekmobil

import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.obvatia.BitekTools.BtGrid
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.android.synthetic.main.activity_rehber.*
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * onCreate, the search button, the background request and XmlParse all share these fields;
 * kolonListe is filled by both loading paths and read by the click handler to find key columns by
 * position.
 */
class Rehber : AppCompatActivity() {
    lateinit var qryRehber:BtQuery
    private val compression = BtCompression()
    var qry = ""
    var defQRY = ""
    var lookUp = ""
    /**
     * Column names in grid order; index i is expected to match the i-th '|' part of the clicked
     * row text.
     */
    var kolonListe = ArrayList<String>()
    private var data = ByteArray(0)
    private var serviceResult =  ServiceResult()
    private var error = Error()
    /**
     * Rows built by XmlParse, one Table per Table element in the reply; veriIndex selects the row
     * being filled.
     */
    var newDataSet = ArrayList<Table>()
    /**
     * Column types decoded from the KolonTip reply element; the local path passes it to the grid
     * without filling it.
     */
    var kolonTipDataSet = BtXML.Table()
    private var veriIndex:Int = 0
    /**
     * Plain text of the query last sent, recovered from the compressed message and passed to
     * ExceptYakala when logging errors.
     */
    private var errorSQL =""

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rehber)

        // Uncaught exceptions on any thread go to ExceptYakala, tagged "Rehber".
        Thread.setDefaultUncaughtExceptionHandler(ExceptYakala(this, "Rehber"))

        title = KayitliVeriString("RehberTitle",this)
        lookUp = KayitliVeriString("KeyAlan", this)
        qry = KayitliVeriString("RehberQuery",this)
        // SQL Server's statements wrap the query for the web service only; SQLite knows none of them.
        if (KayitliVeriBool("RehberUseWebServis",this)) qry = "SET NO_BROWSETABLE ON " + " SET ROWCOUNT ${KayitliVeriInt("RehberKayitSinir",this)} " + qry + " SET ROWCOUNT 0 " + " SET NO_BROWSETABLE OFF"
        // defQRY keeps the wrapped query unchanged, so each search is built from it rather than
        // from the previous search's qry.
        defQRY = qry
        if(KayitliVeriBool("RehberUseWebServis",this))
        {
            Thread(Runnable {
                runOnUiThread(Runnable {
                    pbRehber.visibility = View.VISIBLE
                    // RehberSonuc is emptied before loading, so leaving without a pick leaves no
                    // earlier choice behind.
                    VeriKaydetString("", "RehberSonuc",this)
                    WebServer().execute("0")
                })
            }).start()
        }
        else
        {
            Thread(Runnable {
                runOnUiThread(Runnable {
                    // Search stays disabled until rows are loaded and is re-enabled only when the
                    // query finds records.
                    etRehberAra.isEnabled = false
                    btnRehberAra.isEnabled = false
                    VeriKaydetString("","RehberSonuc", this)
                    qryRehber = BtQuery(KayitliVeriString("DBName",this),this )
                    qryRehber.Text = qry
                    // RehberQuery is cleared once its text has been copied into qryRehber.
                    VeriKaydetString("","RehberQuery", this)

                    qryRehber.Open()

                    if (qryRehber.Found())
                    {
                        kolonListe = qryRehber.FieldNames()
                        // REC_NO is taken out of the column list, so it is neither shown in the
                        // grid nor matched by the lookup.
                        val removeList = ArrayList<Int>()
                        for (KolonSay in 0 until kolonListe.size)
                        {
                            if (kolonListe[KolonSay] == "REC_NO")
                                removeList.add(KolonSay)
                        }
                        for (removeIndex in removeList)
                        {
                            kolonListe.removeAt(removeIndex)
                        }

                        qryRehber.First()
                        // Each record becomes a map from column name to value, filled while the
                        // cursor moves forward with Next.
                        val newDataSet = ArrayList<BtGrid.Table>()

                        for (SatirSay in 0 until qryRehber.RecordCount())
                        {
                            newDataSet.add(BtGrid.Table())
                            for (KolonSay in 0 until kolonListe.size)
                            {
                                newDataSet[SatirSay].veriler.put(kolonListe[KolonSay], qryRehber.getFieldByName(kolonListe[KolonSay]))
                            }
                            qryRehber.Next()
                        }

                        val basliklar = ArrayList<String>()
                        for (i in 0 until kolonListe.size)
                        {
                            // Header text is the column name passed through BtFirstUp, with
                            // underscores turned into spaces.
                            basliklar.add(KarakterDegistir(BtFirstUp(kolonListe[i]), '_', ' '))
                        }

                        // The grid gets the query names, which are the keys into each row map, and
                        // the display headers as two lists in the same order.
                        grdRehber.setBaslikSorguList(kolonListe)
                        grdRehber.setBaslikTextList(basliklar)
                        grdRehber.setKolonTipList(kolonTipDataSet)
                        grdRehber.setDataSet(newDataSet)
                        grdRehber.Open()
                        etRehberAra.isEnabled = true
                        btnRehberAra.isEnabled = true
                    }
                    else
                    {
                        tvKayitAdetRehber.text = "0 Kayıt"
                    }
                })
            }).start()
        }


        grdRehber.clickCellBaslik = lookUp
        grdRehber.setOnCellClickListener(object: BtGrid.onCellClickListener {
            override fun BtGridCellClick() {
                runOnUiThread(Runnable {

                    // With several key columns separated by ';', values are taken from the clicked
                    // row in lookUp's order and joined with ';'. Example: lookUp "KOD;AD",
                    // kolonListe [AD, KOD], row text "Ali|12": KOD is at index 1, giving "12",
                    // then AD at index 0 gives "Ali", so the result is "12;Ali".
                    if (lookUp.BtDelimitter(';').size > 1)
                    {
                        val splitRehberSonuc = grdRehber.clickedCellAllText.BtDelimitter('|')
                        val splitLookUp = lookUp.BtDelimitter(';')
                        var rehberSonuc = ""

                        for(lookIndex in 0 until splitLookUp.size)
                        {
                            for (index in 0 until kolonListe.size)
                            {
                                if( kolonListe[index] == splitLookUp[lookIndex])
                                {
                                    if(rehberSonuc.length > 0) {

                                        rehberSonuc += ";"
                                    }

                                    rehberSonuc += splitRehberSonuc[index]
                                }
                            }
                        }

                        VeriKaydetString(rehberSonuc, "RehberSonuc", applicationContext)
                    }
                    else VeriKaydetString(grdRehber.clickedCellText, "RehberSonuc", applicationContext)

                    // RehberKontrol is set here and in onBackPressed, so it is true whether the
                    // user picks a row or backs out.
                    VeriKaydetBool( true,"RehberKontrol", applicationContext)
                    finish()

                })
            }
        })


    }

    /**
     * On the web path the query is rebuilt with a search condition over every column and sent
     * again; otherwise the grid filters the rows it already holds.
     */
    fun btnRehberAraClicked(view :View)
    {
        if(KayitliVeriBool("RehberUseWebServis",this))
        {

            Thread(Runnable {
                runOnUiThread(Runnable {

                    // Until a reply has filled kolonListe there are no columns to search, so the
                    // unmodified query is sent.
                    if(kolonListe.size == 0) qry = defQRY
                    else
                    {
                        // With a WHERE, the search condition goes straight after the first WHERE
                        // and the old condition is bracketed up to its clause end. Example: "...
                        // WHERE A=1 ORDER BY B" with columns X, Y and text k becomes "... WHERE (X
                        // LIKE '%k%' OR Y LIKE '%k%') AND ( A=1 ) ORDER BY B".
                        if(defQRY.contains("WHERE", ignoreCase = true))
                        {
                            val wherePos = defQRY.indexOf("WHERE", ignoreCase = true)
                            val whereSonu = CumleSonu(defQRY, wherePos)
                            qry = defQRY
                            var aramaKosulu = ""

                            for(kolonIndex in 0 until kolonListe.size)
                            {
                                if(aramaKosulu.length > 0)aramaKosulu += " OR "

                                // single quotes are doubled so the search text stays inside the SQL literal
                                aramaKosulu += kolonListe[kolonIndex] + " LIKE '%" + etRehberAra.text.toString().replace("'", "''") + "%'"
                            }

                            // The query is copied one character at a time, so both insertions land
                            // at positions measured in defQRY, not in the growing qry.
                            qry =""
                            for(queryIndex in 0 until defQRY.length)
                            {
                                // Position wherePos + 5 is the character right after "WHERE". With
                                // the wrapper from onCreate, CumleSonu stops at SET ROWCOUNT 0 at
                                // the latest, so the closing bracket lands inside the string.
                                if(queryIndex == wherePos + 5)qry += " ($aramaKosulu) AND ("
                                if(queryIndex == whereSonu)qry += ") "
                                qry += defQRY[queryIndex]
                            }

                        }
                        else
                        {
                            // Without a WHERE, a new WHERE clause holding only the search
                            // condition is placed after the table part of the last FROM.
                            var aramaKosulu = ""

                            for(kolonIndex in 0 until kolonListe.size)
                            {
                                if(aramaKosulu.length > 0)aramaKosulu += " OR "
                                aramaKosulu += kolonListe[kolonIndex] + " LIKE '%" + etRehberAra.text.toString().replace("'", "''") + "%'"
                            }


                            var posFROM = 0
                            var FROM = "FROM"

                            val fromPosArray = ArrayList<Int>()

                            // collect the start positions of every "FROM" in the query
                            var si = 0
                            // si counts how many letters of "FROM" have matched in a row;
                            // uppercaseChar makes the match case-insensitive, and any other
                            // character resets si to 0.
                            for (index in 0 until defQRY.length)
                            {
                                if (defQRY[index].uppercaseChar() == FROM[si])
                                {
                                    if(si == 0)posFROM = index
                                    si++
                                    if(si != FROM.length) continue
                                    fromPosArray.add(posFROM)
                                }
                                si = 0
                            }

                            // Because the last FROM is used, any earlier FROMs, such as those in
                            // subqueries in the select list, stay unchanged in ilkCumle.
                            val ilkCumle = defQRY.substring(0, fromPosArray[fromPosArray.size - 1])

                            qry = (ilkCumle + FROM + " ")

                            var whereVar = false
                            var sqlWrite = false
                            // fromSonu is where the new WHERE goes: before GROUP BY, HAVING, ORDER
                            // BY or the SET ROWCOUNT 0 wrapper.
                            val fromSonu = CumleSonu(defQRY, fromPosArray[fromPosArray.size - 1])

                            // Copying starts one character past "FROM", since qry already ends in
                            // "FROM ", and leading spaces are skipped until sqlWrite turns on.
                            // Example: "SELECT A FROM T ORDER BY A" gives "SELECT A FROM T WHERE
                            // (cond) ORDER BY A".
                            for (start in fromPosArray[fromPosArray.size - 1] + FROM.length + 1 until defQRY.length)
                            {
                                if(!whereVar)
                                {
                                    if (defQRY[start] != ' ')
                                    {
                                        sqlWrite = true
                                    }

                                    if (sqlWrite && start != fromSonu)
                                    {

                                        qry += defQRY[start]
                                    }

                                    else if (sqlWrite && start == fromSonu)
                                    {
                                        // The character at fromSonu follows the new clause; once
                                        // whereVar is set, the rest is copied unchanged.
                                        qry +=  "WHERE ($aramaKosulu) " + defQRY[start]
                                        whereVar = true
                                    }
                                }
                                else
                                {
                                    qry +=  defQRY[start]
                                }
                            }
                        }
                    }

                    pbRehber.visibility = View.VISIBLE
                    // The grid is cleared and RehberSonuc reset before the new request, as on
                    // first load.
                    grdRehber.Clear()
                    VeriKaydetString("", "RehberSonuc",this)
                    WebServer().execute("0")

                })
            }).start()

        }

        else
        {
            // RefreshData filters the loaded rows by the search text and returns the count it
            // shows.
            tvKayitAdetRehber.text = "${ grdRehber.RefreshData(etRehberAra.text.toString())} Kayıt"
        }
    }

    /**
     * doInBackground runs off the UI thread, so the network call in Raporla is allowed; only the
     * parameter "0" triggers it, which is what both callers pass.
     */
    inner class WebServer : AsyncTask<String, Void, Void>() {
        override fun doInBackground(vararg params: String?): Void? {
            if(params[0] == "0")
            {
                Raporla()
            }
            return null
        }
    }

    private fun Raporla()
    {

        // Rows and veriIndex are reset so that XmlParse fills the new reply's rows from index 0.
        newDataSet.clear()
        veriIndex = 0
        // Each value is compressed with BtCompression, and '+' is sent as %2B because a raw '+' in
        // a query string is read as a space.
        val siparisNumarasi = compression.compress(KayitliVeriString("SiparisNumarasi",this)).replace("+", "%2B")
        val siparisSifresi = compression.compress(KayitliVeriString("SiparisSifresi",this)).replace("+", "%2B")
        val kullaniciAdi = compression.compress(KayitliVeriString("KullaniciAdi",this)).replace("+", "%2B")
        val kullaniciSifre = compression.compress(KayitliVeriString("KullaniciSifre",this)).replace("+", "%2B")
        val sirket = compression.compress(KayitliVeriString("Sirket",this)).replace("+", "%2B")
        val mesaj = compression.compress(qry).replace("+", "%2B")

        // Undoing the %2B, the Base64 and the compression gives back the plain query that was
        // sent.
        errorSQL = compression.decompress( Base64.decode( mesaj.replace("%2B", "+"),Base64.NO_PADDING))

        try
        {
            // Credentials, company and query all travel as GET parameters to the Select endpoint
            // under RehberWebServis.
            val url = URL("${KayitliVeriString( "RehberWebServis",this)}/Select?siparisNumarasi=$siparisNumarasi&SiparisSifresi=$siparisSifresi&kullaniciAdi=$kullaniciAdi&kullaniciSifre=$kullaniciSifre&sirket=$sirket&mesaj=$mesaj")
            val urlConnection = url.openConnection() as HttpURLConnection
            val cevap = urlConnection.inputStream.bufferedReader().use { it.readText() }

            // This first parse reads the envelope: dt, xmlSchema, KolonTip, errorCode and
            // errorDetail end up in serviceResult and error.
            XmlParse(cevap)

            data = serviceResult.dt.toByteArray()

            // dt and xmlSchema are each Base64 text over compressed data; TagDecompress combines
            // the two into the row XML parsed below.
            val dtData = compression.decompress(Base64.decode(serviceResult.dt,Base64.NO_PADDING))
            val xmlSchemaData = compression.decompress(Base64.decode(serviceResult.xmlSchema,Base64.NO_PADDING))
            val result = compression.TagDecompress(dtData,xmlSchemaData)

            kolonTipDataSet = BtXML().BtXmlParse(compression.decompress(Base64.decode(serviceResult.kolonTip,Base64.NO_PADDING)))

            // An errorCode of "0" means the rows are valid; any other code leads to the error
            // branch.
            if (error.errorCode == "0")
            {
                // Columns and rows are built on another thread, and only the grid updates are
                // posted to the UI thread.
                Thread(Runnable {

                    // The schema is split on '&' into tag names. Closing tags ("/x"), self-closing
                    // ones ("x/") and the NewDataSet and Table wrappers are skipped, and each
                    // remaining name is added to kolonListe once, keeping the order in which names
                    // first appear.
                    val schemaSplit = xmlSchemaData.BtDelimitter('&')


                    for (i in 0 until schemaSplit.size)
                    {

                        if(schemaSplit[i][0] == '/')continue
                        if(schemaSplit[i][schemaSplit[i].length - 1] == '/')continue


                        if(schemaSplit[i] != "NewDataSet" && schemaSplit[i] != "Table" && schemaSplit[i] != "/NewDataSet" && schemaSplit[i] != "/Table")
                        {
                            var kolonVar = false

                            for(index in 0 until kolonListe.size)
                            {
                                if(kolonListe[index] == schemaSplit[i])
                                {

                                    kolonVar = true
                                    break

                                }

                            }

                            if(!kolonVar)kolonListe.add(schemaSplit[i])
                        }
                    }


                    // This second parse reads the rows: each Table element opens a row, and text
                    // in an element named in kolonListe is stored in that row under the element's
                    // name.
                    XmlParse(result)

                    val newData = ArrayList<BtGrid.Table>()
                    for (rowIndex in 0 until newDataSet.size)
                    {
                        newData.add(BtGrid.Table())
                        // The row's map itself is handed to the grid row; it is not copied.
                        newData[rowIndex].veriler = newDataSet[rowIndex].veriler
                    }

                    val basliklar = ArrayList<String>()
                    for (i in kolonListe)
                    {
                        basliklar.add(BtFirstUp(KarakterDegistir(i, '_', ' ')))
                    }

                    runOnUiThread(Runnable {
                        grdRehber.setBaslikSorguList(kolonListe)
                        grdRehber.setBaslikTextList(basliklar)
                        grdRehber.setKolonTipList(kolonTipDataSet)
                        grdRehber.setDataSet(newData)
                        grdRehber.Open()
                        // The record count comes from the number of Table elements parsed.
                        tvKayitAdetRehber.text = "${newDataSet.size} Kayıt"

                        pbRehber.visibility = View.INVISIBLE
                    })

                }).start()

            }
            else
            {
                runOnUiThread(Runnable {
                    // errorDetail is encoded like the other reply fields; it is logged together
                    // with errorSQL and also shown to the user.
                    val detay = compression.decompress(Base64.decode(error.errorDetail,Base64.NO_PADDING))
                    ExceptYakala(this,"Rehber", errorSQL).ExceptTut(detay)
                    BtMes("Hata", detay, this)


                })
            }

        }
        catch (hata: Exception)
        {
            // The log query waits behind this task on AsyncTask's serial executor, so it is sent once this task ends.
            runOnUiThread { pbRehber.visibility = View.INVISIBLE }
            Thread { ExceptYakala(this,"Rehber", this.errorSQL).ExceptTut(hata.message ?: hata.toString()) }.start()
        }
    }

    // Where the clause that starts at bas ends: at GROUP BY, HAVING, ORDER BY or the wrapping SET ROWCOUNT 0.
    private fun CumleSonu(sorgu: String, bas: Int): Int =
        listOf("GROUP BY", "HAVING", "ORDER BY", "SET ROWCOUNT 0").map { sorgu.indexOf(it, bas, ignoreCase = true) }.filter { it >= 0 }.minOrNull() ?: sorgu.length

    /**
     * A namespace-aware pull parser walks the XML once. currentTag holds the open element's name
     * and is cleared at every end tag, so text between elements is ignored.
     */
    internal fun XmlParse(xmlString: String) {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(xmlString.reader())
        var eventType = parser.eventType
        var currentTag = ""

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {


                XmlPullParser.START_TAG -> {

                    // A Table start adds a row, and its end advances veriIndex, so
                    // newDataSet[veriIndex] is always the row last opened.
                    if(parser.name == "Table")newDataSet.add(Table())
                    currentTag = parser.name
                }
                XmlPullParser.END_TAG -> {

                    if(parser.name == "Table") veriIndex++
                    currentTag = ""
                }
                XmlPullParser.TEXT -> {

                          if(currentTag.isNotEmpty())
                          {
                              when(currentTag)
                              {
                                  "xmlSchema" -> serviceResult.xmlSchema = parser.text
                                  "errorDetail" -> error.errorDetail = parser.text
                                  "dt" -> serviceResult.dt = parser.text
                                  "errorCode" -> error.errorCode = parser.text
                                  "KolonTip" -> serviceResult.kolonTip = parser.text

                              }

                              // Text whose element name equals a known column is stored in the
                              // current row under that name.
                              kolonListe.filter{ it == currentTag }.forEach{ newDataSet[veriIndex].veriler.put(it,parser.text) }
                          }
                }
            }
            eventType = parser.next()
        }
    }

    /**
     * One result row, mapping column name to its text.
     */
    class Table
    {
        var veriler = HashMap<String,String>()
    }

    /**
     * Reply fields as received, still Base64 over compressed data.
     */
    private class ServiceResult
    {
        var dt = ""
        var xmlSchema = ""
        var kolonTip = ""
    }

    /**
     * Service status: errorCode "0" is success; errorDetail is encoded like the data fields.
     */
    private class Error
    {
        var errorCode = ""
        var errorDetail = ""
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean
    {
        menuInflater.inflate(R.menu.rehber_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        when(item!!.itemId)
        {
             // Shows the current qry, which after a search includes the added condition.
             R.id.menu_sqlsorgu -> {
                 BtMes("Bilgi", qry, this)
             }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * RehberKontrol is set as on a cell click, but RehberSonuc keeps the empty value written when
     * loading began.
     */
    override fun onBackPressed()
    {
        super.onBackPressed()
        VeriKaydetBool( true,"RehberKontrol", applicationContext)
        finish()
    }
}
