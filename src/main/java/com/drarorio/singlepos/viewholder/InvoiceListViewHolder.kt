/*
 * Binds one invoice header into a sales list row whose layout depends on the adapter type fixed at
 * construction. For ALL_SALES_ORDER the first view shows the party name. For CUSTOMER_SALES_ORDER
 * it shows a fixed sales string instead, and the date is upper-cased. Both cases fill the invoice
 * id, date, net total and remaining amount, each amount prefixed with the currency symbol.
 */
package com.drarorio.singlepos.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.InvoiceListAdapter
import com.drarorio.singlepos.constants.DisplayFormats
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.util.FormatUtil

class InvoiceListViewHolder(
    itemView: View,
    private val adapterType: InvoiceListAdapter.AdapterTypes
) : RecyclerView.ViewHolder(itemView) {

    private val txtPartyName: TextView = itemView.findViewById(R.id.txtPartyName)
    private val txtOrderNumber: TextView = itemView.findViewById(R.id.txtOrderNumber)
    private val txtOrderDate: TextView = itemView.findViewById(R.id.txtOrderDate)
    private val txtOrderAmount: TextView = itemView.findViewById(R.id.txtOrderAmount)
    private val txtDueAmount: TextView = itemView.findViewById(R.id.txtDueAmount)

    /**
     * Read from preferences once, when the holder is created, so a recycled holder keeps this
     * symbol even if the setting changes later.
     */
    private val currencySymbol = MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL")

    fun bind(invoiceHeader: InvoiceHeader) {
        // Any other adapter type writes nothing, so the views keep whatever a previous bind left
        // in them.
        if (adapterType == InvoiceListAdapter.AdapterTypes.ALL_SALES_ORDER) {
            txtPartyName.text = invoiceHeader.partyName
            // The id follows a '# ' prefix, so id 42 shows as '# 42'.
            txtOrderNumber.text = ("# " + invoiceHeader.invoiceId)
            txtOrderDate.text = FormatUtil.formatDate(
                invoiceHeader.invoiceDate.toLong(),
                DisplayFormats.DATE_FORMAT_DD_MMM_YYYY_hh_MM_aa
            )
            txtOrderAmount.text = (currencySymbol + " " + FormatUtil.formatToTwoDecimal(invoiceHeader.netTotal))
            txtDueAmount.text = (currencySymbol + " " + FormatUtil.formatToTwoDecimal(invoiceHeader.remainingAmount))
        } else if (adapterType == InvoiceListAdapter.AdapterTypes.CUSTOMER_SALES_ORDER) {
            txtPartyName.text =
                itemView.context.getString(R.string.sales)
            txtOrderNumber.text = ("# " + invoiceHeader.invoiceId)
            // Unlike the ALL_SALES_ORDER branch, the formatted date is upper-cased here.
            txtOrderDate.text = (FormatUtil.formatDate(
                invoiceHeader.invoiceDate.toLong(), DisplayFormats.DATE_FORMAT_DD_MMM_YYYY_hh_MM_aa
            ).uppercase())
            txtOrderAmount.text = (currencySymbol + " " + FormatUtil.formatToTwoDecimal(invoiceHeader.netTotal))
            txtDueAmount.text = (currencySymbol + " " + FormatUtil.formatToTwoDecimal(invoiceHeader.remainingAmount))
        }

    }
}
