/*
 * Lists transactions with one item_transaction_list row per entry, where TransactionViewHolder
 * binds the Transaction at each position. The list comes in at construction and is only read, by
 * index in onBindViewHolder and by size in getItemCount. No clicks are handled here.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.viewholder.TransactionViewHolder

class TransactionAdapter(private val transactionList: List<Transaction>) :
    RecyclerView.Adapter<TransactionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_transaction_list, parent, false)
        return TransactionViewHolder(view)
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        holder.bind(transactionList[position])
    }

    override fun getItemCount(): Int {
        return if (transactionList.isEmpty()) 0 else transactionList.size
    }
}
