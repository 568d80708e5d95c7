package com.obvatia.atikerbayibul

import android.widget.ListView
import com.obvatia.BitekTools.BtLabel

/**
 * Binds the dealers to lvBayiler with their count, on the UI thread: turu 0 in distance order,
 * turu 1 in name order.
 */
class SiralaRunnable(private val activity: Bayiler, private val turu: Int) : Runnable {
    override fun run() {
        activity.runOnUiThread {
            val liste = if (turu == 0) activity.bayilerMesafeSira else activity.bayilerIsimSira
            activity.findViewById<BtLabel>(R.id.lblKayitAdet).setText(liste.size.toString() + " Bayi Bulundu")
            activity.raporAdapter = BayilerAdapter(activity, liste)
            activity.findViewById<ListView>(R.id.lvBayiler).adapter = activity.raporAdapter
        }
    }
}
