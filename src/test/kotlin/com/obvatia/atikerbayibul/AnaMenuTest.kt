/*
 * Robolectric tests for AnaMenu run against a BayiSunucu, and each test keeps the object returned
 * by yonlendir() and closes it afterwards. The tests check the startup wait popup and the four
 * brand buttons shown once the dealer list loads. They check the message that closes the app when
 * there is no network, and how each dealer is saved as a '|'-separated preference record. They
 * also cover the error message after a failed download and the location-permission steps that come
 * before Bayiler starts with the chosen brand saved.
 */
package com.obvatia.atikerbayibul

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvatia.bitekmobil.KayitliVeriInt
import com.obvatia.bitekmobil.KayitliVeriString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.BayiSunucu
import com.obvatia.bitekmobil.R as LibR

@RunWith(RobolectricTestRunner::class)
class AnaMenuTest {
    private val sunucu = BayiSunucu().yonlendir()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun kapat() = sunucu.close()

    private fun anaMenuYukle(): AnaMenu {
        val anaMenu = Robolectric.buildActivity(AnaMenu::class.java).setup().get()
        // The brand buttons are added only after the dealer list has loaded, so the wait is on
        // four children.
        bekle { anaMenu.findViewById<LinearLayout>(R.id.llAnaMenu).childCount == 4 }
        return anaMenu
    }

    private fun markaTikla(anaMenu: AnaMenu, marka: Int) {
        anaMenu.findViewById<LinearLayout>(R.id.llAnaMenu).getChildAt(marka).performClick()
        // One looper pass lets the click's posted work run.
        bekle { true }
    }

    @Test
    fun baslangicBeklemePenceresiVeMarkaDugmeleri() {
        val anaMenu = Robolectric.buildActivity(AnaMenu::class.java).setup().get()
        val popup = sonDialog()!!
        // The popup is already showing right after setup, before the download finishes.
        assertEquals("Bayiler yükleniyor.\nLütfen Bekleyiniz...", popup.findViewById<TextView>(R.id.tvText).text.toString())
        val llAnaMenu = anaMenu.findViewById<LinearLayout>(R.id.llAnaMenu)
        // Both conditions are needed: the buttons must be built and the popup must be closed.
        bekle { llAnaMenu.childCount == 4 && !popup.isShowing }
        // Each button's tag equals its position, and the position clicked is what later gets saved
        // as SeciliMarka.
        assertEquals(listOf(0, 1, 2, 3), (0 until 4).map { llAnaMenu.getChildAt(it).tag })
        assertEquals("http://bayi.example/logo.png", shadowOf(anaMenu.findViewById<WebView>(R.id.wvBanner)).lastLoadedUrl)
    }

    @Test
    fun agYokkenMesajVeTamamUygulamayiKapatir() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network is how the test makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val anaMenu = Robolectric.buildActivity(AnaMenu::class.java).setup().get()
        bekle { btMesMetni()?.startsWith("İnternet Bağlantısı Bulunamadı") == true }
        btMesTikla(LibR.id.btnBtMesTamam)
        assertTrue(anaMenu.isFinishing)
    }

    @Test
    fun bayiListesiAlanAlanKaydedilir() {
        anaMenuYukle()
        assertEquals(11, KayitliVeriInt("BayiSayisi", app))
        // Kotlin's split keeps trailing empty strings, so a record with empty last fields still
        // has 12 parts.
        val kayitlar = (0 until 11).map { KayitliVeriString("Bayi$it", app).split('|') }
        assertTrue(kayitlar.all { it.size == 12 })
        // Index 8 is the cell phone and index 9 the e-mail; indices 10 and 11 are latitude and
        // longitude.
        assertEquals(listOf("ATIKER", "CANKAYA GAZ", "ATATURK BLV. NO:45", "TURKIYE", "ANKARA", "CANKAYA", "MEHMET KAYA",
            "03124445566", "", " ", "39.9208", "32.8541"), kayitlar[1])
        // A missing phone is stored as an empty field.
        assertEquals("", kayitlar[2][7])
        // Missing coordinates are stored as "-".
        assertEquals(listOf("-", "-"), kayitlar[3].subList(10, 12))
        assertEquals(listOf("AKL", "NILUFER AKL BAYI"), kayitlar[4].subList(0, 2))
        assertEquals("ROMANO", kayitlar[10][0])
    }

    @Test
    fun indirmeHatasiHataMesajiGosterir() {
        val port = sunucu.port
        // The server is closed and the HTTP proxy is pointed at its now-unused port, so the
        // download's connection fails.
        sunucu.close()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        Robolectric.buildActivity(AnaMenu::class.java).setup()
        bekle { btMesBasligi() == "Hata" }
        // the wait popup is closed: only the message shows
        assertEquals(listOf(sonDialog()), ShadowDialog.getShownDialogs().filter { it.isShowing })
    }

    @Test
    fun izinsizMarkaTiklamasiIzinIsterVeIzinleBayilerAcilir() {
        val anaMenu = anaMenuYukle()
        val golge = shadowOf(anaMenu)
        val ilkIstek = golge.lastRequestedPermission
        // The location permission is already requested when the activity starts.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ilkIstek.requestedPermissions[0])
        markaTikla(anaMenu, 2)
        assertEquals("Uygulamaya Devam Etmek İçin Lütfen Konum İznini Sağlayınız", btMesMetni())
        btMesTikla(LibR.id.btnBtMesTamam)
        val istek = golge.lastRequestedPermission
        // Tapping Tamam on the message sends a new request, with request code 1.
        assertNotSame(ilkIstek, istek)
        assertEquals(1, istek.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric does not deliver permission results, so the test grants the permission and
        // calls the callback itself.
        anaMenu.onRequestPermissionsResult(1, istek.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Bayiler::class.java.name, golge.nextStartedActivity.component!!.className)
        assertEquals("2", KayitliVeriString("SeciliMarka", app))
    }

    @Test
    fun izinVarkenMarkaSecimiKaydedilirVeBayilerAcilir() {
        // With the permission granted beforehand, a brand click opens Bayiler straight away and
        // shows no message.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val anaMenu = anaMenuYukle()
        markaTikla(anaMenu, 1)
        assertEquals("1", KayitliVeriString("SeciliMarka", app))
        assertEquals(Bayiler::class.java.name, shadowOf(anaMenu).nextStartedActivity.component!!.className)
    }
}
