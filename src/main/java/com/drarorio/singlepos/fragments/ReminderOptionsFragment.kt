/*
 * Bottom sheet offering two reminder channels and reporting which one the user picked. The layout
 * is inflated in onCreateView, the two image buttons are bound in onViewCreated, and
 * registerEvents then wires their clicks to the listener. The listener lives only in a field, so
 * it must be set on this instance before a click, otherwise a click just dismisses the sheet.
 */
package com.drarorio.singlepos.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.drarorio.singlepos.R

class ReminderOptionsFragment : BottomSheetDialogFragment() {

    var optionClickListener: OptionClickListener? = null
    var btnWhatsapp: ImageView? = null
    var btnSMS: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reminder_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnWhatsapp = view.findViewById(R.id.btnWhatsapp)
        btnSMS = view.findViewById(R.id.btnSMS)

        registerEvents()
    }

    /**
     * Same effect as assigning optionClickListener directly.
     */
    fun setOnOptionClickListener(listener: OptionClickListener) {
        optionClickListener = listener
    }

    private fun registerEvents() {
        btnWhatsapp?.setOnClickListener {
            // Dismissal is requested before the callback, so the listener runs while the sheet is
            // already closing.
            dismiss()
            optionClickListener?.onWhatsappClick()
        }

        btnSMS?.setOnClickListener {
            dismiss()
            optionClickListener?.onSMSClick()
        }
    }

    interface OptionClickListener {
        fun onWhatsappClick()
        fun onSMSClick()
    }
}
