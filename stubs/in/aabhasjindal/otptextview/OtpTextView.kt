// Stand-in for in.aabhasjindal.otptextview.OtpTextView (not served): a view holding the typed
// code (`otp`, at most `app:length` characters) in an EditText; `showError` turns it red until
// the code is typed again.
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
            override fun afterTextChanged(s: Editable?) { editText.setTextColor(Color.BLACK) }
        })
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    val otp: String
        get() = editText.text.toString()

    fun showError() {
        editText.setTextColor(Color.RED)
    }
}
