/*
 * Shows the dealers of the selected brand as a searchable list and as map markers, and opens an
 * action menu for a tapped dealer. onCreate sets up the search box, the sort radios, the tabs and
 * the scroll behaviour. BayilerListe then reads the stored dealer records into bayiler and builds
 * a name-sorted copy and a distance-sorted copy. When the map is ready, onMapReady adds the
 * markers, measures each dealer's distance from the device's last known location, re-sorts by
 * distance, binds that list and dismisses the wait dialog. Ara filters whichever sorted list the
 * mesafeSirala flag selects, and MenuOlustur indexes into menuBayiler, so all of these rely on the
 * shared lists holding the same Bayi objects.
 */
package com.obvatia.atikerbayibul

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TabHost
import android.widget.TextView

import com.obvatia.BitekTools.BtLabel
import com.obvatia.BitekTools.BtSearch
import com.obvatia.bitekmobil.BtMes
import com.obvatia.bitekmobil.DpToPx
import com.obvatia.bitekmobil.KayitliVeriInt
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.BtDelimitter
import com.obvatia.bitekmobil.BtFloatToStrOnd
import com.obvatia.bitekmobil.KarakterDegistir
import com.obvatia.bitekmobil.TekKarakterCikar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.util.Locale

/**
 * The activity is its own map callback and marker listener; onMapReady registers this instance for
 * marker clicks.
 */
