/*
 * Shared InputFilters that drop a whole inserted chunk if any character in it is not allowed, and
 * return null to keep the input as typed.
 */
package com.drarorio.singlepos.util

import android.text.InputFilter

class FilterUtil {
    companion object {
        val digitsFilterText = InputFilter { source, start, end, dest, dstart, dend ->
            for (j in start until end) {
                if (!Character.isLetterOrDigit(source[j])) {
                    return@InputFilter ""
                }
            }
            null
        }

        val fractionalFilterText = InputFilter { source, start, end, dest, dstart, dend ->
            for (j in start until end) {
                // Also allows '.', so pasting 12.5 is kept but 12,5 is dropped.
                if (!Character.isLetterOrDigit(source[j]) && source[j].toString() != ".") {
                    return@InputFilter ""
                }
            }
            null
        }
    }
}
