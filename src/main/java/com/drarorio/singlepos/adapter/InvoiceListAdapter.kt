/*
 * Lists invoice headers, one item_invoice_list row each, with InvoiceListViewHolder binding the
 * header at each position. The AdapterTypes value given at construction is passed to every view
 * holder this adapter creates, so each holder knows which of the two list kinds it belongs to,
 * while the layout stays the same for both.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.viewholder.InvoiceListViewHolder

class InvoiceListAdapter(
    private val invoiceList: List<InvoiceHeader>,
    private val adapterType: AdapterTypes
) : RecyclerView.Adapter<InvoiceListViewHolder>() {


    enum class AdapterTypes {
        ALL_SALES_ORDER,
        CUSTOMER_SALES_ORDER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_invoice_list, parent, false)
        return InvoiceListViewHolder(view, adapterType)
    }

    override fun onBindViewHolder(holder: InvoiceListViewHolder, position: Int) {
        holder.bind(invoiceList[position])
    }

    override fun getItemCount(): Int {
        return if (invoiceList.isEmpty()) 0 else invoiceList.size
    }
}
