/*
 * Holds one dealer's contact and location details; the distance text and longitude can change
 * after creation.
 */
package com.obvatia.atikerbayibul

data class Bayi(
    val unvan: String,
    val adres: String,
    val ulke: String,
    val il: String,
    val ilce: String,
    val tel: String,
    val yetkili: String,
    val cepTel: String,
    val email: String,
    var mesafe: String = "",
    val latitude: Double,
    var longitude: Double
)
