/*
 * Flattens an XML string into one map from element name to text, using a namespace-aware pull
 * parser. Each BtXmlParse call clears the list, adds a fresh Table, fills it and returns it. Text
 * goes under the most recent start tag, so a repeated element keeps its last text and nesting is
 * lost.
 */
package com.obvatia.bitekmobil

import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class BtXML {

    private val newDataSet: ArrayList<Table> = ArrayList()

    class Table {
        var veriler = HashMap<String, String>()
    }

    fun BtXmlParse(xml: String) : Table {
        newDataSet.clear()
        newDataSet.add(Table())
        XmlParse(xml)
        return newDataSet[0]
    }
    private fun XmlParse(xmlString: String) {
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xpp = factory.newPullParser()
        xpp.setInput( StringReader ( xmlString) )
        var eventType = xpp.eventType
        var firstTag = ""

        while (eventType != XmlPullParser.END_DOCUMENT) {
           if(eventType == XmlPullParser.START_TAG) {
                firstTag = xpp.name
            } else if (eventType == XmlPullParser.TEXT) {
                if(firstTag.length>0)
                    newDataSet[veriIndex].veriler[firstTag] = xpp.text
            } else if (eventType == XmlPullParser.END_TAG) {
                // Resetting here keeps whitespace between closing and opening tags out of the map.
                firstTag = ""
            }
            eventType = xpp.next()
        }
    }
    private var veriIndex = 0



}
