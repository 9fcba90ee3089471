// Stand-in for in.aabhasjindal.otptextview.OtpTextView (not served): a view holding the typed
// code (`otp`, at most `app:length` characters) with `setOTP` and `showError`.
package `in`.aabhasjindal.otptextview

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

class OtpTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /** The field the code is typed into. */
    val editText = EditText(context)

    /** True after showError() until the code is typed again. */
    var isErrorShown = false
        private set

    init {
        var length = 4
        for (i in 0 until (attrs?.attributeCount ?: 0)) {
            if (attrs!!.getAttributeName(i) == "length") length = attrs.getAttributeIntValue(i, length)
        }
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        editText.filters = arrayOf(InputFilter.LengthFilter(length))
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { resetState() }
        })
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    val otp: String
        get() = editText.text.toString()

    fun setOTP(otp: String) {
        editText.setText(otp)
    }

    fun showError() {
        isErrorShown = true
        editText.setTextColor(Color.RED)
    }

    fun resetState() {
        isErrorShown = false
        editText.setTextColor(Color.BLACK)
    }
}
