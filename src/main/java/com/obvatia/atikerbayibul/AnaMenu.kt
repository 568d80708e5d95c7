/*
 * Main menu screen that checks the connection, stores brand settings and the dealer list address,
 * downloads the dealer XML on a background task, and adds one image button per brand. onCreate
 * shows a blocking wait dialog and runs Initialize before starting WebServer. WebServer calls
 * BayiListe, which parses the XML through XmlParse into stored "Bayi<n>" strings. Tapping a brand
 * stores its index as "SeciliMarka" and opens Bayiler, but only once location permission is held;
 * otherwise the tap is remembered and replayed from onRequestPermissionsResult. The wait dialog,
 * firstOpenCheck and onResume together decide when the dialog closes.
 */
package com.obvatia.atikerbayibul

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.webkit.WebView

import com.obvatia.BitekTools.BtMessageBox
import com.obvatia.bitekmobil.*

import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class AnaMenu : AppCompatActivity(),View.OnClickListener {
    /**
     * True once fine location permission is known to be granted, either at startup or in
     * onRequestPermissionsResult; onClick opens Bayiler only when it is set.
     */
    private var izinKontrol = false
    /**
     * Stays true until BayiListe finishes, so onResume, which runs right after onCreate, does not
     * close the loading dialog before the brand buttons are added.
     */
    private var firstOpenCheck = true
    private lateinit var builderBekleme: android.support.v7.app.AlertDialog.Builder
    private lateinit var dialog: android.support.v7.app.AlertDialog
    /**
     * izinButton and markaStr record a brand tap made before permission was granted, so the
     * permission callback can open Bayiler for that brand.
     */
    private var izinButton = false
    private var markaStr = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ana_menu)
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        builderBekleme = android.support.v7.app.AlertDialog.Builder(this)
        builderBekleme.setCancelable(false)
        val dialogLayout = layoutInflater.inflate(R.layout.bekleme_popup, null)
        val tvText = dialogLayout.findViewById<TextView>(R.id.tvText)
        tvText.setText("Bayiler yükleniyor.\nLütfen Bekleyiniz...")
        builderBekleme.setView(dialogLayout)
        dialog = builderBekleme.create()
        dialog.show()
        // Connectivity is checked off the UI thread; every view change goes back through
        // runOnUiThread.
        Thread(Runnable {
            run {
                if (!BaglantiKontrol2(this@AnaMenu)) {
                    runOnUiThread {
                        BtMes(
                            "Mesaj",
                            "İnternet Bağlantısı Bulunamadı. Lütfen Bağlantınızı Sağladıktan Sonra Tekrar Deneyiniz.",
                            this@AnaMenu,
                            object : BtMessageBox.onBtMesEventListener {
                                override fun BtMesHayirClick() {
                                }

                                override fun BtMesEvetClick() {
                                }

                                // Without a connection the only way out is closing the app; the
                                // process is killed after finish.
                                override fun BtMesTamamClick() {
                                    finish()
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    moveTaskToBack(true)
                                }
                            })

                    }
                } else {
                    runOnUiThread() {

                        findViewById<WebView>(R.id.wvBanner).loadUrl("http://bayi.example/logo.png")
                        // Initialize must run before WebServer starts, because BayiListe reads
                        // BayiListeURL and the Marka entries it stores.
                        Initialize()
                        WebServer().execute("0")
                        findViewById<WebView>(R.id.wvBanner).setBackgroundColor(Color.TRANSPARENT)
                        findViewById<WebView>(R.id.wvBanner).clearCache(true)
                        if (ContextCompat.checkSelfPermission(
                                this@AnaMenu,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            // Request code 1 is matched in onRequestPermissionsResult; izinButton
                            // is still false here, so a grant from this prompt only sets
                            // izinKontrol.
                            ActivityCompat.requestPermissions(
                                this@AnaMenu, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 1
                            )
                        } else {
                            izinKontrol = true
                        }
                    }

                }
            }
        }).start()
    }
    /**
     * Counts stored dealer records across all brands and is never reset, so after parsing it
     * equals the number of BAYI records, which is saved as BayiSayisi.
     */
    private var veriIndex = 0
    inner class WebServer : AsyncTask<String, Void, Void>() {
        override fun doInBackground(vararg params: String?): Void? {
            // Only the argument "0" triggers loading; any other value does nothing.
            if (params[0] == "0") {
                BayiListe()

            }
            return null
        }
    }

    private fun BayiListe() {
        try {
            // Runs on the AsyncTask thread, so the network read blocks there; any failure,
            // including bad XML, lands in the catch, which closes the dialog and shows the
            // exception message.
            val con = URL(KayitliVeriString("BayiListeURL", this)).openConnection() as HttpURLConnection
            XmlParse(con.inputStream.bufferedReader().use { it.readText() })
            VeriKaydetInt(veriIndex, "BayiSayisi", this)
            val markaSayisi = KayitliVeriInt("MarkaSayisi", this)

            for (x in 0..markaSayisi - 1) {

                val btnMarka = ImageView(this)
                val params = LinearLayout.LayoutParams(
                    DpToPx(240f, this),
                    DpToPx(65f, this)
                )
                // The drawable name is the second '|' field of the brand entry, e.g.
                // "ATIKER|autogas|autogasmarker2" gives "autogas"; getIdentifier returns 0 when no
                // drawable has that name.
                val img = resources.getIdentifier(
                    KayitliVeriString("Marka$x", this).split('|')[1],
                    "drawable",
                    packageName
                )
                params.topMargin = DpToPx(16f, this)
                btnMarka.layoutParams = params
                btnMarka.background = resources.getDrawable(R.drawable.buton_dizayn)
                btnMarka.setImageResource(img)
                btnMarka.scaleType = ImageView.ScaleType.CENTER
                // The tag is the brand index x, which onClick stores as SeciliMarka.
                btnMarka.tag = x
                // Buttons are built on the worker thread but attached to the layout only on the UI
                // thread.
                runOnUiThread {
                    btnMarka.setOnClickListener(this)
                    findViewById<LinearLayout>(R.id.llAnaMenu).addView(btnMarka)
                }

            }
            // This is queued after all the addView calls, so the dialog closes only after every
            // button has been posted.
            runOnUiThread {
                dialog.dismiss()
                firstOpenCheck=false


            }
        } catch (e: Exception) {
            runOnUiThread {
                dialog.dismiss()
                BtMes("Hata", e.message.toString(), this)
            }
        }

    }

    // Flattens each BAYI record into a '|'-separated string and stores it as "Bayi<index>"
    private fun XmlParse(xmlString: String) {
        // sonSecenek holds icerik as it was after the last end tag, secenek is the tag just opened
        // (cleared at each end tag), icerik is the record being built, and markaEk is the brand
        // prefix each new record starts from.
        var sonSecenek: String = ""
        var secenek: String = ""
        var icerik: String = ""
        var markaEk: String = ""

        val xmlPull: XmlPullParserFactory = XmlPullParserFactory.newInstance()
        xmlPull.isNamespaceAware = true
        val xmlParser: XmlPullParser = xmlPull.newPullParser()
        // A byte order mark character is removed before parsing.
        xmlParser.setInput(StringReader(xmlString.replace("\uFEFF", "")))
        var eventType: Int = xmlParser.eventType
        while (eventType != (XmlPullParser.END_DOCUMENT)) {

            when (eventType) {
                (XmlPullParser.START_TAG) -> {
                    secenek = xmlParser.name
                }
                (XmlPullParser.TEXT) -> {
                    // Text is used only inside a tag that was just opened; whitespace after an end
                    // tag is skipped because secenek is cleared there.
                    if (secenek.length > 0) {
                        val markaListesi = KayitliVeriInt("MarkaSayisi", this)
                        for (a in 0..markaListesi - 1) {
                            // When the open tag matches the first field of a stored Marka entry,
                            // that name becomes the record prefix. This fires on the whitespace
                            // text after the brand start tag, e.g. <ATIKER> then <BAYI> gives
                            // markaEk "ATIKER".
                            if (BtDelimitter(
                                    KayitliVeriString("Marka$a", this),
                                    '|'
                                )[0] == secenek
                            ) {
                                icerik += secenek
                                markaEk = icerik
                                continue
                            }
                        }
                        // Known fields are appended in document order, so a dealer under ATIKER
                        // with LATITUDE 41.0 and LONGITUDE 29.0 starts "ATIKER|41.0|29.0";
                        // unlisted tags add nothing.
                        when (secenek) {
                            "LATITUDE" -> icerik += "|" + xmlParser.text
                            "LONGITUDE" -> icerik += "|" + xmlParser.text
                            "UNVAN" -> icerik += "|" + xmlParser.text
                            "YETKILI" -> icerik += "|" + xmlParser.text
                            "TELEFON" -> icerik += "|" + xmlParser.text
                            "CEP_TEL" -> icerik += "|" + xmlParser.text
                            "EMAIL" -> icerik += "|" + xmlParser.text
                            "ADRES" -> icerik += "|" + xmlParser.text
                            "ULKE" -> icerik += "|" + xmlParser.text
                            "IL" -> icerik += "|" + xmlParser.text
                            "ILCE" -> icerik += "|" + xmlParser.text
                        }

                    }

                }
                (XmlPullParser.END_TAG) -> {
                    // An end tag right after the last one, with no text between, is an empty field;
                    // BAYI's own end tag closes the record and adds none.
                    if (sonSecenek == icerik && xmlParser.name != "BAYI")
                        if (sonSecenek.length > 0)
                            icerik += "|"
                    // Closing BAYI saves the record and restarts from the brand prefix, so the
                    // next dealer of the same brand gets it too.
                    if (xmlParser.name == "BAYI") {
                        VeriKaydetString(icerik, ("Bayi${veriIndex}"), this)
                        veriIndex++
                        icerik = markaEk
                    }
                    // Closing the brand tag clears the record, so the next brand's name becomes
                    // the new prefix.
                    if (xmlParser.name == markaEk)
                        icerik = ""
                    sonSecenek = icerik
                    // Every end tag prints the current record to standard output.
                    println("XML-----z  $icerik")
                    secenek = ""
                }
            }
            eventType = xmlParser.next()
        }
    }

    override fun onClick(v: View?) {
        // Without confirmed permission the tapped brand is kept, and tapping OK on the message
        // asks for permission again.
        if (!izinKontrol) {
            izinButton = true
            markaStr = v!!.tag.toString()
            BtMes(
                "Mesaj",
                "Uygulamaya Devam Etmek İçin Lütfen Konum İznini Sağlayınız",
                this,
                object : BtMessageBox.onBtMesEventListener {
                    override fun BtMesHayirClick() {
                    }

                    override fun BtMesEvetClick() {
                    }

                    override fun BtMesTamamClick() {
                        ActivityCompat.requestPermissions(
                            this@AnaMenu, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 1
                        )
                    }
                })
        } else {
            VeriKaydetString(v!!.tag.toString(), "SeciliMarka", this)
            startActivity(Intent(this, Bayiler::class.java))
        }
    }

    /**
     * Stores four brand entries of the form name|drawable|third field, plus the dealer list
     * address. MarkaSayisi must match the number of Marka entries, because both loops read Marka0
     * through Marka(MarkaSayisi-1).
     */
    internal fun Initialize() {
        VeriKaydetInt(4, "MarkaSayisi", this)

        VeriKaydetString("ATIKER|autogas|autogasmarker2", "Marka0", this)
        VeriKaydetString("AKL|akl|aklmarker2", "Marka1", this)
        VeriKaydetString("WENTGAS|went|wentgasmarker2", "Marka2", this)
        VeriKaydetString("ROMANO|romano|romanomarker2", "Marka3", this)

        VeriKaydetString(
            "http://bayi.example/bayiler.xml",
            "BayiListeURL",
            this
        )

    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        if (requestCode == 1) {
            // The grant is judged by checking the permission again rather than reading the
            // grantResults values; an empty result array, as when the request is interrupted,
            // counts as not granted.
            if (grantResults.isNotEmpty() && (ContextCompat.checkSelfPermission(
                    this@AnaMenu,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                izinKontrol = true
                if (izinButton) {
                    // The wait dialog is shown again while Bayiler starts; onResume closes it when
                    // this screen comes back.
                    dialog.show()
                    VeriKaydetString(markaStr, "SeciliMarka", this)
                    startActivity(Intent(this, Bayiler::class.java))

                }

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Skipped during the first start so the loading dialog stays until BayiListe closes it.
        if(!firstOpenCheck)
        dialog.dismiss()

    }
}
