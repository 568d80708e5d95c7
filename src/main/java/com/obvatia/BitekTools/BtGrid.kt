/*
 * A scrollable data grid built on LinearLayout. It loads rows either by running its own query
 * through BtQuery or from a list the caller supplies, then draws one page of them into a
 * TableLayout with a header row and a row-number column. Rows move from dataSet (every loaded row)
 * to gosterilenDataSet (the filtered rows, the same Table objects), and Open's worker thread turns
 * them into labels that it posts to the UI thread. Paging, filtering and redrawing all end in
 * Open, and the refresh flag decides whether Open queries again or only redraws. The kilit lock is
 * shared by setDataSet, RefreshData, Clear and Open's worker.
 */
package com.obvatia.BitekTools

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.Toast
import com.obvatia.bitekmobil.BtDelimitter
import com.obvatia.bitekmobil.BtFirstUp
import com.obvatia.bitekmobil.BtFloatToStrOnd
import com.obvatia.bitekmobil.BtMes
import com.obvatia.bitekmobil.BtQuery
import com.obvatia.bitekmobil.BtXML
import com.obvatia.bitekmobil.DetayKelimeKontrol
import com.obvatia.bitekmobil.DpToPx
import com.obvatia.bitekmobil.KarakterDegistir
import com.obvatia.bitekmobil.KayitliVeriInt
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import com.obvatia.bitekmobil.StringArama
import com.obvatia.bitekmobil.StringKisalt
import com.obvatia.bitekmobil.TarihDuzenle

/**
 * The lateinit views below are bound only in onFinishInflate. Any method that touches them runs
 * only after the layout has finished inflating.
 */
public class BtGrid : LinearLayout {

    /**
     * Holds the header row and one TableRow per shown row. Open empties it at the start of every
     * run.
     */
    internal lateinit var tlBtGrid: TableLayout
    /**
     * Previous-page button. Open shows it only when sayfaNo is not 0, so the buttons never take
     * the page below 0.
     */
    internal lateinit var btnBtGridSol: Button
    /**
     * Next-page button. Open shows it only when rows remain after the current page.
     */
    internal lateinit var btnBtGridSag: Button
    /**
     * Shown while Open builds the table, and hidden again in Open's last UI post.
     */
    internal lateinit var pbBtGrid: ProgressBar
    /**
     * Cell taps fill the clickedCell fields and call this listener only when it is set. With no
     * listener, a tap changes nothing.
     */
    internal var mListener: onCellClickListener? = null
    /**
     * Every loaded row. This is the list object the caller passed to setDataSet, or the one Open
     * built from the query, so Clear empties the caller's own list.
     */
    private var dataSet = arrayListOf<Table>()
    /**
     * The rows that paging and drawing read. RefreshData refills it from dataSet with a filter,
     * and cell tags index into it.
     */
    internal var gosterilenDataSet = arrayListOf<Table>()
    /**
     * Every label made by the last Open run, including the header and row-number labels. The
     * long-press menu restyles the whole list at once, so it must be cleared at the start of each
     * run.
     */
    internal var lblList = arrayListOf<BtLabel>()
    // Open's worker holds it while it reads the rows; whoever changes them waits for it.
    private val kilit = Any()
    /**
     * Zero-based page index. The buttons change it, while setDataSet and RefreshData reset it to
     * 0.
     */
    internal var sayfaNo: Int = 0
    /**
     * When false, each cell shows its text passed through StringKisalt with 13, and the full text
     * is kept in the label. Long-press item 0 flips it.
     */
    internal var gridColumns: Boolean = false
    /**
     * True means the next Open redraws from gosterilenDataSet without querying. Paging and
     * RefreshData set it, and Open clears it after it has decided.
     */
    internal var refresh: Boolean = false
    /**
     * When true, labels use text size 18 and rows 35dp high instead of size 14 and wrap-content
     * height. Long-press item 1 flips it.
     */
    internal var gridBuyukMu: Boolean = false
    /**
     * Read from the BtRun XML attribute. Only when this is true and refresh is false does Open run
     * the query.
     */
    var btRun: Boolean = false
    var btUseWebServis: Boolean = false
    /**
     * Header captions. When empty, headers are made from baslikSorguList with BtFirstUp.
     */
    private var baslikTextList = ArrayList<String>()
    /**
     * Column keys into Table.veriler. Their order sets the cell order in every row. When empty,
     * the first query that finds records fills it and baslikTextList, and later queries then keep
     * those columns.
     */
    private var baslikSorguList = ArrayList<String>()
    /**
     * Passed with each column key to DetayKelimeKontrol to choose how a cell is formatted. Every
     * query that finds records replaces it.
     */
    private var kolonTipList = BtXML.Table()
    /**
     * Optional label outside the grid. Open sets it to the shown row count followed by " Kayıt".
     */
    var lblKayitAdet: BtLabel? = null
    /**
     * Column key whose value a tap copies into clickedCellText. While this is empty,
     * clickedCellText keeps its previous value.
     */
    var clickCellBaslik = ""
    /**
     * Absolute index into gosterilenDataSet of the last tapped row. It is -1 until the first tap.
     */
    var clickedCellIndex = -1
    /**
     * All values of the tapped row in baslikSorguList order, joined with "|". For columns A and B
     * holding "x" and "y", the result is "x|y".
     */
    var clickedCellAllText = ""
    var clickedCellText = ""
    /**
     * One BtQuery is reused for every Open run and closed at the end of each worker run.
     */
    lateinit var fqr: BtQuery
    /**
     * Query text that Open sends to fqr. It is also shown to admin users through the menus.
     */
    var BtSQL = SQL()

