/*
 * A LineChart from MPAndroidChart that draws one or several series against index positions on the
 * x axis, with text labels taken from a list. It also keeps a text buffer, BtSQL, that callers
 * fill. A long press shows that text only when the stored "Admin" value is "E". Each draw call
 * clears the chart first. An empty outer list therefore leaves the chart empty with its earlier
 * settings untouched.
 */
package com.obvatia.BitekTools

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.Window
import com.obvatia.bitekmobil.BtMes
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.Utils

class BtLineChart : LineChart {

    /**
     * Add appends with no separator, so "SELECT" followed by " *" gives "SELECT *". Text can also
     * be assigned directly.
     */
    class SQL{
        var Text = ""
        fun Add(str :String){
            Text += str
        }
    }

    /**
     * Stays -1 when the BtTag attribute is missing, such as when the view is built in code with a
     * null AttributeSet.
     */
    private var btTag = -1

    var BtSQL = SQL()

    constructor(context: Context) : super(context) { init(context, null ,0)}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init(context, attrs, 0)}

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) { init(context, attrs, defStyle)}

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int)
    {
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.BtLineChart, defStyle, 0)

        // The finally block recycles the TypedArray even when reading the attribute or wiring the
        // listener throws.
        try {

            btTag = a.getInteger(R.styleable.BtLineChart_BtTag, -1)

            setOnLongClickListener(object: OnLongClickListener {
                // Always returns true, so the long press is consumed even when no dialog is shown.
                override fun onLongClick(view: View): Boolean {

                    if (KayitliVeriString("Admin", context) == "E") {
                        val items = arrayOf<CharSequence>("SQL Kaynağını Göster")
                        val builder = AlertDialog.Builder(context)
                        builder.setItems(items, object: DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {

                                // Index 0 is the only item in the list, the one that shows the SQL
                                // text.
                                if (i == 0)
                                    BtMes("Mesaj", BtSQL.Text, context)
                            }
                        })

                        val dialog = builder.create()
                        // Must happen before show, because window features cannot be requested
                        // after the dialog's content has been set up.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        val wmlp = dialog.window!!.attributes
                        wmlp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        dialog.show()
                    }

                    return true
                }
            })


        }
        catch (e: Exception){
            // Any exception is only printed. btTag then keeps -1 and the long-press listener may
            // be missing.
            println(e.message)
        }
        finally {
            a.recycle()
        }
    }


    /**
     * Each y value is placed at its index, so yData [3, 5] becomes points (0, 3) and (1, 5). These
     * are labelled xData[0] and xData[1] through IndexAxisValueFormatter.
     */
    fun DrawLineChart(yData: ArrayList<Float>, xData :ArrayList<String>, yEntryName : String = "", chartBilgi : String = "", anim: Boolean = true){

        // Removes the data from a previous call, so the series do not pile up.
        this.clear()

        if (yData.size > 0){
            this.setTouchEnabled(true)
            this.setDragDecelerationFrictionCoef(0.9f)
            this.setDragEnabled(true)
            this.setScaleEnabled(true)
            this.setDrawGridBackground(false)
            this.isHighlightPerTapEnabled = true

            this.setPinchZoom(true)

            this.description.text = chartBilgi
            this.description.textSize = 20f

            val dataList = ArrayList<Entry>()

            repeat(yData.size){ i -> dataList.add(Entry(i.toFloat(), yData[i]))}

            val xs  = this.xAxis
            xs.position = XAxis.XAxisPosition.BOTTOM
            xs.setDrawGridLines(false)
            xs.valueFormatter = IndexAxisValueFormatter(xData)

            val set1 = LineDataSet(dataList, yEntryName)


            // The line is drawn as 10-pixel dashes with 5-pixel gaps, starting at phase 0.
            set1.enableDashedLine(10f, 5f, 0f)
            set1.color = Color.BLACK
            set1.setCircleColor(Color.BLACK)
            set1.lineWidth = 1f
            set1.circleRadius = 3f
            set1.setDrawCircleHole(false)
            set1.valueTextSize = 12f
            set1.setDrawFilled(true)
            set1.formLineWidth = 1f
            set1.formLineDashEffect = DashPathEffect(floatArrayOf(10f, 5f), 0f)
            set1.formSize = 15f

            // Gradient fill drawables need API 18 or later. Older devices get a flat black fill
            // instead.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                set1.fillDrawable = ContextCompat.getDrawable(this.context, R.drawable.fade_red)
            }
            else {
                set1.fillColor = Color.BLACK
            }

            val linesData = ArrayList<LineDataSet>()
            linesData.add(set1)

            this.data = LineData(linesData)


            if (anim) {
                // Animates both axes over 1500 ms each. Passing anim = false draws the data at
                // once.
                this.animateXY(1500, 1500)
            }

        }

    }

    /**
     * Each inner list becomes its own series, named yEntryName[j]. yEntryName therefore needs at
     * least as many entries as yData, or an IndexOutOfBoundsException is thrown. Inner lists may
     * differ in length because each is indexed from 0.
     */
    fun DrawLineChartMulti(yData: ArrayList<ArrayList<Float>>, xData :ArrayList<String>, yEntryName : ArrayList<String>, chartBilgi : String = "", anim: Boolean = true){

        this.clear()

        if (yData.size > 0){
            this.setTouchEnabled(true)
            this.setDragEnabled(true)
            this.setScaleEnabled(true)
            this.setDrawGridBackground(false)
            this.setPinchZoom(true)

            this.description.text = chartBilgi
            this.description.textSize = 20f

            val dataLine = ArrayList<LineDataSet>()

            val xs  = this.xAxis
            xs.position = XAxis.XAxisPosition.BOTTOM
            xs.setDrawGridLines(false)
            xs.valueFormatter = IndexAxisValueFormatter(xData)

            repeat(yData.size){

                    j ->
                    val dataList = ArrayList<Entry>()
                    repeat(yData[j].size) { k -> dataList.add(Entry(k.toFloat(), yData[j][k])) }

                    val set = LineDataSet(dataList, yEntryName[j])

                    set.enableDashedLine(10f, 5f, 0f)
                    // Every series is scaled against the right-hand Y axis, not the left one.
                    set.axisDependency = YAxis.AxisDependency.RIGHT
                    // j % 5 keeps the index in the range 0 to 4. The sixth series (j = 5)
                    // therefore reuses the colour of the first.
                    set.color = ColorTemplate.PASTEL_COLORS[j%5]
                    set.fillColor = ColorTemplate.PASTEL_COLORS[j%5]
                    set.setCircleColor(Color.BLACK)
                    set.lineWidth = 2f
                    set.circleRadius = 3f
                    set.setDrawCircleHole(false)
                    set.valueTextSize = 12f
                    // An alpha of 65 out of 255 keeps overlapping fills see-through.
                    set.fillAlpha = 65
                    set.setDrawFilled(true)
                    set.highLightColor = Color.rgb(244, 117, 117)
                    set.formSize = 15f

                    dataLine.add(set)
                }


            this.data = LineData(dataLine)


            if (anim) {
                this.animateXY(1500, 1500)
            }

        }

    }



}
