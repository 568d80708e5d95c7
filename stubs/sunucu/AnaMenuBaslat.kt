// The app's host for the start command (README): Robolectric stands in for the Android device.
// It starts the dealer-list stand-in, points the app's host name at it, starts AnaMenu as the
// launcher would, lets its background work and main looper run, and prints what the screen shows.
// It checks nothing and is not part of the test suite.
package stubs

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obvatia.atikerbayibul.AnaMenu
import com.obvatia.atikerbayibul.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AnaMenuBaslat {
    @Test
    fun baslat() {
        BayiSunucu().yonlendir().use {
            val anaMenu = Robolectric.buildActivity(AnaMenu::class.java).setup().get()
            ekranYaz(anaMenu.window.decorView, ShadowDialog.getLatestDialog())
            val llAnaMenu = anaMenu.findViewById<ViewGroup>(R.id.llAnaMenu)
            val son = System.currentTimeMillis() + 15000
            while (System.currentTimeMillis() < son && (ShadowDialog.getLatestDialog()?.isShowing == true)) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            ekranYaz(anaMenu.window.decorView, ShadowDialog.getLatestDialog())
            println("== marka düğmeleri (llAnaMenu): ${llAnaMenu.childCount}")
        }
    }

    private fun ekranYaz(ekran: View, dialog: Dialog?) {
        println("== ekran:")
        yaz(ekran, "  ")
        if (dialog != null && dialog.isShowing) {
            println("== açık pencere:")
            yaz(dialog.window!!.decorView, "  ")
        }
    }

    private fun yaz(view: View, girinti: String) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextView -> if (view.text.isNotEmpty()) println("$girinti${view.text.toString().replace("\n", " / ")}")
            is ImageView -> view.drawable?.let { shadowOf(it).createdFromResId }?.takeIf { it > 0 }?.let {
                println("$girinti[${view.resources.getResourceEntryName(it)}] (düğme ${view.tag ?: "-"})")
            }
            is ViewGroup -> for (i in 0 until view.childCount) yaz(view.getChildAt(i), girinti)
        }
    }
}
