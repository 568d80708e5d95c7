// Stand-in for Android's PDF backend, which Robolectric (the host here) lacks: a Robolectric
// shadow of PdfDocument whose pages record the text drawn on their canvas and whose writeTo writes
// a plain PDF with those lines in Courier, one page object a page. Tests name it in @Config.
package stubs

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class GolgePdfBelgesi {
    private class SatirTuval(val bilgi: PdfDocument.PageInfo) : Canvas() {
        val satirlar = ArrayList<Triple<Float, Float, String>>()
        /**
         * Only drawText calls are recorded, as position and text, and the paint's size, colour and
         * typeface are dropped, unlike Android's PdfDocument page canvas.
         */
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            satirlar.add(Triple(x, y, text))
        }
    }

    private val sayfalar = ArrayList<SatirTuval>()

    /**
     * Android throws IllegalStateException when the previous page is unfinished, but this stub
     * does not check.
     */
    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page = ReflectionHelpers.callConstructor(PdfDocument.Page::class.java,
        ClassParameter.from(Canvas::class.java, SatirTuval(pageInfo)), ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo))

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        sayfalar.add(page.canvas as SatirTuval)
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val konumlar = ArrayList<Int>()
        fun nesne(govde: String) {
            konumlar.add(pdf.size())
            pdf.write("${konumlar.size} 0 obj\n$govde\nendobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        pdf.write("%PDF-1.4\n".toByteArray())
        val kidler = sayfalar.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }
        nesne("<< /Type /Catalog /Pages 2 0 R >>")
        nesne("<< /Type /Pages /Kids [$kidler] /Count ${sayfalar.size} >>")
        nesne("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>")
        for (sayfa in sayfalar) {
            val y = sayfa.bilgi.pageHeight
            nesne("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${sayfa.bilgi.pageWidth} $y] /Contents ${konumlar.size + 2} 0 R " +
                "/Resources << /Font << /F1 3 0 R >> >> >>")
            val icerik = sayfa.satirlar.joinToString("") { (sx, sy, metin) ->
                "BT /F1 14 Tf $sx ${y - sy} Td (${metin.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET\n"
            }
            nesne("<< /Length ${icerik.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n${icerik}endstream")
        }
        val xref = pdf.size()
        pdf.write(("xref\n0 ${konumlar.size + 1}\n0000000000 65535 f \n" + konumlar.joinToString("") { "%010d 00000 n \n".format(it) } +
            "trailer\n<< /Size ${konumlar.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n").toByteArray())
        out.write(pdf.toByteArray())
    }

    /**
     * This does nothing, while Android releases the document here.
     */
    @Implementation
    fun close() {
    }
}
