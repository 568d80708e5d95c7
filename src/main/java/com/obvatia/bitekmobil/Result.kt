/*
 * Immutable pair of a string and an Int satirSayisi.
 */
package com.obvatia.bitekmobil

data class Result (val xxString: String, val satirSayisi: Int)
