/*
 * Shows a mutable list of invoice items as cart rows, inflating one row layout per holder and
 * letting InvoiceItemViewHolder fill each row. Four optional callbacks receive the row position
 * when the row, its remove button, or its plus or minus icon is tapped. Each setter replaces the
 * earlier callback, and a callback left unset makes that tap do nothing. The adapter itself never
 * changes the list, so any edit is made by the code behind those callbacks.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.listeners.ItemClickListener

class CartItemAdapter(private val invoiceItems: MutableList<InvoiceItem>):
    RecyclerView.Adapter<InvoiceItemViewHolder>() {

    private var itemClickListener: ItemClickListener? = null
    private var removeClickListener: ProductAdapter.RemoveClickListener? = null
    private var plusClickListener: ProductAdapter.PlusClickListener? = null
    private var minusClickListener: ProductAdapter.MinusClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.item_cart_product_list, parent, false)
        return InvoiceItemViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return if (invoiceItems.isNullOrEmpty()) 0 else invoiceItems.size
    }

    override fun onBindViewHolder(holder: InvoiceItemViewHolder, position: Int) {
        holder.bind(invoiceItems[position])
        // Each lambda keeps the position passed to this bind call, and listeners get that index
        // into invoiceItems.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(position)
        }
        holder.btnRemove.setOnClickListener {
            removeClickListener?.onRemoveClick(position)
        }
        holder.ivPlus.setOnClickListener {
            plusClickListener?.onPlusClick(position)
        }
        holder.ivMinus.setOnClickListener {
            minusClickListener?.onMinusClick(position)
        }
    }

    fun setOnItemClickListener(listener: ItemClickListener){
        itemClickListener = listener
    }

    fun setOnRemoveClickListener(listener: ProductAdapter.RemoveClickListener) {
        removeClickListener = listener
    }

    fun setOnPlusClickListener(listener: ProductAdapter.PlusClickListener) {
        plusClickListener = listener
    }

    fun setOnMinusClickListener(listener: ProductAdapter.MinusClickListener) {
        minusClickListener = listener
    }
}
