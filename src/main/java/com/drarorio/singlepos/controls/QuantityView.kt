/*
 * Provides a minus/plus stepper around a quantity field that cannot take focus, and keeps button
 * taps within minQuantity and maxQuantity. setQuantity stores and shows the value, then refreshes
 * the button alpha. The button handlers call setQuantity and then notify the listener, so direct
 * setQuantity calls never fire the listener. Set the bounds before setQuantity, because the floor
 * and the dimming read them at call time.
 */
package com.drarorio.singlepos.controls

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.drarorio.singlepos.R

class QuantityView : LinearLayout {
    private lateinit var imgQtyMinus: ImageView
    private lateinit var imgQtyPlus: ImageView
    private lateinit var txtQuantity: EditText

    /**
     * Both bounds default to 0, so plus does nothing until maxQuantity is raised.
     */
    var minQuantity: Int = 0
    var maxQuantity: Int = 0
    private var quantity: Int = 0
    private var isEnable: Boolean = true

    private var isEditable: Boolean = false
    private var quantityChangeListener: IQuantityChangeListener? = null

    interface IQuantityChangeListener {
        fun onChangeQuantity(qty: Int)
    }

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    fun setOnQuantityChangeListener(listener: IQuantityChangeListener?) {
        quantityChangeListener = listener
    }

    fun setQuantity(qty: Int) {
        // Only the lower bound is applied here: with min 1, a qty of 0 stores 1, but a value above
        // maxQuantity is kept as given.
        quantity = Math.max(qty, minQuantity)
        txtQuantity.setText(quantity.toString())
        updatePlusMinusButtons()
    }

    fun getQuantity(): Int {
        return quantity
    }

    fun setEnable(isEnable: Boolean) {
        this.isEnable = isEnable
        imgQtyMinus.isEnabled = isEnable
        imgQtyPlus.isEnabled = isEnable
        txtQuantity.isEnabled = isEnable
        // The field is dimmed to 0.7 alpha while disabled.
        txtQuantity.alpha = if (isEnable) 1.0f else 0.7f
        updatePlusMinusButtons()
    }

    fun setEditable(isEditable: Boolean) {
        this.isEditable = isEditable
    }

    private fun init() {
        val inflater = inflate(context, R.layout.layout_quantity_view, this)
        imgQtyMinus = inflater.findViewById<ImageView>(R.id.imgQtyMinus)
        imgQtyPlus = inflater.findViewById<ImageView>(R.id.imgQtyPlus)
        txtQuantity = inflater.findViewById<EditText>(R.id.txtQuantity)

        txtQuantity.setCursorVisible(false)
        // The field cannot take focus, so the value changes only through the buttons or
        // setQuantity.
        txtQuantity.setFocusable(false)

        registerEvents()
    }

    private fun registerEvents() {
        imgQtyMinus.setOnClickListener {
            var qty = quantity
            // For example, with min 0 and quantity 1, a tap stores 0 and the listener gets 0; at
            // the minimum, a tap does nothing.
            if (qty > minQuantity) {
                setQuantity(--qty)
                if (quantityChangeListener != null) {
                    quantityChangeListener!!.onChangeQuantity(quantity)
                }
            }
        }

        imgQtyPlus.setOnClickListener {
            var qty = quantity
            if (qty < maxQuantity) {
                setQuantity(++qty)
                if (quantityChangeListener != null) {
                    quantityChangeListener!!.onChangeQuantity(quantity)
                }
            }
        }
    }

    private fun updatePlusMinusButtons() {
        // When disabled, both buttons are dimmed whatever the value; otherwise a button is dimmed
        // when the value sits at its bound.
        if (!isEnable) {
            imgQtyMinus.alpha = 0.7f
            imgQtyPlus.alpha = 0.7f
        } else if (quantity == minQuantity && quantity == maxQuantity) {
            imgQtyMinus.alpha = 0.7f
            imgQtyPlus.alpha = 0.7f
        } else if (quantity == minQuantity) {
            imgQtyMinus.alpha = 0.7f
            imgQtyPlus.alpha = 1.0f
        } else if (quantity == maxQuantity) {
            imgQtyMinus.alpha = 1.0f
            imgQtyPlus.alpha = 0.7f
        } else {
            imgQtyMinus.alpha = 1.0f
            imgQtyPlus.alpha = 1.0f
        }
    }
}
