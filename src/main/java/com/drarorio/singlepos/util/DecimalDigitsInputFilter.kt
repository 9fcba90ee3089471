/*
 * Android InputFilter for text fields, constructed from a total digit limit and a decimal-place
 * limit.
 */
package com.drarorio.singlepos.util

import android.text.InputFilter
import android.text.Spanned

class DecimalDigitsInputFilter(maxDigitsIncludingPoint: Int, maxDecimalPlaces: Int) :
        InputFilter {

        override
        fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
            return ""
        }
    }
