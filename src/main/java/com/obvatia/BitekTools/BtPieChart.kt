/*
 * Wraps an MPAndroidChart PieChart that reads a BtTag integer from its XML attributes and draws a
 * donut chart from parallel value and label lists. Callers collect text into BtSQL and pass their
 * data to DrawPieChart. A long press opens a dialog at the bottom of the screen that shows the
 * collected text, but only when the stored "Admin" value equals "E". DrawPieChart first clears the
 * old data and shortens long labels. It then applies fixed styling, colours and legend layout, and
 * sets the new data, with percent formatting and animation if requested.
 */
package com.obvatia.BitekTools

import android.content.Context
import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.Window
import com.obvatia.bitekmobil.BtMes
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate

class BtPieChart : PieChart {

    /**
     * Holds text that callers build up through Add; the admin long-press dialog shows it exactly
     * as collected.
     */
    var BtSQL = SQL()
    private var btTag : Int = -1
    class SQL
    {
        var text = ""
        // Appends with no separator, so callers must add their own spaces or line breaks between
        // pieces.
        fun Add(value:String): Unit
        {
            text += value
        }
    }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    /**
     * Reads BtTag with a default of -1 and installs the long-press handler. Any exception is
     * printed, and the TypedArray is still recycled in finally, as Android requires.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.BtPieChart,
            defStyle, 0)

        try {

            btTag = typedArray.getInteger(R.styleable.BtPieChart_BtTag, -1)

            // The dialog appears only when the stored value for "Admin" equals "E". The handler
            // returns true either way, so the long press is consumed even when nothing is shown.
            setOnLongClickListener(object : OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    if (KayitliVeriString("Admin",context) == "E") {
                        val options = arrayOf<CharSequence>("SQL Kaynağını Göster")
                        val builder = AlertDialog.Builder(context)
                        builder.setItems(options) { dialog, x ->
                            if (x == 0) {
                                BtMes("Mesaj", BtSQL.text, context)

                            }
                        }
                        val dialog = builder.create()
                        // The no-title feature has to be requested before show(). The dialog
                        // window is then anchored to the bottom centre of the screen.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.window!!.attributes.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        dialog.show()
                    }
                    return true
                }
            })

        } catch (ex: Exception) {
            println(ex.message)
        } finally {
            typedArray.recycle()
        }

    }

    /**
     * xData must hold at least yData.size labels, because it is indexed by yData's indices; any
     * extra labels are ignored. With an empty yData the chart is only cleared.
     */
    fun DrawPieChart(
        yData: ArrayList<Float>,
        xData: ArrayList<String>,
        yEntryName: String = "",
        chartBilgi: String = "",
        merkezYazi: String = "",
        yuzdelikli: Boolean = true,
        chartDondurme: Boolean = true,
        anim: Boolean = true
    ) {

        // The old data is removed first, so a call with an empty yData leaves an empty chart
        // rather than the previous slices.
        clear()

        if (yData.size > 0) {

            setRotationEnabled(chartDondurme)
            setHoleRadius(55f)
            setTransparentCircleAlpha(0)
            setDrawEntryLabels(false)
            setEntryLabelTextSize(16f)
            setEntryLabelColor(Color.BLACK)
            setDrawHoleEnabled(true)
            setUsePercentValues(yuzdelikli)


            description.text = chartBilgi
            description.textSize = 20f

            val yVals1 = ArrayList<PieEntry>()
            var gecici: String
            for (i in yData.indices) {
                // Labels longer than 22 characters are cut to 19 characters plus ".."
                if (xData[i].length > 22) {
                    gecici = ""
                    // Indices 0 through 18 give 19 characters. A 30-character label becomes 19
                    // characters plus "..", 21 in all, while a 22-character label is kept whole.
                    for (y in 0..18) {
                        gecici += xData[i][y]
                    }
                    yVals1.add(PieEntry(yData[i], gecici + ".."))
                } else {
                    yVals1.add(PieEntry(yData[i], xData[i]))
                }

            }
            if (yVals1.size > 0) {

                val dataSet = PieDataSet(yVals1, yEntryName)

                dataSet.sliceSpace = 2f
                dataSet.valueTextSize = 16f
                dataSet.valueTextColor = Color.BLACK
                dataSet.setDrawValues(true)

                // The five template palettes are joined into one list. Slices take colours in that
                // order, all at full alpha 255.
                val colors = (ColorTemplate.JOYFUL_COLORS.toList() +
                        ColorTemplate.MATERIAL_COLORS.toList() +
                        ColorTemplate.PASTEL_COLORS.toList() +
                        ColorTemplate.COLORFUL_COLORS.toList() +
                        ColorTemplate.LIBERTY_COLORS.toList()).toIntArray()

                dataSet.setColors(colors, 255)
                dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

                val l = legend

                l.textSize = 14f
                l.formSize = 12f
                l.form = Legend.LegendForm.CIRCLE
                l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
                l.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                l.orientation = Legend.LegendOrientation.VERTICAL

                setHoleColor(Color.WHITE)
                centerText = merkezYazi
                setCenterTextSize(17f)
                setCenterTextColor(Color.BLACK)
                setDrawCenterText(true)
                val data = PieData(dataSet)
                // The percent formatter is set on the data object after it is attached. Value
                // labels therefore show percentages only when yuzdelikli is true, matching
                // setUsePercentValues above.
                setData(data)
                if (yuzdelikli) {
                    data.setValueFormatter(PercentFormatter())
                }
                if (anim) {
                    animateXY(1500, 1500)
                }
                // Requests a redraw so the new data appears even when the animation is turned off.
                invalidate()
            }
        }

    }
}
