/*
 * Robolectric tests for Bayiler, the dealer list and map screen, reached the same way a user
 * reaches it. bayilerAc grants location access, may set a last known GPS fix, loads AnaMenu
 * against a BayiSunucu, taps a brand and builds Bayiler from the intent AnaMenu started. Bayiler
 * then reads the dealers that AnaMenu saved into the same application's preferences. The tests
 * cover filtering by brand, ordering by distance, map markers, how search and sorting work
 * together, the per-dealer option dialog and the intents it starts, and the filter area that
 * collapses on scroll. Helpers read the list adapter, get the map through getMapAsync and find
 * dialogs through the latest one shown.
 */
package com.obvatia.atikerbayibul

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.SearchView
import android.widget.TabHost
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BayiSunucu

@RunWith(RobolectricTestRunner::class)
class BayilerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Loads the list through AnaMenu, taps the brand, and opens Bayiler with the intent AnaMenu started. */
    private fun bayilerAc(marka: Int = 0, konum: Boolean = true): Bayiler {
        // The permission is granted first so that the brand click starts Bayiler at once instead
        // of showing the permission message.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        if (konum) {
            val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            // The provider is enabled and given a last known fix; with konum = false neither is
            // set, and rows then show no distance.
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            // Ankara
            lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 39.9334; longitude = 32.8597; accuracy = 10f
            })
        }
        // use closes the server as soon as the intent has been captured, and Bayiler is then built
        // without it.
        val intent = BayiSunucu().yonlendir().use {
            val anaMenu = Robolectric.buildActivity(AnaMenu::class.java).setup().get()
            val llAnaMenu = anaMenu.findViewById<LinearLayout>(R.id.llAnaMenu)
            bekle { llAnaMenu.childCount == 4 }
            llAnaMenu.getChildAt(marka).performClick()
            shadowOf(anaMenu).nextStartedActivity
        }
        val bayiler = Robolectric.buildActivity(Bayiler::class.java, intent).setup().get()
        // The wait ends only when a dialog exists and is no longer showing; a null dialog yields
        // null, not false, so the loop keeps waiting.
        bekle { liste(bayiler).adapter != null && sonDialog()?.isShowing == false }
        return bayiler
    }

    private fun liste(bayiler: Bayiler) = bayiler.findViewById<ListView>(R.id.lvBayiler)

    private fun unvanlar(bayiler: Bayiler) = liste(bayiler).adapter.let { a -> (0 until a.count).map { (a.getItem(it) as Bayi).unvan } }

    private fun kayitAdet(bayiler: Bayiler) = bayiler.findViewById<TextView>(R.id.lblKayitAdet).text.toString()

    private fun harita(bayiler: Bayiler): GoogleMap {
        var harita: GoogleMap? = null
        (bayiler.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { harita = it }
        bekle { harita != null }
        return harita!!
    }

    private fun ara(bayiler: Bayiler, metin: String) {
        // submit is false: the filter applies on the text change alone, and the looper pass lets
        // it run.
        bayiler.findViewById<SearchView>(com.obvatia.bitekmobil.R.id.svBtSearch).setQuery(metin, false)
        bekle { true }
    }

    private fun menuSecenekleri(menu: Dialog): List<String> {
        // The option dialog's view tree holds exactly one ListView; single() fails if that
        // changes.
        val lv = tumGorunumler(menu.window!!.decorView).filterIsInstance<ListView>().single()
        return (0 until lv.adapter.count).map { lv.adapter.getItem(it).toString() }
    }

    private fun menuSec(menu: Dialog, secenek: String) {
        val lv = tumGorunumler(menu.window!!.decorView).filterIsInstance<ListView>().single()
        // Options are chosen by label, because their positions shift with the phones and e-mail a
        // dealer has.
        lv.performItemClick(null, menuSecenekleri(menu).indexOf(secenek), 0)
        bekle { true }
    }

    private fun menuBasligi(menu: Dialog) =
        menu.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle).text.toString()

    private fun satirTikla(bayiler: Bayiler, satir: Int): Dialog {
        // Both the position and the id are the row index.
        liste(bayiler).performItemClick(null, satir, satir.toLong())
        bekle { true }
        return sonDialog()!!
    }

    /**
     * Registers a matching activity for the intent, so the package manager can resolve it while
     * the test runs.
     */
    private fun cozulur(intent: Intent) = shadowOf(app.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dis.uygulama"; name = "Dis" } })

    /** Taps a sort button and lets the UI thread run for a while, as a user would wait. */
    private fun sirala(bayiler: Bayiler, dugme: Int) {
        bayiler.findViewById<RadioButton>(dugme).performClick()
        // The looper keeps running for 300 ms of real time, so work the sort posts with a delay
        // also runs.
        val son = System.currentTimeMillis() + 300
        bekle { System.currentTimeMillis() > son }
    }

    /**
     * Flattens a view and all of its descendants, depth first.
     */
    private fun tumGorunumler(v: View): List<View> =
        listOf(v) + if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { tumGorunumler(v.getChildAt(it)) } else emptyList()

    @Test
    fun bayiEkraniMarkaBaslikVeSatirlar() {
        val bayiler = bayilerAc(konum = false)
        assertEquals("Bayiler - ATIKER", bayiler.title.toString())
        val logo = bayiler.findViewById<ImageView>(R.id.ivMarka).drawable
        assertEquals(R.drawable.autogas, shadowOf(logo).createdFromResId)
        // only ATIKER's dealers with coordinates, in name order when no distance is known
        assertEquals(listOf("BORNOVA AKARYAKIT", "CANKAYA GAZ", "KADIKOY OTOGAZ TICARET LIMITED SIRKETI").sorted(), unvanlar(bayiler).sorted())
        // Only dealers of brand 0 that have coordinates are listed: three of the eleven saved.
        assertEquals("3 Bayi Bulundu", kayitAdet(bayiler))
        val adapter = liste(bayiler).adapter
        val kadikoy = unvanlar(bayiler).indexOf("KADIKOY OTOGAZ TICARET LIMITED SIRKETI")
        val satir = adapter.getView(kadikoy, null, liste(bayiler))
        // Titles are cut to 27 characters and addresses to 35, each followed by "...".
        assertEquals("KADIKOY OTOGAZ TICARET LIMI...", satir.findViewById<TextView>(R.id.tvBayiAdı).text.toString())
        assertEquals("RASIMPASA MAH. RIHTIM CAD. NO:12 KA...", satir.findViewById<TextView>(R.id.tvBayiAdres).text.toString())
        // The field named tvYetkili shows the phone, prefixed with "Telefon: ".
        assertEquals("Telefon: 02163334455", satir.findViewById<TextView>(R.id.tvYetkili).text.toString())
        assertEquals("İl: ISTANBUL", satir.findViewById<TextView>(R.id.tvIl).text.toString())
        assertEquals("İlçe: KADIKOY", satir.findViewById<TextView>(R.id.tvIlce).text.toString())
        // Without a location fix, the distance field stays empty.
        assertEquals("", satir.findViewById<TextView>(R.id.tvMesafe).text.toString())
        assertEquals(R.drawable.map, shadowOf(satir.findViewById<ImageView>(R.id.ivGecis).drawable).createdFromResId)
        val satirResmi = { i: Int -> shadowOf(adapter.getView(i, null, liste(bayiler)).findViewById<ImageView>(R.id.ivSatir).drawable).createdFromResId }
        // Row backgrounds alternate with the position: even rows are light and odd rows are dark.
        assertEquals(listOf(R.drawable.liste_acik_renk, R.drawable.liste_koyu_renk, R.drawable.liste_acik_renk), (0..2).map(satirResmi))
    }

    @Test
    fun haritaIsaretleriMesafeSirasiVeSekmeler() {
        val bayiler = bayilerAc()
        val harita = harita(bayiler)
        // There is one marker per listed dealer.
        assertEquals(3, harita.markers.size)
        val cankaya = harita.markers.single { it.title == "CANKAYA GAZ" }
        assertEquals("MEHMET KAYA", cankaya.snippet)
        assertEquals(R.drawable.autogasmarker2, cankaya.icon.resourceId)
        // With the fix set in Ankara, the nearest dealer comes first.
        assertEquals(listOf("CANKAYA GAZ", "KADIKOY OTOGAZ TICARET LIMITED SIRKETI", "BORNOVA AKARYAKIT"), unvanlar(bayiler))
        val ilk = liste(bayiler).adapter.getView(0, null, liste(bayiler))
        assertTrue(ilk.findViewById<TextView>(R.id.tvMesafe).text.endsWith(" KM"))
        // One degree of latitude along a meridian gives 111.19 km, formatted with two decimals and
        // a comma.
        assertEquals("111,19", bayiler.CalculationByDistance(LatLng(39.0, 32.0), LatLng(40.0, 32.0)))
        val tabHost = bayiler.findViewById<TabHost>(R.id.tabHost)
        // Tab 1 turns on the map's my-location layer, and tab 0 turns it off again.
        tabHost.currentTab = 1
        assertTrue(harita.isMyLocationEnabled)
        tabHost.currentTab = 0
        assertFalse(harita.isMyLocationEnabled)
    }

    @Test
    fun siralamaAramayiYenidenUygular() {
        val bayiler = bayilerAc()
        sirala(bayiler, R.id.rbAZ)
        assertEquals(listOf("BORNOVA AKARYAKIT", "CANKAYA GAZ", "KADIKOY OTOGAZ TICARET LIMITED SIRKETI"), unvanlar(bayiler))
        ara(bayiler, "o")
        // Changing the sort applies it to the current search result, so only the two matches for
        // "o" stay, in distance order.
        sirala(bayiler, R.id.rbMesafe)
        assertEquals(listOf("KADIKOY OTOGAZ TICARET LIMITED SIRKETI", "BORNOVA AKARYAKIT"), unvanlar(bayiler))
        // The count shows the size of the filtered list.
        assertEquals("2 Bayi Bulundu", kayitAdet(bayiler))
        sirala(bayiler, R.id.rbAZ)
        assertEquals(listOf("BORNOVA AKARYAKIT", "KADIKOY OTOGAZ TICARET LIMITED SIRKETI"), unvanlar(bayiler))
    }

    @Test
    fun aramaUnvanIlVeIlcedeBuyukHarfleArar() {
        val bayiler = bayilerAc()
        // The lower-case query still matches the city field, so the search compares in upper case
        // across title, city and district.
        ara(bayiler, "ankara")
        assertEquals(listOf("CANKAYA GAZ"), unvanlar(bayiler))
        assertEquals("1 Bayi Bulundu", kayitAdet(bayiler))
        // "o" matches two dealers and leaves out the one whose title, city and district contain no
        // 'O'.
        ara(bayiler, "o")
        assertEquals(listOf("KADIKOY OTOGAZ TICARET LIMITED SIRKETI", "BORNOVA AKARYAKIT"), unvanlar(bayiler))
        ara(bayiler, "")
        assertEquals("3 Bayi Bulundu", kayitAdet(bayiler))
    }

    @Test
    fun satirVeIsaretMenusuDogruBayiyiAcar() {
        val bayiler = bayilerAc()
        ara(bayiler, "o")
        // The row position is taken within the filtered list, so row 1 opens the second match and
        // not the second dealer overall.
        assertEquals("BORNOVA AKARYAKIT", menuBasligi(satirTikla(bayiler, 1)))
        ara(bayiler, "")
        sirala(bayiler, R.id.rbAZ)
        val menu = satirTikla(bayiler, 1)
        assertEquals("CANKAYA GAZ", menuBasligi(menu))
        // no cell phone and a " " e-mail: neither offered
        assertEquals(listOf("Haritada Göster", "Ara (03124445566)", "Paylaş", "Vazgeç"), menuSecenekleri(menu))
        val harita = harita(bayiler)
        // Tapping a marker opens the same option dialog for that marker's dealer.
        harita.onMarkerClickListener.onMarkerClick(harita.markers.single { it.title == "KADIKOY OTOGAZ TICARET LIMITED SIRKETI" })
        bekle { true }
        assertEquals("KADIKOY OTOGAZ TICARET LIMITED SIRKETI", menuBasligi(sonDialog()!!))
        // A dealer with a cell phone and an e-mail gets a second call option and an e-mail option.
        assertEquals(listOf("Haritada Göster", "Ara (02163334455)", "Ara (05321112233)", "E-Posta Gönder", "Paylaş", "Vazgeç"),
            menuSecenekleri(sonDialog()!!))
    }

    @Test
    fun menuSecenekleriNiyetleriBaslatir() {
        val bayiler = bayilerAc()
        val golge = shadowOf(bayiler)
        val kadikoy = unvanlar(bayiler).indexOf("KADIKOY OTOGAZ TICARET LIMITED SIRKETI")

        cozulur(Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:05321112233")))
        menuSec(satirTikla(bayiler, kadikoy), "Ara (05321112233)")
        // Choosing a call first asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, golge.lastRequestedPermission.requestedPermissions[0])
        // the dialler needs no permission: refused, the number opens in it all the same
        bayiler.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        assertEquals("tel:05321112233", golge.nextStartedActivity.dataString)
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        menuSec(satirTikla(bayiler, kadikoy), "Ara (05321112233)")
        // Once the permission is granted, the call starts without a new request.
        assertEquals("tel:05321112233", golge.nextStartedActivity.dataString)

        // The geo URI carries the latitude and longitude plus the dealer title in parentheses.
        val geo = "geo:0,0?q=40.9909,29.0304 (KADIKOY OTOGAZ TICARET LIMITED SIRKETI)"
        cozulur(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(geo)))
        menuSec(satirTikla(bayiler, kadikoy), "Haritada Göster")
        assertEquals(geo, golge.nextStartedActivity.dataString)

        menuSec(satirTikla(bayiler, kadikoy), "E-Posta Gönder")
        // The e-mail intent is wrapped in a chooser, so the test reads it from EXTRA_INTENT.
        val eposta = golge.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("kadikoy@bayi.example"), eposta.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())

        menuSec(satirTikla(bayiler, kadikoy), "Paylaş")
        val paylas = golge.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text has one line each for the title, the phone, the cell phone and a maps
        // link built from the coordinates.
        assertEquals("KADIKOY OTOGAZ TICARET LIMITED SIRKETI\n02163334455\n05321112233\nhttps://www.google.com.tr/maps?q=40.9909,29.0304",
            paylas.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun filtreAlaniKaydirmaylaKatlanirVeAcilir() {
        val bayiler = bayilerAc()
        val lv = liste(bayiler)
        val llFiltre = bayiler.findViewById<LinearLayout>(R.id.llFiltre)
        val ok = bayiler.findViewById<View>(R.id.ivDownArrow)
        val birDp = com.obvatia.bitekmobil.DpToPx(1f, bayiler)
        // Forces the list to 40 px high, selects a row and lays the list out so its first visible
        // position updates, then fires the scroll-state change through the shadow's listener.
        val kaydir = { satir: Int ->
            lv.layoutParams.height = 40
            lv.setSelection(satir)
            lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY))
            lv.layout(0, 0, 480, 40)
            shadowOf(lv).onScrollListener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        }
        // While the filter area is open, the arrow is 1 dp high.
        assertEquals(birDp, ok.layoutParams.height)
        kaydir(2)
        // After scrolling away from the top, the filter area shrinks to 1 dp and the arrow wraps
        // its content.
        assertEquals(birDp to LinearLayout.LayoutParams.WRAP_CONTENT, llFiltre.layoutParams.height to ok.layoutParams.height)
        kaydir(0)
        // Back at row 0, both are restored.
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT to birDp, llFiltre.layoutParams.height to ok.layoutParams.height)
        kaydir(2)
        // Clicking the arrow reopens the filter area even while the list is scrolled, and it gets
        // an 8 dp top margin.
        ok.performClick()
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT to birDp, llFiltre.layoutParams.height to ok.layoutParams.height)
        assertEquals(com.obvatia.bitekmobil.DpToPx(8f, bayiler), (llFiltre.layoutParams as LinearLayout.LayoutParams).topMargin)
    }
}
