/*
 * Fills one row of a bill's item table from an InvoiceItem. The seven text views are looked up
 * once when the holder is built, and bind rewrites every one of them each time the adapter shows a
 * position.
 */
package com.drarorio.singlepos.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.util.FormatUtil

class BillingItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    private val txtSrNo: TextView = itemView.findViewById(R.id.txtSrNo)
    private val txtItem: TextView = itemView.findViewById(R.id.txtItem)
    private val txtQty: TextView = itemView.findViewById(R.id.txtQty)
    private val txtRate: TextView = itemView.findViewById(R.id.txtRate)
    private val txtDiscount: TextView = itemView.findViewById(R.id.txtDiscount)
    private val txtTax: TextView = itemView.findViewById(R.id.txtTax)
    private val txtAmount: TextView = itemView.findViewById(R.id.txtAmount)

    fun bind(invoiceItem: InvoiceItem) {
        // adapterPosition is zero-based, so the first row reads 1, the second 2.
        txtSrNo.text = (adapterPosition + 1).toString()
        txtItem.text = invoiceItem.productName
        txtQty.text = invoiceItem.quantity.toString()
        txtRate.text = FormatUtil.formatToTwoDecimal(invoiceItem.mrp)
        txtDiscount.text = FormatUtil.formatToTwoDecimal(invoiceItem.itemDiscount)
        // Tax amount and tax percentage share one view, on two lines, with the percentage line
        // ending in '%'.
        txtTax.text = (FormatUtil.formatToTwoDecimal(invoiceItem.taxAmount) + "\n" + FormatUtil.formatToTwoDecimal(invoiceItem.taxPercentage) + "%")
        // The discount is taken off each unit and tax is not added, so mrp 100, discount 10 and
        // quantity 3 give (100 - 10) × 3 = 270.
        txtAmount.text = FormatUtil.formatToTwoDecimal((invoiceItem.mrp - invoiceItem.itemDiscount) * invoiceItem.quantity)
    }
}
