package com.obvatia.atikerbayibul

import android.app.Dialog
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import java.time.Duration
import com.obvatia.bitekmobil.R as LibR
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the main looper, moving its clock on so that layout frames run too, until the condition
 * holds, for background work that posts back to it.
 */
fun bekle(sure: Long = 10000, kosul: () -> Boolean) {
    val son = System.currentTimeMillis() + sure
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (kosul()) return
        check(System.currentTimeMillis() < son) { "beklenen durum gelmedi" }
        Thread.sleep(20)
    }
}

fun sonDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** The message text of the latest BtMessageBox. */
fun btMesMetni(): String? = sonDialog()?.findViewById<TextView>(LibR.id.lblBtMesMesaj)?.text?.toString()

fun btMesBasligi(): String? = sonDialog()?.findViewById<TextView>(LibR.id.lblBtMesBaslik)?.text?.toString()

fun btMesTikla(dugme: Int) {
    sonDialog()!!.findViewById<Button>(dugme).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