    /**
     * Copied into fqr before each query, together with btUseWebServis.
     */
    var centerServiceDB = false

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    /**
     * Layout inflation uses this constructor, so the BtRun and BtUseWebServis attributes are read
     * from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    /**
     * fqr is created before the layout is inflated. Both flags default to false, and an exception
     * while reading them is swallowed, leaving whatever was read so far. recycle runs in finally
     * either way.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        fqr = BtQuery(context = context)
        this.setGravity(Gravity.CENTER)
        // Inflates btgrid as children of this view, so the findViewById calls in onFinishInflate
        // find the table, buttons and progress bar.
        View.inflate(context, R.layout.btgrid, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BtGrid, defStyle, 0)
        try {
            btRun = typedArray.getBoolean(R.styleable.BtGrid_BtRun, false)
            btUseWebServis = typedArray.getBoolean(R.styleable.BtGrid_BtUseWebServis, false)
        } catch (e: Exception) {
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * Starts with the table shown but the paging buttons and progress bar hidden. The two buttons
     * then page through rows that are already loaded.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        tlBtGrid = findViewById(R.id.tlBtGrid)
        btnBtGridSol = findViewById(R.id.btnBtGridSol)
        btnBtGridSag = findViewById(R.id.btnBtGridSag)
        pbBtGrid = findViewById(R.id.pbBtGrid)
        btnBtGridSol.visibility = View.INVISIBLE
        btnBtGridSag.visibility = View.INVISIBLE
        pbBtGrid.visibility = View.INVISIBLE
        // Next page: sets refresh so Open redraws from gosterilenDataSet without running the query
        // again. Both buttons stay hidden until Open's last UI post decides which to show for the
        // new page.
        btnBtGridSag.setOnClickListener {
            sayfaNo++
            refresh = true
            pbBtGrid.visibility = View.VISIBLE
            tlBtGrid.visibility = View.INVISIBLE
            btnBtGridSag.visibility = View.INVISIBLE
            btnBtGridSol.visibility = View.INVISIBLE
            Open()
        }
        // Previous page, handled the same way as next.
        btnBtGridSol.setOnClickListener {
            sayfaNo--
            refresh = true
            pbBtGrid.visibility = View.VISIBLE
            tlBtGrid.visibility = View.INVISIBLE
            btnBtGridSag.visibility = View.INVISIBLE
            btnBtGridSol.visibility = View.INVISIBLE
            Open()
        }
    }

    /**
     * One grid row, mapping column key to value text. Column order comes from baslikSorguList, not
     * from the map.
     */
    public class Table {
        var veriler = HashMap<String, String>()
    }

    /**
     * Kept by reference. When the query fills the headers, Open appends to this same list.
     */
    public fun setBaslikTextList(baslikTextList: ArrayList<String>) {
        this.baslikTextList = baslikTextList
    }

    /**
     * Kept by reference. When non-empty, Open sends a copy to fqr as kolonListe before querying,
     * and uses this order for the cells.
     */
    public fun setBaslikSorguList(baslikSorguList: ArrayList<String>) {
        this.baslikSorguList = baslikSorguList
    }

    /**
     * The next query that finds records overwrites it.
     */
    public fun setKolonTipList(kolonTipList: BtXML.Table) {
        this.kolonTipList = kolonTipList
    }

