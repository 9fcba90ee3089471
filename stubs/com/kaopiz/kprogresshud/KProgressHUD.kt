// Stand-in for com.kaopiz:kprogresshud (not served): a progress dialog with a label, holding only
// the members the app calls. It shows a plain Dialog with a spinner and the label.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Builds its Dialog with a spinner and the label on the first show and reuses it afterwards, so
 * later setter calls do not change it.
 */
class KProgressHUD private constructor(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE }

    private var label: String? = null
    private var cancellable = false
    private var backgroundColor = 0
    private var dialog: Dialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /**
     * The style is ignored here, and so is the animation speed below; the library draws the chosen
     * style.
     */
    fun setStyle(style: Style): KProgressHUD = this

    fun setLabel(label: String?): KProgressHUD {
        this.label = label
        return this
    }

    fun setCancellable(cancellable: Boolean): KProgressHUD {
        this.cancellable = cancellable
        return this
    }

    fun setBackgroundColor(color: Int): KProgressHUD {
        backgroundColor = color
        return this
    }

    fun setAnimationSpeed(scale: Int): KProgressHUD = this

    fun show(): KProgressHUD {
        if (dialog == null) {
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            content.gravity = Gravity.CENTER
            content.setPadding(48, 48, 48, 48)
            content.background = ColorDrawable(backgroundColor)
            content.addView(ProgressBar(context))
            val text = TextView(context)
            text.text = label
            content.addView(text)
            dialog = Dialog(context).apply {
                setContentView(content)
                setCancelable(cancellable)
            }
        }
        dialog?.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
