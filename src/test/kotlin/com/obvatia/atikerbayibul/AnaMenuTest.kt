package com.obvatia.atikerbayibul

import android.content.Context
import android.net.ConnectivityManager
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.BayiSunucu
import com.obvatia.bitekmobil.R as LibR

@RunWith(RobolectricTestRunner::class)
class AnaMenuTest {
    private val sunucu = BayiSunucu().yonlendir()

    @After
    fun kapat() = sunucu.close()

    @Test
    fun baslangicBeklemePenceresiVeMarkaDugmeleri() {
        val anaMenu = Robolectric.buildActivity(AnaMenu::class.java).setup().get()
        val popup = sonDialog()!!
        assertEquals("Bayiler yükleniyor.\nLütfen Bekleyiniz...", popup.findViewById<TextView>(R.id.tvText).text.toString())
        val llAnaMenu = anaMenu.findViewById<LinearLayout>(R.id.llAnaMenu)
        bekle { llAnaMenu.childCount == 4 && !popup.isShowing }
        assertEquals(listOf(0, 1, 2, 3), (0 until 4).map { llAnaMenu.getChildAt(it).tag })
    }

    @Test
    fun agYokkenMesajVeTamamUygulamayiKapatir() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        val anaMenu = Robolectric.buildActivity(AnaMenu::class.java).setup().get()
        bekle { btMesMetni()?.startsWith("İnternet Bağlantısı Bulunamadı") == true }
        btMesTikla(LibR.id.btnBtMesTamam)
        assertTrue(anaMenu.isFinishing)
    }
}
