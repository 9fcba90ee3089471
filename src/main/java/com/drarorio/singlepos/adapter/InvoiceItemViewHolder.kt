/*
 * Fills one cart row from an InvoiceItem: name, quantity, unit price, a pre-tax line subtotal, and
 * discount, tax and MRP each multiplied by quantity. View lookups run once, when the holder is
 * built. The remove, plus and minus icons are public so the adapter can attach click handlers to
 * them. The currency symbol is read from preferences once per holder, so a later change to it
 * shows only in holders created after that change.
 */
package com.drarorio.singlepos.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.util.FormatUtil

import kotlin.math.roundToInt

class InvoiceItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val txtProductName: TextView = itemView.findViewById(R.id.txtProductName)
    private val txtQty: TextView = itemView.findViewById(R.id.txtQty)
    private val txtSellPrice: TextView = itemView.findViewById(R.id.txtSellPrice)
    private val txtSubTotal: TextView = itemView.findViewById(R.id.txtSubTotal)
    private val lblDiscountValue: TextView = itemView.findViewById(R.id.lblDiscountValue)
    private val txtDiscountValue: TextView = itemView.findViewById(R.id.txtDiscountValue)
    private val txtTaxValue: TextView = itemView.findViewById(R.id.txtTaxValue)
    private val txtRate: TextView = itemView.findViewById(R.id.txtRate)

    var btnRemove: ImageView = itemView.findViewById(R.id.btnRemove)
    var ivPlus: ImageView = itemView.findViewById(R.id.ivPlus)
    var ivMinus: ImageView = itemView.findViewById(R.id.ivMinus)

    private val currencySymbol = MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")

    fun bind(invoiceItem: InvoiceItem) {
        txtProductName.text = invoiceItem.productName
        txtQty.text = invoiceItem.quantity.toString()
        txtSellPrice.text = FormatUtil.formatToTwoDecimal(invoiceItem.sellPrice)
        // The net unit price is sellPriceWithTax minus taxAmount; for example, 118 with 18 tax at
        // quantity 3 gives 100 x 3 = 300.
        val subTotal = (invoiceItem.sellPriceWithTax - invoiceItem.taxAmount) * invoiceItem.quantity
        txtSubTotal.text = "$currencySymbol ${FormatUtil.decimalFormat(invoiceItem.sellPriceWithTax - invoiceItem.taxAmount)} x ${invoiceItem.quantity} = $currencySymbol ${FormatUtil.decimalFormat(subTotal)}"
        // The label appends the raw per-unit itemDiscount value after the discount string
        // resource.
        lblDiscountValue.text = itemView.context.getString(R.string.discount_percentage) + " " + invoiceItem.itemDiscount
        // Only the discount total is rounded to a whole number, so 2.5 per unit times 3 is 7.5,
        // which roundToInt turns into 8.
        txtDiscountValue.text = FormatUtil.decimalFormat((invoiceItem.itemDiscount * invoiceItem.quantity).roundToInt().toDouble())
        txtTaxValue.text = FormatUtil.decimalFormat(invoiceItem.taxAmount * invoiceItem.quantity)
        txtRate.text = FormatUtil.decimalFormat(invoiceItem.mrp * invoiceItem.quantity)
    }
}
