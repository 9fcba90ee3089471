/*
 * Lists parties in item_customer_list rows and reports two kinds of taps by row position. A tap
 * anywhere on the row goes to an ItemClickListener, and a tap on the row's btnPaymentReminder goes
 * to a PaymentReminderClickListener. Both listeners are optional and set after construction, and
 * only the position is reported, not the Party.
 */
package com.drarorio.singlepos.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.listeners.ItemClickListener
import com.drarorio.singlepos.viewholder.PartyListViewHolder

class PartyListAdapter(private val partyList: List<Party>) :
    RecyclerView.Adapter<PartyListViewHolder>() {

    private var itemClickListener: ItemClickListener? = null
    private var paymentReminderListener: PaymentReminderClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartyListViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_customer_list, parent, false)
        return PartyListViewHolder(view)
    }

    override fun onBindViewHolder(holder: PartyListViewHolder, position: Int) {

        holder.bind(partyList[position])

        // Handlers are set again on every bind, replacing those of a recycled holder. The lambdas
        // capture this bind's position, and a listener that is still null at tap time makes the
        // tap a no-op.
        holder.itemView.setOnClickListener {
            itemClickListener?.onItemClick(position)
        }

        holder.btnPaymentReminder.setOnClickListener {
            paymentReminderListener?.onPaymentReminderClick(position)
        }

    }

    override fun getItemCount(): Int {
        return if (partyList.isEmpty()) 0 else partyList.size
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        itemClickListener = listener
    }

    fun setOnPaymentReminderListener(listener: PaymentReminderClickListener) {
        paymentReminderListener = listener
    }

    interface PaymentReminderClickListener {
        fun onPaymentReminderClick(position: Int)
    }

}
