/*
 * Installs itself as the default uncaught exception handler on construction, and turns a crash or
 * a caught error message into a text report with screen, user, server, last SQL and login time
 * read through KayitliVeriString. The report is quote-escaped and inserted into TBLMOBILHATALOG
 * through a BtQuery flagged for the central service. Each path spins until serviceCheck turns
 * true, then uncaughtException kills the process while ExceptTut returns to its caller.
 */
package com.obvatia.bitekmobil

import android.content.Context
import kotlin.system.exitProcess

/**
 * Because init registers each new instance, the one constructed last handles uncaught exceptions;
 * sql defaults to empty, which leaves the Son SQL block out of the report.
 */
class ExceptYakala (private val context : Context, private val ekran : String , private val sql: String = "" ) : Thread.UncaughtExceptionHandler  {
    init {
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        var errMsg = ""
        errMsg += "Mesaj\n"
        // A null cause or message is concatenated as the text "null".
        errMsg += exception.cause.toString() + "\n"
        errMsg += exception.message + " - " +  thread + "\n"
        errMsg += "*-------------------------------------------------------------------*\n"
        errMsg += "Ekran            :" +ekran + "\n"
        errMsg += "Kullanıcı        :" + KayitliVeriString("KullaniciAdi", context) + " " + KayitliVeriString("Versiyon", context) +"\n"
        errMsg += "İşetim Sistem    :Android\n"
        errMsg += "Server Name      :" +KayitliVeriString("Sirket", context) + "\n"
        errMsg += "*-------------------------------------------------------------------*\n"
        if(sql.isNotEmpty()) {
            errMsg += "Son SQL\n"
            errMsg += "$sql\n"
            errMsg += "*-------------------------------------------------------------------*\n"
        }
        errMsg += "Program Login Time    :" + KayitliVeriString("LoginTime", context)
        // Doubling single quotes lets the report sit inside the SQL string literal, so "don't"
        // becomes "don''t".
        errMsg = errMsg.replace("'", "''")
        // The report goes into HATA_MESAJ, REC_DATE takes the server's GETDATE(), and the
        // classification columns are sent as empty strings.
        val SqlText = "INSERT INTO TBLMOBILHATALOG(PROGRAM_KODU, SIPARIS_NUMARASI, VERSION, DATABASE_NAME, IMEI_NO, REG_USER, REG_COMPANY, SUBE_KODU, HATA_TIPI, " +
                "HATA_SINIF_ADI, HATA_GONDEREN_SINIFI, HATA_GONDEREN_NESNE, HATA_MESAJ, REC_DATE, REC_VERSION) " +
                "VALUES('" + sqlMetin(KayitliVeriString("ProgramKodu", context)) + "', '" + sqlMetin(KayitliVeriString("SiparisNumarasi", context)) + "', '" + sqlMetin(KayitliVeriString("Versiyon", context)) + "', '" +
                sqlMetin(KayitliVeriString("Sirket", context)) + "', '" + sqlMetin(KayitliVeriString("ImeiNo", context)) + "', 'AtikMobile Raporlama', 'Android', '', '', '', '', '', '" + errMsg + "', GETDATE(), '" + sqlMetin(KayitliVeriString("Versiyon", context)) + "')"
        val mQuery = BtQuery(context = context)
        mQuery.Text = SqlText
        mQuery.centerServiceDB = true
        mQuery.btUseWebServis = true
        mQuery.Open()
        // Wait until the web service call has completed
        while(!mQuery.serviceCheck) {}
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }

    /**
     * Builds the same report from a given message instead of an exception, and places
     * hataGonderenNesneSinifi in HATA_GONDEREN_SINIFI, the only column that differs from the crash
     * insert.
     */
    fun ExceptTut(hata: String, hataGonderenNesneSinifi : String = "") {
        var errMsg = ""
        errMsg += "Mesaj\n"
        errMsg += "$hata\n"
        errMsg += "*-------------------------------------------------------------------*\n"
        errMsg += "Ekran            :" + ekran + "\n"
        errMsg += "Kullanıcı        :" + KayitliVeriString("KullaniciAdi", context) + " " + KayitliVeriString("Versiyon", context) +"\n"
        errMsg += "İşetim Sistem    :Android\n"
        errMsg += "Server Name      :" + KayitliVeriString("Sirket", context) + "\n"
        errMsg += "*-------------------------------------------------------------------*\n"
        if(sql.isNotEmpty()) {
            errMsg += "Son SQL\n"
            errMsg += "$sql\n"
            errMsg += "*-------------------------------------------------------------------*\n"
        }
        errMsg += "Program Login Time    :" + KayitliVeriString("LoginTime", context)
        errMsg = errMsg.replace("'", "''")
        val SqlText = "INSERT INTO TBLMOBILHATALOG(PROGRAM_KODU, SIPARIS_NUMARASI, VERSION, DATABASE_NAME, IMEI_NO, REG_USER, REG_COMPANY, SUBE_KODU, HATA_TIPI, HATA_SINIF_ADI, HATA_GONDEREN_SINIFI, HATA_GONDEREN_NESNE, HATA_MESAJ, REC_DATE, REC_VERSION) " +
                "VALUES('" + sqlMetin(KayitliVeriString("ProgramKodu", context)) + "', '" + sqlMetin(KayitliVeriString("SiparisNumarasi", context)) + "', '" + sqlMetin(KayitliVeriString("Versiyon", context)) + "', '" + sqlMetin(KayitliVeriString("Sirket", context)) + "', '" + sqlMetin(KayitliVeriString("ImeiNo", context)) + "', 'AtikMobile Raporlama', 'Android', '', '', '', '" +  sqlMetin(hataGonderenNesneSinifi) + "', '', '" + errMsg + "', GETDATE(), '" + sqlMetin(KayitliVeriString("Versiyon", context)) + "')"
        val mQuery = BtQuery(context = context)
        mQuery.Text = SqlText
        mQuery.centerServiceDB = true
        mQuery.btUseWebServis = true
        mQuery.Open()
        // Wait until the web service call has completed
        while(!mQuery.serviceCheck) {}
    }

    /**
     * A null value becomes the literal text "null" before its quotes are doubled.
     */
    private fun sqlMetin(deger: String?): String = deger.toString().replace("'", "''")

}
