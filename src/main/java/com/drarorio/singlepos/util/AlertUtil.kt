/*
 * Builds and shows custom dialogs from two layouts: a two-button confirmation layout and a
 * one-button info layout. Each call creates a new Dialog, clears the window background, sizes the
 * window, fills the text views, wires the buttons and shows it. Nothing is kept between calls.
 * Every button handler runs the caller's listener, if any, and then dismisses, so a null listener
 * just closes the dialog.
 */
package com.drarorio.singlepos.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.drarorio.singlepos.R

class AlertUtil {
    companion object {
        fun showConfirmationDialog(
            context: Context?,
            alertMessage: String?,
            positiveTitle: String?,
            negativeTitle: String?,
            positiveClickListener: View.OnClickListener?,
            negativeClickListener: View.OnClickListener?
        ) {
            // A null context throws here with `!!`, before any dialog is built.
            val alertDialog = Dialog(context!!)
            alertDialog.setContentView(R.layout.alert_confirmation_action)
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Sets the window to full parent width and content height, so the dialog is as tall as
            // its message and buttons need.
            alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val lblAlertTitle = alertDialog.findViewById<TextView>(R.id.lblAlertTitle)
            val txtAlertMessage = alertDialog.findViewById<TextView>(R.id.txtAlertMessage)
            val btnYes = alertDialog.findViewById<Button>(R.id.btnYes)
            val btnNo = alertDialog.findViewById<Button>(R.id.btnNo)

            // GONE hides the title and frees its space, so only the message and buttons are shown.
            lblAlertTitle.visibility = View.GONE
            txtAlertMessage.text = alertMessage
            btnYes.text = positiveTitle
            btnNo.text = negativeTitle

            // The clicked button is passed on as the view. Dismiss comes after the listener, so
            // the listener runs while the dialog is still showing.
            btnYes.setOnClickListener {
                positiveClickListener?.onClick(it)
                alertDialog.dismiss()
            }
            btnNo.setOnClickListener {
                negativeClickListener?.onClick(it)
                alertDialog.dismiss()
            }

            alertDialog.show()
        }

        /**
         * Works the same as showConfirmationDialog, but the title view is made visible and given
         * alertTitle.
         */
        fun showConfirmationDialogWithTitle(
            context: Context?,
            alertTitle: String?,
            alertMessage: String?,
            positiveTitle: String?,
            negativeTitle: String?,
            positiveClickListener: View.OnClickListener?,
            negativeClickListener: View.OnClickListener?
        ) {
            val alertDialog = Dialog(context!!)
            alertDialog.setContentView(R.layout.alert_confirmation_action)
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alertDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            val lblAlertTitle = alertDialog.findViewById<TextView>(R.id.lblAlertTitle)
            val txtAlertMessage = alertDialog.findViewById<TextView>(R.id.txtAlertMessage)
            val btnYes = alertDialog.findViewById<Button>(R.id.btnYes)
            val btnNo = alertDialog.findViewById<Button>(R.id.btnNo)

            // Both methods share one layout, so the title's visibility is set explicitly in each
            // rather than left to the layout default.
            lblAlertTitle.visibility = View.VISIBLE
            lblAlertTitle.text = alertTitle
            txtAlertMessage.text = alertMessage
            btnYes.text = positiveTitle
            btnNo.text = negativeTitle

            btnYes.setOnClickListener {
                positiveClickListener?.onClick(it)
                alertDialog.dismiss()
            }
            btnNo.setOnClickListener {
                negativeClickListener?.onClick(it)
                alertDialog.dismiss()
            }

            alertDialog.show()
        }

        /**
         * Shows a message with one OK button. The context must be non-null, and the button text
         * comes from the app's string resources.
         */
        fun showDialog(context: Context, alertMessage: String?) {
            val alertDialog = Dialog(context)
            alertDialog.setContentView(R.layout.alert_info_action)
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val attributes = alertDialog.window?.attributes
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // The width comes from the system display metrics, not from the context. For example,
            // 1080 px minus 100 gives 980 px, which leaves a margin on the sides.
            val width = Resources.getSystem().displayMetrics.widthPixels - 100
            // Only the height from attributes, which is WRAP_CONTENT, is used here. setLayout
            // replaces the MATCH_PARENT width with the computed pixel width.
            alertDialog.window?.setLayout(width, attributes?.height!!)

            val lblAlertTitle = alertDialog.findViewById<TextView>(R.id.lblAlertTitle)
            val txtAlertMessage = alertDialog.findViewById<TextView>(R.id.txtAlertMessage)
            val btnOk = alertDialog.findViewById<Button>(R.id.btnOk)

            lblAlertTitle.visibility = View.GONE
            txtAlertMessage.text = alertMessage
            btnOk.text = context.getString(R.string.ok)

            btnOk.setOnClickListener {
                alertDialog.dismiss()
            }

            // When the context is an Activity that is finishing, nothing is shown. Any other
            // context shows the dialog unconditionally.
            if (context is Activity) {
                if (!context.isFinishing) {
                    alertDialog.show()
                }
            } else {
                alertDialog.show()
            }
        }
    }
}
