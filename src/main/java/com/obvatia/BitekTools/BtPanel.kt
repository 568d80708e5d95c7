/*
 * Lays out its visible BtLabel children in rows ordered by btTag and offers helpers that act on
 * its direct children as a form. The layout pass runs inside dispatchDraw while dizaynKontrol is
 * false, then sets it to true, so setting it back to false makes the next draw rebuild every
 * label's LayoutParams. Labels that share a tag go side by side in one row, and each new row is
 * pushed down by amounts that depend on the controls linked to earlier labels. The other methods
 * visit only direct children to clear values, check required fields, move or clear focus and
 * toggle enabled state.
 */
package com.obvatia.BitekTools

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.RelativeLayout
import com.obvatia.bitekmobil.BtMes
import com.obvatia.bitekmobil.DpToPx
import com.obvatia.bitekmobil.R

class BtPanel: RelativeLayout {

    /**
     * False means the next dispatchDraw recomputes label positions; the pass sets it to true when
     * it finishes.
     */
    var dizaynKontrol: Boolean = false
    /**
     * Holds the last colour read from a ColorDrawable background; if the background is any other
     * drawable, this value (initially 0) is applied instead.
     */
    private var btBackground: Int = 0
    /**
     * Scratch list, rebuilt from scratch on each layout pass.
     */
    private val labels = ArrayList<BtLabel>()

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
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.BtPanel, defStyle, 0
        )

        a.recycle()
    }


        /**
         * Children are first drawn with their current params; the new params take effect on the
         * redraw that the pass requests at its end.
         */
        override fun dispatchDraw(canvas: Canvas?) {
            super.dispatchDraw(canvas)
            if(!dizaynKontrol) {
                // The panel keeps the colour it was given in its layout or in code.
                if (background is ColorDrawable) btBackground = (background as ColorDrawable).color
                setBackgroundColor(btBackground)
                // Only visible BtLabel children are collected, so hidden labels take no row and
                // add no height.
                labels.clear()
                for(i in 0 until childCount){
                    if(getChildAt(i) is BtLabel){
                        if(getChildAt(i).visibility == View.VISIBLE) {
                            labels.add(getChildAt(i) as BtLabel)
                        }
                    }
                }

                //BtLabellar Bubble Sort
                for(i in labels.indices){
                    // Each later label is compared with slot i and swapped when its tag is
                    // smaller, so slot i ends up with the smallest remaining tag. For example,
                    // tags [3,1,2] become [1,3,2] and then [1,2,3]. Swaps can reorder labels with
                    // equal tags, e.g. [2a,2b,1] ends as [1,2b,2a], which changes their
                    // left-to-right order.
                    for (j in i + 1 until labels.size) {
                        if (labels[j].btTag < labels[i].btTag) {
                            val temp = labels[j]
                            labels[j] = labels[i]
                            labels[i] = temp
                        }
                    }
                }

                // Kept in dp; it grows by 16 for every header label that starts a row and is added
                // to the top of every later row.
                var headerMarginTop = 0
                for(i in 0 until labels.size){
                    if(i != 0){
                        // A label with the same tag as the one before it reuses that label's top
                        // margin. Its left margin is the previous left margin plus the previous
                        // width, plus the focus control's width if there is one, plus 8dp. For
                        // example, 40 + 200 + 300 px gives 540 px + 8dp. Widths are read straight
                        // from layoutParams.
                        if(labels[i].btTag == labels[i-1].btTag){
                            val rParams = RelativeLayout.LayoutParams(labels[i].layoutParams.width, labels[i].layoutParams.height)
                            rParams.topMargin = (labels[i-1].layoutParams as LayoutParams).topMargin
                            if(labels[i-1].getFocusControlRef() != -1){
                                rParams.leftMargin += (labels[i-1].layoutParams as LayoutParams).leftMargin + (labels[i-1].layoutParams as LayoutParams).width + (labels[i-1].getFocusControl().layoutParams as LayoutParams).width + DpToPx(8f,context)
                            } else {
                                rParams.leftMargin += (labels[i-1].layoutParams as LayoutParams).leftMargin + (labels[i-1].layoutParams as LayoutParams).width + DpToPx(8f,context)
                            }
                            labels[i].layoutParams = rParams
                            labels[i].dizaynKontrol = false
                            // Skips the row-start placement below.
                            continue
                        }
                    }

                    val labelParams = RelativeLayout.LayoutParams(labels[i].layoutParams.width, labels[i].layoutParams.height)
                    var topMarginSum = 0

                    // Every earlier label in sorted order adds height, including labels that share
                    // a row. A header adds 16dp, and an edit, combo box or check adds 25dp. A
                    // radio group or list box adds its layout height. A label with no focus
                    // control, or one linked to any other type, adds nothing.
                    for(j in 0 until i ) {
                        if(labels[j].getBtLabelType() == BtLabel.LabelType.ltHeader.fieldType){
                            topMarginSum += DpToPx(16f,context)
                            continue
                        }
                        if(labels[j].getFocusControlRef() == -1) continue

                        if(labels[j].getFocusControl() is BtEdit || labels[j].getFocusControl() is BtComboBox || labels[j].getFocusControl() is BtCheck){
                            topMarginSum += DpToPx(25f,context)
                        } else if(labels[j].getFocusControl() is BtRadioGroup){
                            topMarginSum += labels[j].getFocusControl().layoutParams.height
                        } else if(labels[j].getFocusControl() is BtListBox){
                            topMarginSum += labels[j].getFocusControl().layoutParams.height
                        }
                    }

                    // For example, for i=2 after a header and a label with an edit: 16 + 25 +
                    // 16dp, plus headerMarginTop 16dp, gives 73dp in total.
                    topMarginSum += DpToPx(16f,context)
                    labelParams.topMargin = topMarginSum + DpToPx(headerMarginTop.toFloat(),context)
                    // Both branches use the same 16dp left margin. A header differs only in
                    // pushing all later rows down by another 16dp.
                    if(labels[i].getBtLabelType() == BtLabel.LabelType.ltHeader.fieldType){
                        labelParams.leftMargin = DpToPx(16f,context)
                        headerMarginTop += 16
                    } else {
                        labelParams.leftMargin = DpToPx(16f,context)
                    }

                    labels[i].layoutParams = labelParams
                    labels[i].dizaynKontrol = false
                }
                // With the flag set, the redraws requested here draw with the new params and skip
                // this pass.
                dizaynKontrol = true
                invalidate()
                postInvalidate()
            }


    }

    /**
     * Resets each direct input child unless its btTag equals noClrTag. An edit gets empty text,
     * and a check is unchecked and shown with its unchecked caption. A radio group's first child,
     * which must be a RadioButton, is checked. A combo box returns to position 0, but only when it
     * currently has child views.
     */
    fun BtClearValues(noClrTag: Int = -999){
        for(i in 0 until childCount){
            if(getChildAt(i) is BtEdit){
                if((getChildAt(i) as BtEdit).btTag != noClrTag) {
                    (getChildAt(i) as BtEdit).setText("")
                }
            } else if(getChildAt(i) is BtComboBox){
                if((getChildAt(i) as BtComboBox).childCount > 0) {
                    if((getChildAt(i) as BtComboBox).btTag != noClrTag) {
                        (getChildAt(i) as BtComboBox).setSelection(0)
                    }
                }
            } else if(getChildAt(i) is BtCheck){
                if((getChildAt(i) as BtCheck).btTag != noClrTag) {
                    (getChildAt(i) as BtCheck).isChecked = false
                    (getChildAt(i) as BtCheck).text = (getChildAt(i) as BtCheck).btCaptionUnChecked
                }
            } else if(getChildAt(i) is BtRadioGroup){
                if((getChildAt(i) as BtRadioGroup).btTag != noClrTag) {
                    (((getChildAt(i) as BtRadioGroup).getChildAt(0)) as RadioButton).isChecked = true
                }
            }
        }
    }

    /**
     * Walks children in order and stops at the first visible required field that is empty: a
     * BtEdit with no text or a BtComboBox with no selection. It shows an error naming the field's
     * caption, focuses that field and returns false. Hidden fields are never reported. Returns
     * true when nothing fails.
     */
    fun BtCheckUnBoundFields():Boolean{
        for(i in 0 until childCount){
            if(getChildAt(i) is BtEdit){
                if((getChildAt(i) as BtEdit).btCancellIsNull) {
                    if((getChildAt(i) as BtEdit).text.toString().isEmpty()) {
                        if (getChildAt(i).visibility == View.VISIBLE) {
                            BtMes(
                                "Hata",
                                "[${(getChildAt(i) as BtEdit).btCaption}] Boş Olamaz",
                                context
                            )
                            (getChildAt(i) as BtEdit).requestFocus()
                            return false
                        }
                    }
                } else {
                    continue
                }
            }

            if(getChildAt(i) is BtComboBox){
                if((getChildAt(i) as BtComboBox).btCancellIsNull) {
                    if((getChildAt(i) as BtComboBox).selectedItemPosition == AdapterView.INVALID_POSITION) {
                        if (getChildAt(i).visibility == View.VISIBLE) {
                            BtMes("Hata", "[${(getChildAt(i) as BtComboBox).btCaption}] Boş Olamaz", context)
                            (getChildAt(i) as BtComboBox).requestFocus()
                            return false
                        }
                    }
                } else {
                    continue
                }
            }
        }
        return true
    }

    fun NextFocus(){
        for(i in 0 until childCount){
            if(getChildAt(i) is BtEdit){
                if(getChildAt(i).hasFocus()){
                    var nextIndex = -1
                    // The next edit after the focused one; without one, focus stays on the last.
                    for(j in i + 1 until childCount){
                        if(getChildAt(j) is BtEdit) {
                            nextIndex = j
                            break
                        }
                    }
                    // The backward search starts at i itself, so it always finds the focused edit,
                    // and focus stays there.
                    if(nextIndex == -1){
                        for(r in i downTo 0){
                            if(getChildAt(r) is BtEdit) {
                                nextIndex = r
                                break
                            }
                        }
                    }
                    if(nextIndex != -1){
                        getChildAt(nextIndex).requestFocus()
                    }
                    // Only the first focused edit is handled; when no edit has focus, nothing
                    // changes.
                    return
                }
            }
        }
    }
    /**
     * Edits also get UnFocusActivities after losing focus; other children only have their focus
     * cleared.
     */
    fun ClearAllFocus(){
        for(i in 0 until childCount){
            if(getChildAt(i) is BtEdit){
                    getChildAt(i).clearFocus()
                    (getChildAt(i) as BtEdit).UnFocusActivities()
            } else {
                getChildAt(i).clearFocus()
            }
        }
    }


    /**
     * Calls UnFocusActivities on every direct BtEdit child that does not hold focus; focused edits
     * are left alone.
     */
    fun FocusChecks(){
        for(i in 0 until childCount){
            if(getChildAt(i) is BtEdit){
                if(!getChildAt(i).hasFocus()){
                    (getChildAt(i) as BtEdit).UnFocusActivities()
                }
            }
        }
    }
    /**
     * Only edits, combo boxes and BitekBt children change state; checks, radio groups and labels
     * keep their enabled state.
     */
    fun BtPnlEnable(enable: Boolean){
        for(i in 0 until childCount){
            if(getChildAt(i) is BtEdit){
                getChildAt(i).isEnabled = enable
            } else if(getChildAt(i) is BtComboBox){
                getChildAt(i).isEnabled = enable
            } else if(getChildAt(i) is BitekBt) {
                getChildAt(i).isEnabled = enable
            }
        }
    }

}
