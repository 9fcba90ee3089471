/*
 * Shows a placeholder made of an optional image and a message, inflated from its own layout. The
 * image starts hidden and appears only once a positive resource id is set.
 */
package com.drarorio.singlepos.controls

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drarorio.singlepos.R

class EmptyView : LinearLayout {

    private var imgEmptyData: ImageView? = null
    private var txtEmptyData: TextView? = null

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    fun setImageResourceId(resourceId: Int) {
        // A zero or negative id hides the image and clears its drawable, so passing 0 removes an
        // image set earlier.
        if (resourceId > 0) {
            if (imgEmptyData != null) {
                imgEmptyData!!.setVisibility(VISIBLE)
            }
            if (imgEmptyData != null) {
                imgEmptyData!!.setImageResource(resourceId)
            }
        } else {
            if (imgEmptyData != null) {
                imgEmptyData!!.setVisibility(GONE)
            }
            if (imgEmptyData != null) {
                imgEmptyData!!.setImageBitmap(null)
            }
        }
    }

    fun setMessage(message: String?) {
        if (txtEmptyData != null) {
            txtEmptyData!!.text = message
        }
    }

    private fun init() {
        val inflater = inflate(context, R.layout.control_layout_empty_view, this)
        txtEmptyData = inflater.findViewById<TextView>(R.id.txtEmptyData)
        imgEmptyData = inflater.findViewById<ImageView>(R.id.imgEmptyData)
        // Hidden until setImageResourceId receives a positive id.
        if (imgEmptyData != null) imgEmptyData!!.visibility = GONE
    }
}
