/*
 * Binds a possibly null Party into a party list row. Name and mobile number are always written.
 * The balance text, its colour and the reminder button's visibility change only when a balance is
 * present.
 */
package com.drarorio.singlepos.viewholder

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.util.FormatUtil

class PartyListViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    private val txtPartyName: TextView = itemView.findViewById(R.id.txtPartyName)
    private val txtBalance: TextView = itemView.findViewById(R.id.txtBalance)
    private val txtMobileNumber: TextView = itemView.findViewById(R.id.txtMobileNumber)
    /**
     * Public, unlike the other views, so code outside the holder can reach the reminder button.
     */
    val btnPaymentReminder: TextView = itemView.findViewById(R.id.btnPaymentReminder)

    private val currencySymbol = MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL")

    fun bind(item: Party?) {
        // A null item sets null text, which a TextView shows as empty.
        txtPartyName.text = item?.partyName
        txtMobileNumber.text = item?.mobileNumber
        // With no balance, the text, colour and reminder visibility are left as the previous bind
        // set them.
        if (item?.partyBalance != null) {
            txtBalance.text = "$currencySymbol ${item.partyBalance?.let { FormatUtil.formatToTwoDecimal(it) }}"
            // The sign picks the colour: 150 shows green, -150 red and 0 grey.
            if (item.partyBalance!! > 0) {
                txtBalance.setTextColor(ContextCompat.getColor(itemView.context, R.color.greenDarkColor))
            } else if (item.partyBalance!! < 0) {
                txtBalance.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
            } else {
                txtBalance.setTextColor(ContextCompat.getColor(itemView.context, R.color.black60))
            }
            // Reminder is offered only for a negative balance
            btnPaymentReminder.visibility = if (item.partyBalance!! < 0) View.VISIBLE else View.GONE
        }
    }
}
