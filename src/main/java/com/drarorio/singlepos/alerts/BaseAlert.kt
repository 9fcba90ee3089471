/*
 * Dialog base class that holds one optional dismiss listener, which subclasses can call with any
 * result object. Setting a new listener replaces the earlier one.
 */
package com.drarorio.singlepos.alerts

import android.os.Bundle

import androidx.fragment.app.DialogFragment

open class BaseAlert : DialogFragment() {
    protected var dismissListener: OnDialogDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener) {
        dismissListener = listener
    }

    interface OnDialogDismissListener {
        fun dialogDismissed(result: Any?)
    }
}