    /**
     * The caller's list is kept by reference and the page resets to 0. gosterilenDataSet gets the same
     * Table objects, not copies.
     */
    public fun setDataSet(dataSet: ArrayList<Table>) {
        synchronized(kilit) {
            // Does not redraw. With btRun true, a plain Open call would query again and replace
            // these rows. RefreshData sets refresh first, so it shows the rows as given.
            this.dataSet = dataSet
            gosterilenDataSet.clear()
            sayfaNo = 0
            for (i in 0..dataSet.size - 1) {
                gosterilenDataSet.add(dataSet[i])
            }
        }
    }

    /**
     * The grid is filtered without querying again. A row is kept if any of its values matches
     * araStr; an empty araStr keeps all rows. Returns the number of rows kept. gosterilenDataSet is filled
     * before Open starts its thread, so this count is final.
     */
    public fun RefreshData(araStr: String = ""): Int {
        synchronized(kilit) {
            // Set inside the lock so that the Open started below redraws these rows rather than
            // querying again.
            refresh = true
            gosterilenDataSet.clear()
            if (araStr.length == 0) {
                for (i in 0..dataSet.size - 1) {
                    gosterilenDataSet.add(dataSet[i])
                }
            } else {
                // Each value of each row is checked with StringArama against araStr. The break
                // stops at the first match, so a row with two matching values is added only once.
                for (i in 0..dataSet.size - 1) {
                    for ((key, value) in dataSet[i].veriler) {
                        if (StringArama(dataSet[i].veriler[key].toString(), araStr)) {
                            gosterilenDataSet.add(dataSet[i])
                            break
                        }
                    }
                }
            }
            // The filtered count has changed, so the old page could lie past the end. Drawing
            // starts again from page 0.
            sayfaNo = 0
        }
        // These view changes run on the calling thread, so RefreshData is meant to be called from
        // the UI thread, as Android requires for views.
        btnBtGridSag.visibility = View.INVISIBLE
        btnBtGridSol.visibility = View.INVISIBLE
        pbBtGrid.visibility = View.VISIBLE
        tlBtGrid.visibility = View.INVISIBLE
        Open()
        return gosterilenDataSet.size
    }

    /**
     * Counts the filtered rows, not every loaded row. After a query, it is correct only once
     * Open's worker has called setDataSet.
     */
    public fun RecordCount(): Int {
        return gosterilenDataSet.size
    }

