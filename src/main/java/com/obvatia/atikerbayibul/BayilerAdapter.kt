/*
 * Feeds a list of Bayi dealers into a list view, one row per position. The list view calls
 * getCount, getItem and getItemId for bookkeeping, and getView to build each row. getView fills in
 * name, address, phone, province, district and distance, and picks an alternating background
 * image. The constructor keeps a reference to the list it is given, so the adapter reads whatever
 * that list holds at the time of each call.
 */
package com.obvatia.atikerbayibul

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.obvatia.bitekmobil.GetString

class BayilerAdapter(activity: Activity, raporVeriler: ArrayList<Bayi>) : BaseAdapter() {
    private var layoutInflater: LayoutInflater
    private var raporVeriler: List<Bayi>

    init {
        this.layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.raporVeriler = raporVeriler
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call and convertView is ignored, so no text or image set
        // for an earlier row carries over.
        val view = layoutInflater.inflate(R.layout.bayiler_liste_satir, null)
        val ivSatir = view.findViewById<ImageView>(R.id.ivSatir)
        val ivGecis = view.findViewById<ImageView>(R.id.ivGecis)
        val tvBayiAdi = view.findViewById<TextView>(R.id.tvBayiAdı)
        val tvBayiAdres = view.findViewById<TextView>(R.id.tvBayiAdres)
        val tvYetkili = view.findViewById<TextView>(R.id.tvYetkili)
        val tvMesafe = view.findViewById<TextView>(R.id.tvMesafe)
        val tvIl = view.findViewById<TextView>(R.id.tvIl)
        val tvIlce = view.findViewById<TextView>(R.id.tvIlce)


        var bayi = raporVeriler.get(position)
        // A title longer than 30 characters is replaced by GetString(unvan, 0, 27) followed by
        // "..."; the address below uses the limits 38 and 35 in the same way.
        if (bayi.unvan.length > 30) {

            tvBayiAdi.text = GetString(bayi.unvan, 0, 27) + "..."
        } else {
            tvBayiAdi.text = bayi.unvan
        }

        if (bayi.adres.length > 38) {
            tvBayiAdres.text = GetString(bayi.adres, 0, 35) + "..."
        } else {
            tvBayiAdres.text = bayi.adres
        }

        tvYetkili.text = "Telefon: " + bayi.tel
        tvIl.text = "İl: " + bayi.il
        tvIlce.text = "İlçe: " + bayi.ilce
        // Without a known distance, show the map icon instead of a value
        if (bayi.mesafe.isEmpty() || bayi.mesafe == "0") {
            tvMesafe.text = ""
            ivGecis.setImageResource(R.drawable.map)
        } else {
            tvMesafe.text = bayi.mesafe + " KM"
        }

        // Odd positions get the dark image and even positions the light one, so position 0 is
        // light and position 1 is dark.
        if (position % 2 == 1) {
            ivSatir.setImageResource(R.drawable.liste_koyu_renk)

        } else {
            ivSatir.setImageResource(R.drawable.liste_acik_renk)
        }

        return view
    }


    override fun getItem(i: Int): Any {
        return raporVeriler.get(i)
    }

    /**
     * The position doubles as the row id.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getCount(): Int {
        return raporVeriler.size
    }


}
