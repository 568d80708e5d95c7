/*
 * A RadioGroup that reads an integer BtTag from its XML attributes, defaulting to -1. It also
 * carries a caption and an optional BtLabel reference for other code to set.
 */
package com.obvatia.BitekTools

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup
import com.obvatia.bitekmobil.R

class BtRadioGroup : RadioGroup {

    var focusLabel: BtLabel? = null
    var btTag:Int = -1
    var btCaption:String = ""

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.BtRadioGroup,
            defStyle, 0)

        try {
            // Both constructors pass defStyle as 0. An exception here is swallowed, which leaves
            // btTag at -1.
            btTag = typedArray.getInteger(R.styleable.BtRadioGroup_BtTag, -1)
        } catch (ex: Exception) {
        } finally {
            typedArray.recycle()
        }
    }

}
