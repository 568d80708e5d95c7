/*
 * Draws a one-series bar chart from parallel value and label lists, and lets an admin long-press
 * it to read the SQL text gathered in btSQL. Every constructor calls init, which reads the BtTag
 * attribute and installs the long-click menu. Callers append query text with btSQL.Add and pass
 * results to DrawBarChart, which rebuilds data, legend and x-axis on each call.
 */
package com.obvatia.BitekTools

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.Gravity
import android.view.Window
import com.obvatia.bitekmobil.BtMes
import com.obvatia.bitekmobil.BtQuery
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import android.support.v7.app.AlertDialog

class BtBarChart : BarChart {

    lateinit var fqr: BtQuery

    var btTag: Int = -1

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs,defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    /**
     * Errors while reading attributes or wiring the listener are only printed; the typed array is
     * recycled in finally either way.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

        val a = context.obtainStyledAttributes(
                attrs, R.styleable.BtBarChart, defStyleAttr, 0)

        try {
            btTag = a.getInteger(R.styleable.BtBarChart_BtTag, -1)


            // Returns true on every long press, so the press is consumed even when the admin check
            // fails and no menu opens.
            this.setOnLongClickListener {
                if (KayitliVeriString("Admin", context) == "E") {
                    val options = arrayOf<CharSequence>("SQL Kaynağını Göster")
                    val builder = AlertDialog.Builder(context)
                            .setItems(options, DialogInterface.OnClickListener { dialog, item ->
                                when (item) {
                                    0 -> {
                                        // Reads btSQL when tapped, so it shows all text appended
                                        // up to that moment.
                                        BtMes("Mesaj", btSQL.text, context)
                                    }
                                    else -> {
                                    }
                                }
                            })

                    val dialog = builder.create()
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    val wmlp = dialog.window!!.attributes
                    wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    dialog.show()
                }

                true
            }


        } catch (e: Exception) {
            println(e.message)
        } finally {
            a.recycle()
        }

    }

    /**
     * Puts entry i at x = i and labels it with xData[i]; e.g. yData [3, 5] with xData ["A", "B"]
     * gives bars of 3 and 5 labelled A and B. An index past the end of xData gets an empty label.
     */
    fun DrawBarChart(yData: ArrayList<Float>, xData: ArrayList<String>, yEntryName:String ="", chartBilgi: String = "", anim:Boolean = true)
    {

        // Cleared before the empty check, so an empty yData leaves a blank chart rather than the
        // previous one.
        this.clear()


        if(yData.size < 1)
            return


        this.setDrawBarShadow(false)
        this.setDrawValueAboveBar(true)

        this.setMaxVisibleValueCount(100)
        // scaling can now only be done on x- and y-axis separately
        this.setPinchZoom(false)

        this.setDrawGridBackground(true)

        this.getDescription().text = chartBilgi
        this.getDescription().textSize = 20f

        val yVals1 = ArrayList<BarEntry>()

        for (i in yData.indices) {
            yVals1.add(BarEntry(i.toFloat(), yData[i]))
        }

        val set1 = BarDataSet(yVals1,yEntryName)
        // Palette colours are cycled across the bars at full opacity.
        set1.setColors(ColorTemplate.JOYFUL_COLORS, 255)
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val data = BarData(dataSets)
        data.setValueTextSize(16f)
        this.setData(data)



        var l = this.getLegend()
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.orientation = Legend.LegendOrientation.HORIZONTAL
        l.setDrawInside(true)

        val xAxis = this.getXAxis()

        // Granularity keeps x-axis steps whole, so each label sits under one bar.
        xAxis.setGranularityEnabled(true)
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM_INSIDE
        xAxis.textSize = 15f

        // x-axis labels come from xData by index
        xAxis.valueFormatter = IndexAxisValueFormatter(xData)

        if(anim)
            this.animateXY(1500, 1500)

        this.invalidate()

    }




    /**
     * Add appends with no separator, so Add("SELECT a") then Add(" FROM t") gives "SELECT a FROM
     * t"; spacing is up to the caller.
     */
    var btSQL = BtBarChart.SQL()
    class SQL {
        var text = ""
        fun Add(str: String) {
            text += str
        }
    }



}
