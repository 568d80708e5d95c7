/*
 * Gzips text and Base64-encodes it for sending, and inflates raw gzip bytes back into text, so
 * callers must Base64-decode a payload before calling decompress. compress passes the encoder
 * output through Base64Length, and TagDecompress expands numbered tags after inflation using a
 * dictionary split by BtDelimitter.
 */
package com.obvatia.bitekmobil

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

class BtCompression {

    @Throws(IOException::class)
    fun compress(string: String): String {
        val os = ByteArrayOutputStream(string.length)
        val gos = GZIPOutputStream(os)
        gos.write(string.toByteArray())
        // Closing the gzip stream writes the gzip trailer, so the bytes must be read from os only
        // after this close.
        gos.close()
        val compressed = os.toByteArray()
        os.close()
        // Without NO_WRAP the encoder inserts line breaks, and NO_PADDING drops the '=' tail;
        // Base64Length then works on that output.
        return Base64Length(Base64.encodeToString(compressed,Base64.NO_PADDING))
    }

    @Throws(IOException::class)
    fun decompress(compressed: ByteArray): String {
        // An empty payload, as an error answer's dt is, holds no text.
        if (compressed.isEmpty()) return ""
        // The same size serves as the inflater's input buffer and the read chunk, for example
        // 1,240 bytes for a 240-byte payload.
        val bufferSize =  compressed.size+1000
        val bais = ByteArrayInputStream(compressed)
        val gis = GZIPInputStream(bais,bufferSize)
        val cikti = ByteArrayOutputStream()
        val data = ByteArray(bufferSize)
        var bytesRead: Int
        while (gis.read(data).also { bytesRead = it } != -1) cikti.write(data, 0, bytesRead)
        gis.close()
        bais.close()
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android and
        // matches toByteArray in compress.
        return cikti.toString()
    }

    // Replaces numbered tags such as <0> and <0 /> with the names from the '&'-separated dictionary
    fun TagDecompress (xStr: String, dic: String): String {
        var out = xStr
        val dicArray = BtDelimitter(dic, '&')
        for((key,value) in dicArray.withIndex()) {
            // The closing bracket is part of the pattern, so key 1 never touches "<10>"; with dic
            // "a&b", "<0>" becomes "<a>" and "<1 />" becomes "<b />".
            out = out.replace("<$key>", "<$value>")
            out = out.replace("<$key />", "<$value />")
        }
        return out
    }

    // Removes line breaks and restores the '=' padding to a multiple of 4 characters
    fun Base64Length(xStr: String): String {
        val endStr = TekKarakterCikar(xStr,'\n')
        return if(endStr.length%4==0)
            endStr
        else {
            var out = endStr
            // A 10-character string has 10 % 4 = 2, so two '=' are appended to reach 12.
            for(i in 0 until 4-endStr.length%4 ) out += "="
            out
        }
    }

}
