/*
 * Combines a SearchView and a search button, inflated from R.layout.btsearch, and reports query
 * changes to one registered listener. In the default mode each text change updates lastText and
 * notifies the listener at once. After setBtUseBtn(true), typing no longer notifies; only a tap on
 * the button copies the query into lastText and notifies.
 */
package com.obvatia.BitekTools

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import com.obvatia.bitekmobil.DpToPx
import com.obvatia.bitekmobil.R

class BtSearch : LinearLayout {

    private lateinit var searchView: SearchView
    private lateinit var btnAra:ImageView
    private var mListener: onSearchChangeListener? = null
    private var btUseBtn : Boolean = false
    /**
     * The query last reported to the listener. It is updated on each text change in the default
     * mode, but only on button taps in button mode.
     */
    var lastText = ""

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

        inflate(context, R.layout.btsearch,this)

        Setup()

    }

    /**
     * Runs when this view is inflated from XML and binds the lateinit child views that
     * setBtUseBtn, getText and setHint depend on. btUseBtn is still false at this point, so the
     * button starts 1dp wide.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        searchView = findViewById(R.id.svBtSearch)
        btnAra = findViewById(R.id.btnAra)

        // Tapping the layout switches the SearchView between its collapsed icon and its expanded
        // field.
        setOnClickListener {
            searchView.isIconified = !searchView.isIconified
        }

        // Without the button, btnAra is shrunk to 1dp wide
        if(!btUseBtn) {
            btnAra.layoutParams = LayoutParams(DpToPx(1F,context),DpToPx(40F,context))
        }
        else {
            btnAra.layoutParams = LayoutParams(DpToPx(40F,context),DpToPx(40F,context))
        }


        // In button mode a tap on the button takes the typed text and notifies the listener.
        btnAra.setOnClickListener {
            lastText = searchView.query.toString()
            mListener?.BtSearchChangeListener()
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextChange(newText: String?): Boolean {
                if (!btUseBtn) {
                    // A null text keeps the previous lastText, but the listener is still notified.
                    if (newText != null) {
                        lastText = newText
                    }
                    mListener?.BtSearchChangeListener()
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
    }

    /**
     * Turning the button off also makes it invisible, which the layout in onFinishInflate does not
     * do.
     */
    fun setBtUseBtn(newValue: Boolean)
    {
        btUseBtn = newValue
        if(!btUseBtn) {
            btnAra.layoutParams = LayoutParams(DpToPx(1F,context),DpToPx(40F,context))
            btnAra.visibility = INVISIBLE
        }
        else {
            btnAra.layoutParams = LayoutParams(DpToPx(40F,context),DpToPx(40F,context))
            btnAra.visibility = VISIBLE
        }
    }

    /**
     * Reads the live query, which can differ from lastText in button mode until the button is
     * tapped.
     */
    fun getText() : String
    {
      return searchView.query.toString()
    }
    fun setHint(hint: String)
    {
        searchView.queryHint = hint
    }

    /**
     * Only one listener is kept; a new registration replaces the previous one.
     */
    fun onSearchChangeListener(eventListener: onSearchChangeListener) {
        mListener = eventListener
    }

    interface onSearchChangeListener {
        fun BtSearchChangeListener()
    }

    fun Setup()
    {

    }

}
