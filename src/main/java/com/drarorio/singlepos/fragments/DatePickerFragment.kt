package com.drarorio.singlepos.fragments

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.drarorio.singlepos.R
import java.util.Calendar

/**
 * The defaults give the no-argument constructor the system uses to recreate the dialog after a
 * rotation or a process restore; the recreated picker keeps its shown date but has no listener.
 */
class DatePickerFragment(private val selectedTimeStamp: Long = System.currentTimeMillis(), private val dateSetListener: DatePickerDialog.OnDateSetListener? = null) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val cal = Calendar.getInstance()
        // The timestamp is read in the device's default time zone, so the preselected day follows
        // local time.
        cal.timeInMillis = selectedTimeStamp

        val year = cal[Calendar.YEAR]
        // Calendar months are zero-based (January is 0), as DatePickerDialog expects, so no
        // adjustment is needed.
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]

        // Create a new instance of DatePickerDialog and return it
        val dialog = DatePickerDialog(requireContext(), R.style.DatePickerDialogTheme, dateSetListener, year, month, day)
        // Dates in the future cannot be picked
        dialog.datePicker.maxDate = Calendar.getInstance().timeInMillis

        return dialog
    }
}