    /**
     * Returns before the grid is built. Anything that depends on a fresh query's rows must wait
     * for the worker, for example until the cell listener or lblKayitAdet shows the new count.
     */
    public fun Open() {
        // The grid is built on a worker thread. Every change to views already in the window is
        // posted to the UI thread with runOnUiThread. The cast requires this view to live in an
        // Activity context; any other context throws ClassCastException.
        // One worker at a time builds the table, and the rows stay as they are while it does.
        Thread(Runnable { synchronized(kilit) {
            (context as Activity).runOnUiThread {
                // Posted before any row. Posts from one thread run on the UI thread in order, so
                // the old rows are removed before the new ones are added.
                tlBtGrid.visibility = View.INVISIBLE
                pbBtGrid.visibility = View.VISIBLE
                tlBtGrid.removeAllViews()
            }
            // A paging or filter redraw skips this block and draws whatever gosterilenDataSet
            // holds.
            if (btRun && !refresh) {
                // The query uses BtSQL.text as it stands when the worker runs, not when Open was
                // called.
                fqr.Text = BtSQL.text
                fqr.btUseWebServis = btUseWebServis

                fqr.centerServiceDB = centerServiceDB

                if (baslikSorguList.size != 0) {
                    // A copy is passed, so any change fqr makes to its kolonListe does not reach
                    // baslikSorguList.
                    fqr.kolonListe = ArrayList(baslikSorguList)
                }
                fqr.Open()
                // Wait until the query service has answered
                while (!fqr.serviceCheck) {
                    Thread.sleep(50)
                }

                if (fqr.Found()) {
                    kolonTipList = fqr.KolonTipList()

                    // With no columns set, the query's kolonListe becomes the keys. Each caption
                    // is the key passed through KarakterDegistir with '_' and ' ', then BtFirstUp.
                    if (baslikSorguList.size == 0) {
                        for (kolonAdi in fqr.kolonListe) {
                            baslikSorguList.add(kolonAdi)
                            baslikTextList.add(BtFirstUp(KarakterDegistir(kolonAdi, '_', ' ')))
                        }
                    }
                    // The cursor starts at the first record and Next is called after each row, so
                    // row i holds record i. With 0 records, the range 0..-1 is empty.
                    fqr.First()
                    var yeniDataSet = ArrayList<Table>()
                    for (i in 0..fqr.RecordCount()-1) {
                        yeniDataSet.add(Table())
                        for (kolonAdi in baslikSorguList) {
                            yeniDataSet[i].veriler.put(kolonAdi, fqr.getFieldByName(kolonAdi))
                        }
                        fqr.Next()
                    }
                    // setDataSet takes kilit again on this thread. The lock is reentrant, so this
                    // does not block. It also resets sayfaNo, so a new query always starts at page
                    // 0.
                    setDataSet(yeniDataSet)
                } else {
                    // With no records, the grid shows the no-records label instead of a table.
                    setDataSet(ArrayList())
                }
            }
            // Cleared so that the next plain Open call queries again.
            refresh = false
            if (gosterilenDataSet.size == 0) {
                (context as Activity).runOnUiThread {
                    lblKayitAdet?.setText("0 Kayıt")
                    val lblKayitBulunamadi = findViewById<BtLabel>(R.id.lblKayitBulunamadi)
                    lblKayitBulunamadi.visibility = View.VISIBLE
                    // The long-press that shows BtSQL.text is attached only when
                    // KayitliVeriString("Admin") returns "E".
                    if (KayitliVeriString("Admin", context).equals("E")) {
                        lblKayitBulunamadi.setOnLongClickListener {
                            val items = arrayOf<CharSequence>("SQL Kaynağını Göster")
                            val builder = android.support.v7.app.AlertDialog.Builder(context)
                            builder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
                                if (item == 0) {
                                    BtMes("Mesaj", BtSQL.text, context)
                                }
                            })
                            val alert = builder.create()
                            // Must be requested before show. The dialog then sits at the bottom
                            // centre with no title.
                            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                            val wmlp = alert.window!!.attributes
                            wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                            alert.show()
                            true
                        }
                    }
                    // The table stays hidden, and only the progress bar is removed.
                    pbBtGrid.visibility = View.INVISIBLE
                }
            } else {
                (context as Activity).runOnUiThread {
                    val lblKayitBulunamadi = findViewById<BtLabel>(R.id.lblKayitBulunamadi)
                    lblKayitBulunamadi.visibility = View.INVISIBLE
                    lblKayitAdet?.setText(RecordCount().toString() + " Kayıt")
                }
                // Every row gets an empty value for any listed column it lacks. The cell loop only
                // emits a cell when the key exists, so a missing key would shift later cells under
                // the wrong header. gosterilenDataSet holds the same Table objects as dataSet, so the
                // caller's rows gain these keys too.
                lblList.clear()
                for (i in 0..gosterilenDataSet.size - 1) {
                    for (kolonAdi in baslikSorguList) {
                        var varmi = false
                        for ((key, value) in gosterilenDataSet[i].veriler) {
                            if (kolonAdi == key) {
                                varmi = true
                                break
                            }
                        }
                        if (!varmi) {
                            gosterilenDataSet[i].veriler.put(kolonAdi, "")
                        }
                    }
                }
                // Header row. Its first cell is blank and sits above the row-number column.
                var tr = TableRow(context)
                var lbl = BtLabel(context)
                lbl.setTextSize(14f)
                lbl.setText("")
                lblList.add(lbl)
                lbl.setBackgroundResource(R.drawable.grid_column_satir_no)
                lbl.setGravity(Gravity.LEFT)
                lbl.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                lbl.setTextColor(Color.WHITE)
                if (gridBuyukMu) {
                    lbl.setTextSize(18f)
                    lbl.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 35f.DpToPx(context)))
                }
                (context as Activity).runOnUiThread {
                    tr.addView(lbl)
                }
                // Headers come from baslikTextList when given, but cells follow baslikSorguList.
                // The two lists need the same length and order for headers to line up with their
                // columns.
                if (baslikTextList.size != 0) {
                    for (baslik in baslikTextList) {

                        var lbl = BtLabel(context)
                        lbl.setTextSize(14f)
                        lbl.setText(baslik)
                        lbl.setBtFullText(lbl.getText().toString())
                        lblList.add(lbl)
                        lbl.setBackgroundResource(R.drawable.grid_column_dizayn)
                        lbl.setGravity(Gravity.LEFT)
                        lbl.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                        lbl.setTextColor(Color.WHITE)
                        if (gridBuyukMu) {
                            lbl.setTextSize(18f)
                            lbl.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 35f.DpToPx(context)))
                        }
                        (context as Activity).runOnUiThread {
                            tr.addView(lbl)
                        }
                    }
                    (context as Activity).runOnUiThread {
                        tlBtGrid.addView(tr)
                    }
                } else {
                    for (kolonAdi in baslikSorguList) {
                        var nBaslik = BtFirstUp(kolonAdi)
                        var lbl = BtLabel(context)
                        lbl.setTextSize(14f)
                        lbl.setText(nBaslik)
                        lbl.setBtFullText(lbl.getText().toString())
                        lblList.add(lbl)
                        lbl.setBackgroundResource(R.drawable.grid_column_dizayn)
                        lbl.setGravity(Gravity.LEFT)
                        lbl.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                        lbl.setTextColor(Color.WHITE)
                        if (gridBuyukMu) {
                            lbl.setTextSize(18f)
                            lbl.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 35f.DpToPx(context)))
                        }
                        (context as Activity).runOnUiThread {
                            tr.addView(lbl)
                        }
                    }
                    (context as Activity).runOnUiThread {
                        tlBtGrid.addView(tr)
                    }
                }
                // A value of 0 from KayitliVeriInt("MaksimumRaporSatir") means no paging. For 30
                // rows, maxSatir becomes 30 and page 0 shows all of them.
                var maxSatir = KayitliVeriInt("MaksimumRaporSatir", context)
                var sayac = 0
                if (maxSatir == 0) {
                    maxSatir = gosterilenDataSet.size
                }
                // The page window is [sayfaNo * maxSatir, (sayfaNo + 1) * maxSatir). With 50 rows
                // per page, page 2 covers indexes 100 to 149. The loop below stops early when it
                // reaches gosterilenDataSet.size, so a last page holding 120 rows shows only indexes 100 to
                // 119.
                sayac = sayfaNo * maxSatir
                // maxSatir now holds the page's exclusive end index rather than a page size.
                maxSatir = (sayfaNo + 1) * maxSatir
                var satirSayisi = 0
                while (sayac < maxSatir) {
                    // Reaching the end of gosterilenDataSet exits through the break below, which
                    // ends a short last page.
                    if (sayac != gosterilenDataSet.size) {
                        var tr = TableRow(context)
                        var lbl = BtLabel(context)
                        lbl.setTextSize(14f)
                        // The number shown is absolute. With 50 rows per page, page 2 starts at
                        // 101.
                        lbl.setText((sayac + 1).toString())
                        lbl.setBtFullText(lbl.getText().toString())
                        lblList.add(lbl)
                        // Counts rows on this page only. Its parity alternates the two cell
                        // backgrounds.
                        satirSayisi++
                        lbl.setGravity(Gravity.LEFT)
                        lbl.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                        lbl.setTextColor(Color.WHITE)
                        lbl.setBackgroundResource(R.drawable.grid_column_satir_no)
                        if (gridBuyukMu) {
                            lbl.setTextSize(18f)
                            lbl.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 35f.DpToPx(context)))
                        }
                        (context as Activity).runOnUiThread {
                            tr.addView(lbl)
                        }
                        // Emits one cell for each listed column whose key the row holds, in
                        // baslikSorguList order. The inner loop looks up that key.
                        for (kolonAdi in baslikSorguList) {
                            for ((key, value) in gosterilenDataSet[sayac].veriler) {
                                if (key == kolonAdi) {
                                    var veri = KarakterDegistir(gosterilenDataSet[sayac].veriler[key].toString(), '\n', ' ')
                                    // veri is the value passed through KarakterDegistir with '\n'
                                    // and ' '. mod, from DetayKelimeKontrol for this key, selects
                                    // one of the three formats below.
                                    var mod = DetayKelimeKontrol(key, kolonTipList)

                                    var lbl2 = BtLabel(context)
                                    lbl2.setTextSize(14f)
                                    lbl2.gridLabel = true
                                    lbl2.setTextColor(Color.BLACK)
                                    if (satirSayisi % 2 == 0)
                                        lbl2.setBackgroundResource(R.drawable.grid_colum_dizayn2)
                                    else
                                        lbl2.setBackgroundResource(R.drawable.grid_column_dizayn3)
                                    // The tag is the row's absolute index in gosterilenDataSet, not its
                                    // position on the page. The click handler uses it to read the
                                    // row back, so it must stay in step with gosterilenDataSet.
                                    lbl2.setTag(sayac)
                                    lbl2.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                                    // Mode 0 shows "null" as 0,00 and shows any other value
                                    // through BtFloatToStrOnd, right-aligned, blanking a result of
                                    // "0,00". Mode 1 passes the part before the first 'T' to
                                    // TarihDuzenle. Any other mode shows the text as is.
                                    when (mod) {
                                        0 -> {
                                            if (veri == "null") {
                                                lbl2.setText("0,00")
                                            } else {
                                                val veri = BtFloatToStrOnd(veri)
                                                if (veri == "0,00") {
                                                    lbl2.setText("")
                                                } else {
                                                    lbl2.setText(veri)
                                                }
                                            }
                                            lbl2.setGravity(Gravity.RIGHT)
                                        }
                                        1 -> {
                                            if (veri == "null" || veri.isEmpty()) {
                                                lbl2.setText("")
                                            } else {
                                                lbl2.setText(TarihDuzenle(BtDelimitter(veri, 'T')[0]))
                                                lbl2.setGravity(Gravity.LEFT)
                                            }
                                        }
                                        else -> {
                                            if (veri == "null") {
                                                lbl2.setText("")
                                            } else {
                                                lbl2.setText(veri)
                                                lbl2.setGravity(Gravity.LEFT)
                                            }
                                        }
                                    }
                                    // The full text is kept before shortening, so that widening
                                    // cells and copy/share can use the unshortened value.
                                    lbl2.setBtFullText(lbl2.getText().toString())
                                    lblList.add(lbl2)
                                    if (!gridColumns) {
                                        lbl2.setText(StringKisalt(lbl2.getText().toString(), 13))
                                    }
                                    if (gridBuyukMu) {
                                        lbl2.setTextSize(18f)
                                        lbl2.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 35f.DpToPx(context)))
                                    }
                                    (context as Activity).runOnUiThread {
                                        lbl2.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View) {
                                                if (mListener != null) {
                                                    // The tag set above is an absolute index. It stays
                                                    // valid as long as gosterilenDataSet has not been
                                                    // changed since this page was drawn.
                                                    clickedCellIndex = v.tag as Int
                                                    if (clickCellBaslik.length > 0) {
                                                        clickedCellText = gosterilenDataSet[clickedCellIndex].veriler[clickCellBaslik].toString()
                                                    }
                                                    clickedCellAllText = ""
                                                    for (b in baslikSorguList) {
                                                        if (clickedCellAllText.length > 0) {
                                                            clickedCellAllText += "|"
                                                        }

                                                        clickedCellAllText += gosterilenDataSet[clickedCellIndex].veriler[b].toString()
                                                    }
                                                    // Called after the clickedCell fields are set, so
                                                    // the listener reads them inside BtGridCellClick.
                                                    mListener!!.BtGridCellClick()
                                                }
                                            }
                                        })
                                        lbl2.setOnLongClickListener(object : View.OnLongClickListener {
                                            override fun onLongClick(v: View): Boolean {
                                                // Items 0 and 1 are always present. Copy and share
                                                // appear only for a label with full text, and the
                                                // SQL item appears for admin. With an empty label
                                                // and admin, the SQL item lands at position 2, which
                                                // the handler checks for.
                                                var items: Array<CharSequence>
                                                if (gridBuyukMu) {
                                                    val lblInternal = v as BtLabel
                                                    if (lblInternal.getBtFullText().length > 0) {
                                                        if (KayitliVeriString("Admin", context).equals("E")) {
                                                            items = arrayOf("Hücre Genişletme", "Tabloyu Küçült", "Kopyala (" + lblInternal.getBtFullText() + ")", "Paylas (" + lblInternal.getBtFullText() + ")", "SQL Kaynağını Göster")
                                                        } else {
                                                            items = arrayOf("Hücre Genişletme", "Tabloyu Küçült", "Kopyala (" + lblInternal.getBtFullText() + ")", "Paylas (" + lblInternal.getBtFullText() + ")")
                                                        }
                                                    } else {
                                                        if (KayitliVeriString("Admin", context).equals("E")) {
                                                            items = arrayOf("Hücre Genişletme", "Tabloyu Küçült", "SQL Kaynağını Göster")
                                                        } else {
                                                            items = arrayOf("Hücre Genişletme", "Tabloyu Küçült")
                                                        }
                                                    }
                                                } else {
                                                    val lblInternal = v as BtLabel
                                                    if (lblInternal.getBtFullText().length > 0) {
                                                        if (KayitliVeriString("Admin", context).equals("E")) {
                                                            items = arrayOf("Hücre Genişletme", "Tabloyu Büyüt", "Kopyala (" + lblInternal.getBtFullText() + ")", "Paylas (" + lblInternal.getBtFullText() + ")", "SQL Kaynağını Göster")
                                                        } else {
                                                            items = arrayOf("Hücre Genişletme", "Tabloyu Büyüt", "Kopyala (" + lblInternal.getBtFullText() + ")", "Paylas (" + lblInternal.getBtFullText() + ")")
                                                        }
                                                    } else {
                                                        if (KayitliVeriString("Admin", context).equals("E")) {
                                                            items = arrayOf("Hücre Genişletme", "Tabloyu Büyüt", "SQL Kaynağını Göster")
                                                        } else {
                                                            items = arrayOf("Hücre Genişletme", "Tabloyu Büyüt")
                                                        }
                                                    }
                                                }
                                                var builder = android.support.v7.app.AlertDialog.Builder(context)
                                                builder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
                                                    when (item) {
                                                        0 -> {
                                                            tlBtGrid.visibility = View.INVISIBLE
                                                            pbBtGrid.visibility = View.VISIBLE
                                                            // Applies to every label in lblList, headers and row
                                                            // numbers included. Later pages built by Open read
                                                            // gridColumns as well.
                                                            gridColumns = !gridColumns
                                                            if (gridColumns) {
                                                                for (lblInternal in lblList) {
                                                                    lblInternal.setText(lblInternal.getBtFullText())
                                                                    if (gridBuyukMu) {
                                                                        lblInternal.setTextSize(18f)
                                                                        lblInternal.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 35f.DpToPx(context)))
                                                                    } else {
                                                                        lblInternal.setTextSize(14f)
                                                                        lblInternal.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT))
                                                                    }
                                                                    lblInternal.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                                                                }
                                                            } else {
                                                                for (lblInternal in lblList) {
                                                                    // Shortened again with StringKisalt and 13, matching
                                                                    // the shortening done in Open.
                                                                    lblInternal.setText(StringKisalt(lblInternal.getBtFullText(), 13))
                                                                    if (gridBuyukMu) {
                                                                        lblInternal.setTextSize(18f)
                                                                        lblInternal.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 35f.DpToPx(context)))
                                                                    } else {
                                                                        lblInternal.setTextSize(14f)
                                                                        lblInternal.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT))
                                                                    }
                                                                    lblInternal.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                                                                }
                                                            }
                                                            tlBtGrid.visibility = View.VISIBLE
                                                            pbBtGrid.visibility = View.INVISIBLE
                                                        }
                                                        1 -> {
                                                            tlBtGrid.visibility = View.INVISIBLE
                                                            pbBtGrid.visibility = View.VISIBLE
                                                            // Flips the size for the labels already drawn. Open
                                                            // reads gridBuyukMu, so later pages keep the chosen
                                                            // size.
                                                            if (gridBuyukMu) {
                                                                gridBuyukMu = !gridBuyukMu
                                                                for (lblInternal in lblList) {
                                                                    lblInternal.setTextSize(14f)
                                                                    lblInternal.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT))
                                                                    lblInternal.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                                                                }
                                                            } else {
                                                                gridBuyukMu = !gridBuyukMu
                                                                for (lblInternal in lblList) {
                                                                    lblInternal.setTextSize(18f)
                                                                    lblInternal.setLayoutParams(TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, 35f.DpToPx(context)))
                                                                    lblInternal.setPadding(5f.DpToPx(context), 3f.DpToPx(context), 5f.DpToPx(context), 0)
                                                                }
                                                            }
                                                            tlBtGrid.visibility = View.VISIBLE
                                                            pbBtGrid.visibility = View.INVISIBLE
                                                        }
                                                        2 -> {
                                                            // Position 2 means copy only when the label has full
                                                            // text. Otherwise it is the admin SQL item, which
                                                            // shows BtSQL.text.
                                                            if ((v as BtLabel).getBtFullText().length > 0) {
                                                                tlBtGrid.visibility = View.INVISIBLE
                                                                pbBtGrid.visibility = View.VISIBLE
                                                                try {
                                                                    var clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                                                    // Puts the full text in the clipboard and uses it as
                                                                    // the clip's label too. Any failure is swallowed,
                                                                    // and the table is shown again either way.
                                                                    var clip = ClipData.newPlainText(v.getBtFullText(), v.getBtFullText())
                                                                    clipboard.primaryClip = clip
                                                                    Toast.makeText(context, v.getBtFullText() + " Kopyalandı", Toast.LENGTH_LONG).show()
                                                                } catch (e: Exception) {
                                                                }
                                                                tlBtGrid.visibility = View.VISIBLE
                                                                pbBtGrid.visibility = View.INVISIBLE
                                                            } else {
                                                                BtMes("Mesaj", BtSQL.text, context)
                                                            }
                                                        }
                                                        3 -> {
                                                            tlBtGrid.visibility = View.INVISIBLE
                                                            pbBtGrid.visibility = View.VISIBLE
                                                            try {
                                                                var sendIntent = Intent()
                                                                sendIntent.setAction(Intent.ACTION_SEND)
                                                                // Sends the label's full text through the system
                                                                // chooser. A failure is swallowed and the table is
                                                                // shown again.
                                                                sendIntent.putExtra(Intent.EXTRA_TEXT, (v as BtLabel).getBtFullText())
                                                                sendIntent.setType("text/plain")
                                                                context.startActivity(Intent.createChooser(sendIntent, "Paylaş"))
                                                            } catch (e: Exception) {
                                                            }
                                                            tlBtGrid.visibility = View.VISIBLE
                                                            pbBtGrid.visibility = View.INVISIBLE
                                                        }
                                                        4 -> {
                                                            // Position 4 exists only for a label with full text
                                                            // when the admin check returns "E".
                                                            BtMes("Mesaj", BtSQL.text, context)
                                                        }
                                                    }
                                                })
                                                var alert = builder.create()
                                                alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                                val wmlp = alert.getWindow()!!.getAttributes()
                                                wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                                                alert.show()
                                                return true
                                            }
                                        })
                                        tr.addView(lbl2)
                                    }
                                }
                            }
                        }
                        (context as Activity).runOnUiThread {
                            // Posted after this row's cell posts, so the row joins the table with
                            // its cells already queued.
                            tlBtGrid.addView(tr)
                        }
                    } else {
                        break
                    }
                    sayac++
                }
                (context as Activity).runOnUiThread {
                    // The next button is shown only when rows lie past this page's end. With 120
                    // rows and 50 per page, page 1 ends at 100, so it is shown; page 2 ends at
                    // 150, so it is hidden.
                    if (maxSatir < gosterilenDataSet.size) {
                        btnBtGridSag.visibility = View.VISIBLE
                    } else {
                        btnBtGridSag.visibility = View.INVISIBLE
                    }
                    if (sayfaNo != 0) {
                        btnBtGridSol.visibility = View.VISIBLE
                    } else {
                        btnBtGridSol.visibility = View.INVISIBLE
                    }
                    tlBtGrid.visibility = View.VISIBLE
                    pbBtGrid.visibility = View.INVISIBLE
                }
            }
            // Runs after every pass, including redraws in which fqr was not opened.
            fqr.Close()
        } }).start()
    }

    /**
     * Touches views directly, so it is meant for the UI thread. dataSet is the list passed to
     * setDataSet, so the caller's list is emptied too. lblKayitAdet is left unchanged.
     */
    public fun Clear() {
        btnBtGridSag.visibility = View.INVISIBLE
        btnBtGridSol.visibility = View.INVISIBLE
        pbBtGrid.visibility = View.INVISIBLE
        tlBtGrid.removeAllViews()
        synchronized(kilit) {
            gosterilenDataSet.clear()
            dataSet.clear()
        }
    }

    /**
     * Only one listener is kept. A second call replaces the first.
     */
    public fun setOnCellClickListener(eventListener: onCellClickListener) {
        mListener = eventListener
    }

    /**
     * The callback takes no arguments. It reads clickedCellIndex, clickedCellText and
     * clickedCellAllText from the grid.
     */
    public interface onCellClickListener {
        fun BtGridCellClick()
    }

    public class SQL {
        var text: String = ""
        public fun Add(str: String) {
            // Appends with no separator, so callers add their own spaces. Add("SELECT *") followed
            // by Add("FROM T") gives "SELECT *FROM T".
            text += str
        }
    }
}
