/*
 * Shows invoice headers as ledger rows: each row inflates item_ledger_list, and LedgerViewHolder
 * binds the header at that position. InvoiceListAdapter reads the same InvoiceHeader model, but
 * this adapter passes no list type to its holder and sets no click handlers.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.viewholder.LedgerViewHolder

class LedgerAdapter(private val invoiceList: List<InvoiceHeader>) :
    RecyclerView.Adapter<LedgerViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LedgerViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_ledger_list, parent, false)
        return LedgerViewHolder(view)
    }

    override fun onBindViewHolder(holder: LedgerViewHolder, position: Int) {
        holder.bind(invoiceList[position])
    }

    override fun getItemCount(): Int {
        return if (invoiceList.isEmpty()) 0 else invoiceList.size
    }
}
