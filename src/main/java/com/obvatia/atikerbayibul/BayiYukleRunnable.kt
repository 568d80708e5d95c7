package com.obvatia.atikerbayibul

import com.google.android.gms.maps.SupportMapFragment

/**
 * Shows the wait popup and asks the map fragment for its map, so that Bayiler.onMapReady runs;
 * onMapReady's finally block closes the popup.
 */
class BayiYukleRunnable(private val activity: Bayiler) : Runnable {
    override fun run() {
        activity.runOnUiThread {
            activity.dialog.show()
            val harita = activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            harita.getMapAsync(activity)
        }
    }
}
