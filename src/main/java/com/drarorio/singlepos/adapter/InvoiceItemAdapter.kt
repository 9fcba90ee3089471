/*
 * Lists invoice items in a RecyclerView, inflating item_invoice_item_list for each row and handing
 * the item at that position to BillingItemViewHolder.bind. The list is held by reference and only
 * read here, and this adapter registers no click handlers on its rows.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.viewholder.BillingItemViewHolder

class InvoiceItemAdapter(private val invoiceItems: List<InvoiceItem>) :
    RecyclerView.Adapter<BillingItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillingItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_invoice_item_list, parent, false)
        return BillingItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: BillingItemViewHolder, position: Int) {
        holder.bind(invoiceItems[position])
    }

    override fun getItemCount(): Int {
        return if (invoiceItems.isEmpty()) 0 else invoiceItems.size
    }
}
