/*
 * A date picker view that combines a drop-down of seven preset dates (today, and the first and
 * last day of the week, month and year) with a CalendarView, and saves every chosen date as
 * dd/MM/yyyy text under the key "Tarih". The constructors inflate the layout and fill the preset
 * list. onFinishInflate then looks up the two children and attaches listeners. Both a preset
 * choice and a tap on the calendar write the same key. setDate moves the calendar from dd/MM/yyyy
 * text, and getDate reads the stored text back.
 */
package com.obvatia.BitekTools

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CalendarView
import android.widget.LinearLayout
import com.obvatia.bitekmobil.BtDelimitter
import com.obvatia.bitekmobil.KayitliVeriString
import com.obvatia.bitekmobil.R
import com.obvatia.bitekmobil.VeriKaydetString
import java.text.SimpleDateFormat
import java.util.Calendar

class  BtDatePicker : LinearLayout {

    private lateinit var  tarihComboBox : BtComboBox
    /**
     * Filled only by Setup. The label at each position must match the branch of the same number in
     * onItemSelected.
     */
    private val comboListe = ArrayList<String>()


    constructor(context: Context) : super(context) {
        init(context, null ,0)
        // Built in code, no layout inflates this view, so its children are wired here.
        onFinishInflate()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }


    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int){
        inflate(context, R.layout.btdatepicker, this)

        Setup()

    }


    /**
     * Adds the seven labels once per construction, since each constructor calls init exactly once.
     */
    private  fun Setup(){
        comboListe.add("Bugün")
        comboListe.add("Haftanın İlk Günü")
        comboListe.add("Haftanın Son Günü")
        comboListe.add("Ayın İlk Günü")
        comboListe.add("Ayın Son Günü")
        comboListe.add("Yılın İlk Günü")
        comboListe.add("Yılın Son Günü")
    }

    /**
     * Assigned in onFinishInflate, so setDate must not be called before that has run.
     */
    private lateinit var  tarih :CalendarView

    /**
     * The children are looked up and wired here, once this view has been inflated from a layout
     * or, built in code, by its constructor.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        tarih = this.findViewById(R.id.tarih)
        tarihComboBox = this.findViewById(R.id.tarihCombo)

        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, comboListe)

        tarihComboBox.adapter = adapter

        // No locale is passed, so the default locale applies. The pattern matches the text built
        // by hand in onSelectedDayChange and the order setDate reads back.
        val  dateFormat = SimpleDateFormat("dd/MM/yyyy")

        tarihComboBox.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parentView: AdapterView<*>) {

            }

            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, l: Long) {

                when (position) {
                    0 -> {
                        // Each branch starts from the current moment. The calendar is moved after
                        // the text is saved.
                        val cal = Calendar.getInstance()
                        VeriKaydetString(dateFormat.format(cal.time), "Tarih", context)
                        tarih.setDate(cal.timeInMillis, true, true)
                    }
                    1 -> {
                        val cal = Calendar.getInstance()
                        // firstDayOfWeek depends on the locale. The day becomes that weekday
                        // within the current week, with the time of day kept.
                        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
                        VeriKaydetString(dateFormat.format(cal.time), "Tarih", context)

                        tarih.setDate(cal.timeInMillis, true, true)

                    }
                    2 -> {
                        val cal = Calendar.getInstance()
                        // Aims at the seventh day counted from firstDayOfWeek. For example, a
                        // Sunday start gives 1 + 6 = 7, which is Saturday.
                        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek + 6)
                        VeriKaydetString(dateFormat.format(cal.time), "Tarih", context)
                        tarih.setDate(cal.timeInMillis, true, true)
                    }

                    3 -> {
                        val cal = Calendar.getInstance()
                        // Only the day changes, so the month, year and time of day stay as they
                        // are now.
                        cal.set(Calendar.DAY_OF_MONTH, 1)


                        VeriKaydetString(dateFormat.format(cal.time), "Tarih", context)
                        tarih.setDate(cal.timeInMillis, true, true)
                    }

                    4 -> {
                        val cal = Calendar.getInstance()
                        // getActualMaximum gives the real length of the current month, such as 28
                        // or 29 in February and 30 or 31 in other months. The three-argument set
                        // leaves the time of day unchanged.
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                        VeriKaydetString(dateFormat.format(cal.time), "Tarih", context)
                        tarih.setDate(cal.timeInMillis, true, true)
                    }

                    5 -> {
                        val cal = Calendar.getInstance()
                        // Months are 0-based in Calendar, so the JANUARY and DECEMBER constants
                        // are used rather than 1 and 12.
                        cal.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1)
                        VeriKaydetString(dateFormat.format(cal.time), "Tarih", context)
                        tarih.setDate(cal.timeInMillis, true, true)
                    }

                    6 -> {
                        val cal = Calendar.getInstance()
                        cal.set(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31)
                        VeriKaydetString(dateFormat.format(cal.time), "Tarih", context)
                        tarih.setDate(cal.timeInMillis, true, true)
                    }
                }
            }


        }

        tarih.setOnDateChangeListener (object: CalendarView.OnDateChangeListener {
            override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {

                // Zero padding keeps the text in dd/MM/yyyy form. CalendarView passes a 0-based
                // month, so day 5 with month 0 gives "05/01/" followed by the year.
                val gun = String.format("%02d", dayOfMonth)
                val   ay = String.format("%02d", (month + 1))

                VeriKaydetString ( gun + "/" + ay + "/" + year, "Tarih", context)
            }
        })

    }


    // tarihStr is in dd/MM/yyyy form, with a 1-based month
    fun setDate(tarihStr :String){
        // The pieces at index 2, 1 and 0 are taken as year, month and day. Non-numeric text makes
        // toInt throw a NumberFormatException.
        val tarih = BtDelimitter(tarihStr, '/')
        val  date = Calendar.getInstance()
        date.set(tarih[2].toInt(), tarih[1].toInt() - 1, tarih[0].toInt())
        // The calendar moves and the date is stored under "Tarih", as a chosen date is.
        this.tarih.setDate(date.timeInMillis, true, true)
        VeriKaydetString(SimpleDateFormat("dd/MM/yyyy").format(date.time), "Tarih", context)
    }

    fun getDate(): String{
        // Returns the value stored under "Tarih". Every BtDatePicker writes that same key, so this
        // returns the last date saved by any of them.
        return KayitliVeriString("Tarih", context)
    }


}
