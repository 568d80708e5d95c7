/*
 * Runs BaglantiKontrol on an AsyncTask worker thread when the first argument is "0".
 */
package com.obvatia.bitekmobil

import android.content.Context
import android.os.AsyncTask

class BitekWebServer(val context: Context):AsyncTask<String, Void,Void>() {
   override fun doInBackground(vararg params: String): Void? {
       when(params[0]){
           "0" -> BaglantiKontrol(context)


       }
       return null
   }
}