class Bayiler : AppCompatActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * Finds the dealer whose unvan equals the marker title. The first match wins when names
     * repeat, and position stays 0 when nothing matches. Returning true consumes the click, so the
     * map's default info window and camera move are skipped and only the action menu appears.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        var position = 0
        for (i in 0 until menuBayiler.size)
        {
            if(menuBayiler[i].unvan == marker!!.title)
            {
                position = i
                break
            }
        }
        MenuOlustur(position)
        return true
    }

    private lateinit var locationManager: LocationManager
    private lateinit var mMap:GoogleMap
    /**
     * True while the distance order is active, and Ara reads it to choose bayilerMesafeSira over
     * bayilerIsimSira. MesafeSirala and the end of onMapReady set it; IsimSirala and the name
     * radio clear it.
     */
    private var mesafeSirala = false
    /**
     * A new adapter replaces this one each time a list is bound, and the row click handler reads
     * the tapped item from it.
     */
    internal lateinit var raporAdapter : BayilerAdapter
    /**
     * Built non-cancellable in onCreate; the finally block of onMapReady dismisses it.
     */
    internal lateinit var dialog: AlertDialog
    private lateinit var builderBekleme: AlertDialog.Builder

    /**
     * Every loaded dealer that has coordinates, in stored record order. The markers and the
     * distance pass iterate this list, and both sorted lists are rebuilt from it.
     */
    private var bayiler = ArrayList<Bayi>()
    /**
     * MenuOlustur indexes into this list; a tapped row's dealer is found in it by the item the
     * adapter holds. After onMapReady it points at bayilerMesafeSira itself.
     */
    private var menuBayiler = ArrayList<Bayi>()
    private var bayilerAra = ArrayList<Bayi>()
    /**
     * MesafeSirala clears and refills this list in place, so any reference to it held by
     * menuBayiler or by an adapter sees the new order.
     */
    internal var bayilerMesafeSira = ArrayList<Bayi>()
    /**
     * IsimSirala clears and refills this list in place, in ascending unvan order.
     */
    internal var bayilerIsimSira = ArrayList<Bayi>()
    /**
     * Scratch copy used by both sorts. Entries are removed as they are placed, so equal keys
     * resolve to distinct dealers.
     */
    private var bayiTemp = ArrayList<Bayi>()
    private var lastSearch = ""
    /** The number tapped while CALL_PHONE is asked; onRequestPermissionsResult dials it. */
    private var aranacakNo = ""

    /**
     * The last visible row at the previous scroll state change; comparing against it gives the
     * scroll direction.
     */
    private var lastVisible = 0
    /**
     * Whether the filter area is expanded. It stops the same layout change from being applied
     * again on every scroll event in one direction.
     */
    private var isShow = true
    private var canChange = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bayiler)

        // activity'i dikey konuma sabitle
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The down arrow starts collapsed to 1x1 dp because the filter area starts out shown.
        val lp = LinearLayout.LayoutParams(
            DpToPx(1f, this@Bayiler.applicationContext),
            DpToPx(1f, this@Bayiler.applicationContext)
        )
        findViewById<ImageView>(R.id.ivDownArrow).layoutParams = lp

        // set title
        // -- Uygulama Logo Getir
        this.setTitle("Bayiler - " + BtDelimitter(KayitliVeriString("Marka" + KayitliVeriString("SeciliMarka",this@Bayiler),this@Bayiler),'|')[0])
        // The selected brand's stored value is a '|'-separated record. Field 0 is the name used in
        // the title and for matching dealers, field 1 is the logo drawable name used here, and
        // field 2 is the marker icon name read in onMapReady.
        var resID = resources.getIdentifier(KayitliVeriString("Marka" + KayitliVeriString("SeciliMarka",this@Bayiler),this@Bayiler).split('|')[1], "drawable", packageName)
        findViewById<ImageView>(R.id.ivMarka).setImageResource(resID)


        // Loading Popup Oluştur
        //Bekleme Popup Oluştur
        builderBekleme = AlertDialog.Builder(this@Bayiler)
        // Non-cancellable, so back presses and outside touches cannot close it before loading
        // finishes.
        builderBekleme.setCancelable(false)
        var view = layoutInflater.inflate(R.layout.bekleme_popup,null)
        view.findViewById<TextView>(R.id.tvText).setText("Lütfen Bekleyiniz...")
        builderBekleme.setView(view)
        dialog = builderBekleme.create()

        // search
        findViewById<BtSearch>(R.id.btSearch).setBtUseBtn(false)
        findViewById<BtSearch>(R.id.btSearch).setHint("Bayi Bul...")

        // Each text change runs Ara again over the list for the current sort order.
        findViewById<BtSearch>(R.id.btSearch).onSearchChangeListener(object : BtSearch.onSearchChangeListener {
            override fun BtSearchChangeListener() {
                Ara(findViewById<BtSearch>(R.id.btSearch).lastText)
            }})

        // sıralama A-Z
        findViewById<RadioButton>(R.id.rbAZ).setOnClickListener(View.OnClickListener {
            // mesafeSirala is cleared before sorting so that the following Ara filters
            // bayilerIsimSira.
            if(findViewById<RadioButton>(R.id.rbAZ).isChecked)
            {
                // long işlemleri thread.run ile
                mesafeSirala = false
                Sirala(1)
                // if any word was written, redo search with search function
                if(findViewById<BtSearch>(R.id.btSearch).lastText.length > 0)
                {
                    Ara(findViewById<BtSearch>(R.id.btSearch).lastText)
                }
            }
        })

        // sıralama mesafe
        findViewById<RadioButton>(R.id.rbMesafe).setOnClickListener(View.OnClickListener {
            if(findViewById<RadioButton>(R.id.rbMesafe).isChecked)
            {
                // The flag is set before Sirala so that its search pass uses the distance list.
                mesafeSirala = true
                Sirala(0)
            }
        })

        // Tab Host Ayarla
        findViewById<TabHost>(R.id.tabHost).setup()

        // Liste is added first and Harita second; onTabChanged relies on them being tab indices 0
        // and 1.
        var tabSpec = findViewById<TabHost>(R.id.tabHost).newTabSpec("Liste")
        tabSpec.setContent(R.id.Liste)
        tabSpec.setIndicator("Liste")
        findViewById<TabHost>(R.id.tabHost).addTab(tabSpec)

        tabSpec = findViewById<TabHost>(R.id.tabHost).newTabSpec("Harita")
        tabSpec.setContent(R.id.Harita)
        tabSpec.setIndicator("Harita")
        findViewById<TabHost>(R.id.tabHost).addTab(tabSpec)

        // bayileri yükle
        BayilerListe()

        // liste aşağı kaydırılınca filtre alanını gizle, yukarı kaydırılınca göster
        findViewById<ListView>(R.id.lvBayiler).setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // This only reacts while the list is moving.
                if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // Scrolling down (last visible row grew) collapses the filter to 1x1 dp and shows the arrow.
                    // Scrolling up restores it with 8 dp side and top margins and collapses the arrow.
                    if(findViewById<ListView>(R.id.lvBayiler).getLastVisiblePosition() > lastVisible && isShow) {
                        val lp = LinearLayout.LayoutParams(
                            DpToPx(1f, this@Bayiler.applicationContext),
                            DpToPx(1f, this@Bayiler.applicationContext)
                        )
                        findViewById<LinearLayout>(R.id.llFiltre).layoutParams = lp
                        val okLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        okLp.gravity = Gravity.CENTER_HORIZONTAL
                        findViewById<ImageView>(R.id.ivDownArrow).layoutParams = okLp
                        isShow = false
                    }
                    if(findViewById<ListView>(R.id.lvBayiler).getLastVisiblePosition() < lastVisible && !isShow) {
                        val lp = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        lp.setMargins(DpToPx(8f, this@Bayiler.applicationContext), DpToPx(8f, this@Bayiler.applicationContext), DpToPx(8f, this@Bayiler.applicationContext), DpToPx(0f, this@Bayiler.applicationContext))
                        findViewById<LinearLayout>(R.id.llFiltre).layoutParams = lp
                        findViewById<ImageView>(R.id.ivDownArrow).layoutParams = LinearLayout.LayoutParams(DpToPx(1f, this@Bayiler.applicationContext), DpToPx(1f, this@Bayiler.applicationContext))
                        isShow = true
                    }
                    // Updated on every non-idle state change, so direction is judged against the
                    // last change rather than against the start of the gesture.
                    lastVisible = findViewById<ListView>(R.id.lvBayiler).getLastVisiblePosition()
                }
            }
        })

        // BayiYukleRunnable receives this activity and runs on its own thread, off the UI thread.
        Thread(BayiYukleRunnable(this)).start()


        findViewById<ListView>(R.id.lvBayiler).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // The bound list may be searched or sorted, so the row's dealer is looked up in menuBayiler.
                MenuOlustur(menuBayiler.indexOf(raporAdapter.getItem(i)))
            }
        })

        findViewById<TabHost>(R.id.tabHost).setOnTabChangedListener(object : TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String?) {
                // The my-location layer is on only on the map tab. mMap must already have been set
                // by onMapReady by the time tabs are switched.
                if(findViewById<TabHost>(R.id.tabHost).getCurrentTab() == 0){
                    mMap.setMyLocationEnabled(false)
                }
                else if(findViewById<TabHost>(R.id.tabHost).getCurrentTab() == 1){
                    mMap.setMyLocationEnabled(true)
                }
            }
        })


    }
    /**
     * A tap on the arrow expands the filter with the same 8 dp margins used on a scroll up and
     * collapses the arrow again. Setting isShow lets the next downward scroll hide the filter once
     * more.
     */
    fun ivDownArrowClicked(view: View)
    {
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(DpToPx(8f, this@Bayiler.applicationContext), DpToPx(8f, this@Bayiler.applicationContext), DpToPx(8f, this@Bayiler.applicationContext), DpToPx(0f, this@Bayiler.applicationContext))
        findViewById<LinearLayout>(R.id.llFiltre).layoutParams = lp

        val lpp = LinearLayout.LayoutParams(
            DpToPx(1f, this@Bayiler.applicationContext),
            DpToPx(1f, this@Bayiler.applicationContext)
        )
        findViewById<ImageView>(R.id.ivDownArrow).layoutParams = lpp


        canChange = true
        isShow = true
    }
    /**
     * position must be a valid index into menuBayiler. The option labels are also the keys the
     * click handler compares against, so an option's text and its branch must change together.
     */
    private fun MenuOlustur(position: Int) {

        var sec = ArrayList<String>()
        sec.add("Haritada Göster")
        // Phone options appear only for non-empty numbers, and an email consisting of a single
        // space counts as absent.
        if(menuBayiler[position].tel.length > 0)
        {
            sec.add("Ara (" + menuBayiler[position].tel +")")
        }
        if(menuBayiler[position].cepTel.length > 0)
        {
            sec.add("Ara (" + menuBayiler[position].cepTel+")")
        }
        if(menuBayiler[position].email.length > 0 && menuBayiler[position].email != " ")
        {
            sec.add("E-Posta Gönder")
        }
        sec.add("Paylaş")
        sec.add("Vazgeç")

        val dialogBuilder = AlertDialog.Builder(this@Bayiler)
        var dialogCreate = dialogBuilder.create()
        dialogBuilder.setCancelable(true)

        dialogBuilder.setTitle(menuBayiler[position].unvan)

        var listView = ListView(this)
        // Each option becomes one simple_list_item_1 row, with the string shown in text1.
        listView.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, sec)
        dialogCreate.setView(listView)
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, secilen: Int, id: Long) {
                // The tapped label is matched by its text. If tel and cepTel are equal, both call
                // rows carry the same label and the tel branch handles either of them.
                var secString = sec.get(secilen)
                if(secString == "Haritada Göster") {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        // The geo:0,0?q=lat,lng (label) form asks a maps app to drop a labelled
                        // pin at the dealer. The resolveActivity check skips the launch when no
                        // app can handle it, which avoids ActivityNotFoundException.
                        intent.data = Uri.parse(
                            "geo:0,0?q=" + menuBayiler[position].latitude + "," + menuBayiler[position].longitude+" ("+menuBayiler[position].unvan+")"
                        )
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }

                    }
                    catch (ex:Exception)
                    {
                    }
                } else if(secString == "Ara (" + menuBayiler[position].tel +")") {
                    // Without CALL_PHONE, the number is parked in aranacakNo and request code 2 is
                    // sent. onRequestPermissionsResult then opens the dialler, so the menu itself
                    // does nothing more.
                    if (ContextCompat.checkSelfPermission(this@Bayiler,
                            Manifest.permission.CALL_PHONE
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // izin verilmemişse izin iste
                        aranacakNo = menuBayiler[position].tel
                        ActivityCompat.requestPermissions(
                            this@Bayiler,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            2
                        )
                        // burada çıkılıyor yani
                    } else {
                        // ACTION_DIAL only places the number in the dialler; the user still starts
                        // the call.
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data =
                            Uri.parse("tel:" + menuBayiler[position].tel)

                        // check if there is an activity to handle intent
                            if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                } else if(secString == "Ara (" + menuBayiler[position].cepTel+")") {
                    // Same flow as the landline option, applied to cepTel.
                    if (ContextCompat.checkSelfPermission(this@Bayiler,
                            Manifest.permission.CALL_PHONE
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        // izin verilmemişse izin iste
                        aranacakNo = menuBayiler[position].cepTel
                        ActivityCompat.requestPermissions(
                            this@Bayiler,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            2
                        )
                        // burada çıkılıyor yani
                    } else {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data =
                            Uri.parse("tel:" + menuBayiler[position].cepTel)

                        // check if there is an activity to handle intent
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        }
                    }
                } else if(secString == "Paylaş") {

                    try {
                        // The shared text holds the title, landline and mobile on separate lines,
                        // followed by a maps link built from the coordinates. An empty number
                        // leaves a blank line.
                        val message = menuBayiler[position].unvan +"\n"+
                                      menuBayiler[position].tel+"\n"+
                                      menuBayiler[position].cepTel

                        val emailIntent = Intent(Intent.ACTION_SEND)

                        emailIntent.putExtra(Intent.EXTRA_TEXT, message+"\nhttps://www.google.com.tr/maps?q="+
                                menuBayiler[position].latitude+","+
                                menuBayiler[position].longitude)
                        emailIntent.type = "text/plain"
                        startActivity(Intent.createChooser(emailIntent, "Bayi Paylaş"))
                    }
                    catch (ex:Exception)
                    {
                    }
                } else if(secString == "E-Posta Gönder") {
                    // This repeats the test used when the menu was built; otherwise BtMes shows a
                    // message naming the dealer.
                    if(menuBayiler[position].email.length > 0 && menuBayiler[position].email != " ") {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(menuBayiler[position].email))
                            putExtra(Intent.EXTRA_SUBJECT, "")
                            putExtra(Intent.EXTRA_TEXT, "")
                        }
                        startActivity(Intent.createChooser(intent, "Mail Gönder..."))
                    }
                    else
                    {
                        BtMes("Mesaj", menuBayiler[position].unvan +" Mail Adresi Sistemde Kayıtlı Değildir", this@Bayiler)

                    }
                }
                // Every choice closes the menu, including Vazgeç, which has no branch of its own.
                dialogCreate.dismiss()
            }
        })

        // show dialog at bottom
        val window = dialogCreate.getWindow()!!
        // Bottom-centre gravity is written into the window's current attributes before the dialog
        // is shown.
        val wlp = window.getAttributes()
        wlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // dialogCreate was created from the builder before setCancelable and setTitle were called
        // on the builder, so the title is set on the dialog directly here.
        dialogCreate.setTitle(menuBayiler[position].unvan)
        dialogCreate.show()
    }

    private fun BayilerListe() {
        // seçili markaya ait, koordinatı olan bayileri yükle

        val bayiSayisi = KayitliVeriInt("BayiSayisi",this@Bayiler)
        for (i in 0 until  bayiSayisi) {
            val strBayi = BtDelimitter(KayitliVeriString("Bayi" + i,this@Bayiler),'|')

            if(strBayi[0] == BtDelimitter( KayitliVeriString("Marka" + KayitliVeriString("SeciliMarka",this@Bayiler),this@Bayiler),'|')[0]) {

                // if not has coordinates, dont add it to list
                if(strBayi[10] == "-" || strBayi[11] == "-")
                {
                    continue
                }
                bayiler.add(
                        Bayi(
                                strBayi[1],
                                strBayi[2],
                                strBayi[3],
                                strBayi[4],
                                strBayi[5],
                                strBayi[7],
                                strBayi[6],
                                strBayi[8],
                                strBayi[9],
                                "", // mesafe
                                strBayi[10].toDouble(),
                                strBayi[11].toDouble()
                        )
                )

                // her seferinde menü listesine de ekle
                menuBayiler.add(bayiler.get(bayiler.size-1))

                // mesafe starts empty and is set to "0" so MesafeSirala can parse it before any
                // distance exists. bayiler and menuBayiler hold the same object at the same index,
                // so either assignment changes the one dealer.
                if (bayiler[bayiler.size - 1].mesafe.length == 0) {
                    bayiler[bayiler.size - 1].mesafe = "0"
                    menuBayiler[bayiler.size - 1].mesafe = "0"
                }
            }
        }

        // Both orders are built here so that Ara works before the map loads. IsimSirala runs last
        // and leaves mesafeSirala false.
        MesafeSirala()
        IsimSirala()
    }

    /**
     * Orders bayiler by distance. Each mesafe string is passed through TekKarakterCikar and
     * KarakterDegistir and parsed as a Float, and the floats are sorted ascending. For each sorted
     * value, the first remaining dealer in bayiTemp with an equal parsed distance is taken and
     * removed. Example: distances 5, 2, 2 sort to 2, 2, 5; the first 2 takes the earlier of the
     * two dealers and the second 2 takes the other, so ties keep bayiler order.
     */
    private fun MesafeSirala() {
        bayiTemp.clear()
        for (bayi in bayiler)
        {
            bayiTemp.add(bayi)
        }

        val arrMesafe = ArrayList<Float>()
        bayiler.forEach {
            arrMesafe.add(KarakterDegistir(TekKarakterCikar(it.mesafe,'.'), ',', '.').toFloat())
        }
        arrMesafe.sort()

        var mesafeArr = ArrayList<Bayi>()
        for(i in 0 until arrMesafe.size)
        {
            for(j in 0 until bayiTemp.size)
            {
                // Parsed with the same conversion used for arrMesafe, so exact float equality
                // finds the matching dealer.
                if(KarakterDegistir(TekKarakterCikar(bayiTemp[j].mesafe,'.'), ',', '.').toFloat() == arrMesafe[i]) {
                    mesafeArr.add(bayiTemp[j])
                    bayiTemp.removeAt(j)
                    break
                }
            }
        }
        // Cleared and refilled rather than reassigned, so menuBayiler and any adapter already
        // pointing at this list see the new order.
        bayilerMesafeSira.clear()
        for (bayi in mesafeArr)
        {
            bayilerMesafeSira.add(bayi)
        }
        mesafeSirala = true
    }

    /**
     * Uses the same pick-and-remove scheme as MesafeSirala, keyed on unvan. String.sort compares
     * UTF-16 code units, so it is case-sensitive and not locale-aware; for example, a name
     * starting with Ç sorts after every name starting with Z. Duplicate names are taken in bayiler
     * order.
     */
    private fun IsimSirala() {
        mesafeSirala = false
        bayiTemp.clear()
        for (bayi in bayiler)
        {
            bayiTemp.add(bayi)
        }

        var isimArr = ArrayList<String>()
        var unvanArr = ArrayList<Bayi>()
        bayiler.forEach {
            isimArr.add(it.unvan)
        }
        isimArr.sort()

        for(i in 0 until isimArr.size)
        {
            for(j in 0 until bayiTemp.size)
            {
                if(isimArr[i] == bayiTemp[j].unvan) {
                    unvanArr.add(bayiTemp[j])
                    bayiTemp.removeAt(j)
                    break
                }
            }
        }
        bayilerIsimSira.clear()
        for (bayi in unvanArr)
        {
            bayilerIsimSira.add(bayi)
        }
    }

    /**
     * Filters the list chosen by mesafeSirala, keeping dealers whose unvan, il or ilce contains
     * the query uppercased in the default locale. The stored fields are compared as they are, so
     * only text that already holds the uppercased query matches. An empty query binds the sorted
     * list itself, not a copy.
     */
    private fun Ara(aranan: String)
    {
        var bulunanBayiler = ArrayList<Bayi>()

        if(mesafeSirala)
        {
            if(aranan.length > 0) {
                for (i in 0 until bayilerMesafeSira.size) {
                    if (bayilerMesafeSira[i].unvan.contains(aranan.toUpperCase())
                            || bayilerMesafeSira[i].il.contains(aranan.toUpperCase())
                            || bayilerMesafeSira[i].ilce.contains(aranan.toUpperCase())
                    ) {
                        bulunanBayiler.add(bayilerMesafeSira[i])
                    }
                }
            }
            else
            {
                bulunanBayiler = bayilerMesafeSira
            }
        }
        else {
            mesafeSirala = false


            if(aranan.length > 0) {
                for (i in 0 until bayilerIsimSira.size) {
                    System.out.println("size" +bayilerIsimSira[i].unvan)

                    if (bayilerIsimSira[i].unvan.contains(aranan.toUpperCase())
                            || bayilerIsimSira[i].il.contains(aranan.toUpperCase())
                            || bayilerIsimSira[i].ilce.contains(aranan.toUpperCase())
                    ) {
                        bulunanBayiler.add(bayilerIsimSira[i])
                    }
                }
            }
            else
            {
                bulunanBayiler = bayilerIsimSira
            }
        }


        var lblKayitAdet = findViewById<BtLabel>(R.id.lblKayitAdet)
        // The count label always reflects the list that is about to be bound.
        lblKayitAdet.setText(bulunanBayiler.size.toString()+" Bayi Bulundu")

        // sonuçları listeye bağla
        raporAdapter = BayilerAdapter(this@Bayiler,bulunanBayiler)
        findViewById<ListView>(R.id.lvBayiler).adapter = raporAdapter
    }

    private fun Sirala(turu : Int) {

        // turu is passed through as given. The radio handlers use 0 for distance and 1 for name.
        // run, not start: the list is bound before the search below is applied to it again.
        Thread(SiralaRunnable(this, turu)).run()

        System.out.println("btSearch.getText() :"+findViewById<BtSearch>(R.id.btSearch).getText())
        // getText is read here, while the radio and search handlers read lastText.
        if(findViewById<BtSearch>(R.id.btSearch).getText().length > 0)
        {
            Ara(findViewById<BtSearch>(R.id.btSearch).getText())
        }
    }

    /**
     * Markers come from bayiler in load order. Each is titled with unvan so onMarkerClick can find
     * the dealer again, uses yetkili as the snippet and takes the brand's field-2 drawable as its
     * icon. A marker that fails is skipped on its own.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setOnMarkerClickListener(this);

        // bayileri haritaya marka ikonu ile ekle
        var resID = resources.getIdentifier(KayitliVeriString("Marka" + KayitliVeriString("SeciliMarka",this@Bayiler),this@Bayiler).split('|')[2], "drawable", packageName)
        val icon = BitmapDescriptorFactory.fromResource(resID)
        for (i in 0 until bayiler.size) {
            try {
                val bayiKonum =
                    LatLng(bayiler[i].latitude, bayiler[i].longitude)
                mMap.addMarker(MarkerOptions().position(bayiKonum).title(bayiler[i].unvan).snippet(bayiler[i].yetkili).icon(icon))
            } catch (ex: Exception) {
                System.out.println("Hata: " + ex.message)
            }
        }

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // The my-location layer is switched on at once, whichever tab is showing; onTabChanged
        // toggles it from then on.
        mMap.setMyLocationEnabled(true)

        // Any exception in this block, such as no provider having a last location or the geocoder
        // failing, skips the camera move, the distances and the re-sort. The finally block still
        // binds bayilerMesafeSira, in the order built in BayilerListe, and dismisses the dialog.
        try {
            // bend latlng al
            val sonKonum = getLastKnownLocation()

            val benimKonum = LatLng(sonKonum.latitude, sonKonum.longitude)
            // bend ilce il al
            val geocoder = Geocoder(this, Locale.getDefault())
            val addresses =
                geocoder.getFromLocation(sonKonum.latitude, sonKonum.longitude, 1)
            if (addresses.size > 0) {
                val cityName: String =
                    addresses.get(0).adminArea
            }

            // Centres on the device's position at zoom level 10.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(benimKonum, 10f))

            for (i in 0 until bayiler.size) {
                try {
                    // A dealer whose calculation fails keeps its earlier mesafe, which is "0" from
                    // loading.
                    bayiler[i].mesafe = CalculationByDistance(benimKonum, LatLng(bayiler[i].latitude, bayiler[i].longitude))
                } catch (ex: Exception) {
                }
            }


            MesafeSirala()
            // From here on, MenuOlustur and onMarkerClick use the distance order. The alias stays
            // valid because MesafeSirala refills bayilerMesafeSira in place.
            menuBayiler = bayilerMesafeSira
        }
        catch (ex:Exception)
        {
            ex.printStackTrace()
        }
        finally {
            System.out.println("menuBayiler" +bayilerMesafeSira.size)

            var lblKayitAdet = findViewById<BtLabel>(R.id.lblKayitAdet)
            lblKayitAdet.setText(bayilerMesafeSira.size.toString() + " Bayi Bulundu")


            // sonuçları listeye bağla
            raporAdapter = BayilerAdapter(this@Bayiler,bayilerMesafeSira)

            findViewById<ListView>(R.id.lvBayiler).adapter = raporAdapter

            // remove loading popup
            dialog.dismiss()
            // Set after binding so that later searches use the distance list, matching what is on
            // screen.
            mesafeSirala = true
        }

    }

    // The dialler needs no permission, so the number opens in it whatever the answer was.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Request code 2 is the one MenuOlustur uses for CALL_PHONE. Clearing aranacakNo stops a
        // later result from dialling the same number again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2 && aranacakNo.length > 0) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + aranacakNo)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
            aranacakNo = ""
        }
    }

    /**
     * Takes the last fix from each enabled provider and keeps the one with the smallest accuracy
     * radius in metres, which is the most precise. If no provider has a fix, bestLocation stays
     * null and the !! throws NullPointerException, which onMapReady catches.
     */
    private fun getLastKnownLocation(): Location {
        locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            val l = locationManager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || l.accuracy < bestLocation!!.accuracy) {
                bestLocation = l
            }
        }
        return bestLocation!!
    }

    fun CalculationByDistance(startP: LatLng, endP: LatLng): String {
        // Haversine great-circle distance on a sphere of radius 6371 km, so the result is in
        // kilometres. Example: two points one degree of latitude apart on the same meridian give
        // dLat 0.017453 rad, a about 7.615e-5, c 0.017453 and a distance of about 111.19 km.
        // BtFloatToStrOnd turns the result into the string stored in mesafe, which MesafeSirala
        // parses back.
        val Radius = 6371// radius of earth in Km
        val lat1 = startP.latitude
        val lat2 = endP.latitude
        val lon1 = startP.longitude
        val lon2 = endP.longitude
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = (Math.sin(dLat / 2) * Math.sin(dLat / 2) + (Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2)))
        val c = 2 * Math.asin(Math.sqrt(a))
        val valueResult = Radius * c

        return BtFloatToStrOnd(valueResult.toString())
    }

}
