package com.obvatia.bitekmobil

import android.content.Context
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

// Metin ve sayı yardımcıları. The extension forms carry their own JVM names, as each has the same
// JVM signature as its call form.

/**
 * Splits on the separator and keeps empty fields: "a||b" gives three. An empty text gives no field.
 */
fun BtDelimitter(xStr: String, ayrac: Char): ArrayList<String> {
    val liste = ArrayList<String>()
    if (xStr.isNotEmpty()) liste.addAll(xStr.split(ayrac))
    return liste
}

@JvmName("BtDelimitterUzanti")
fun String.BtDelimitter(ayrac: Char): ArrayList<String> = BtDelimitter(this, ayrac)

// İki metni araya ayraç koyarak birleştirir
fun StrEkle(xStr: String, ekStr: String, ayrac: String): String = xStr + ayrac + ekStr

// Metin aranan parçayı içeriyor mu (büyük/küçük harf duyarlı)
fun StringArama(xStr: String, aranan: String): Boolean = xStr.contains(aranan)

@JvmName("StringAramaUzanti")
fun String.StringArama(aranan: String): Boolean = StringArama(this, aranan)

// Aranan parçanın 0'dan başlayan konumu, yoksa -1
fun StringPos(xStr: String, aranan: String): Int = xStr.indexOf(aranan)

@JvmName("StringPosUzanti")
fun String.StringPos(aranan: String): Int = StringPos(this, aranan)

// Karakterin her geçtiği yeri yenisiyle değiştirir
fun KarakterDegistir(xStr: String, eski: Char, yeni: Char): String = xStr.replace(eski, yeni)

// Karakterin her geçtiği yeri çıkarır
fun TekKarakterCikar(xStr: String, karakter: Char): String = xStr.replace(karakter.toString(), "")

// İlk harf büyük, kalanı küçük
fun BtFirstUp(xStr: String): String = xStr.take(1).uppercase() + xStr.drop(1).lowercase()

// bas konumundan başlayan en çok uzunluk karakter
fun GetString(xStr: String, bas: Int, uzunluk: Int): String = xStr.substring(bas, minOf(bas + uzunluk, xStr.length))

// SQL için tırnak içine alır, içindeki tırnakları çiftler: "" için "''"
fun Trnk(xStr: String): String = "'" + xStr.replace("'", "''") + "'"

// x'ten sonraki kısım; x yoksa metnin tamamı
fun XdenSonra(xStr: String, x: String): String = xStr.substringAfter(x)

// x'e kadar olan kısım; x yoksa metnin tamamı
fun XeKadar(xStr: String, x: String): String = xStr.substringBefore(x)

// En çok uzunluk karaktere kısaltır
fun StringKisalt(xStr: String, uzunluk: Int): String = if (xStr.length > uzunluk) xStr.substring(0, uzunluk) else xStr

/**
 * A number written with '.' decimals in the Turkish form with two decimals: "1234.567" gives
 * "1.234,57". Text that is no number counts as 0.
 */
fun BtFloatToStrOnd(xStr: String): String =
    DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale("tr", "TR"))).format(xStr.toDoubleOrNull() ?: 0.0)

@JvmName("DpToPxUzanti")
fun Float.DpToPx(context: Context): Int = DpToPx(this, context)
