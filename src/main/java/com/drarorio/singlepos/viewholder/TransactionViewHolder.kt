/*
 * Shows one transaction as a row: its timestamp formatted and split into a date and a time, its
 * type code, and its amount with the currency symbol and two decimals.
 */
package com.drarorio.singlepos.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.constants.DisplayFormats
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.util.FormatUtil

class TransactionViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private val txtTransactionDate: TextView = itemView.findViewById(R.id.txtTransactionDate)
    private val txtTransactionTime: TextView = itemView.findViewById(R.id.txtTransactionTime)
    private val txtTransactionType: TextView = itemView.findViewById(R.id.txtTransactionType)
    private val txtTransactionAmount: TextView = itemView.findViewById(R.id.txtTransactionAmount)

    private val currencySymbol =
        MainApplication.getInstance().preferenceUtil.getString("CURRENCY_SYMBOL")

    fun bind(transaction: Transaction) {
        try {
            // The formatted string is split on spaces: part 0 is the date and parts 1 and 2 form
            // the time. A null transactionDate leaves date null, so both views get null text.
            val date = transaction.transactionDate?.toLong()?.let {
                FormatUtil.formatDate(
                    it,
                    DisplayFormats.DATE_FORMAT_DD_MMM_YYYY_hh_MM_aa
                )
            }?.split(" ")
            txtTransactionDate.text = date?.get(0)
            txtTransactionTime.text = date?.let { "${it[1]} ${it[2]}".uppercase() }
            txtTransactionType.text = transaction.typeCode
            txtTransactionAmount.text =
                "$currencySymbol ${FormatUtil.formatToTwoDecimal(transaction.transactionAmount)}"
        } catch (ex: Exception) {
            // Any exception, such as fewer than three parts, is only printed. Views set before it
            // keep their new text, and later ones keep the text from the row's previous binding.
            ex.printStackTrace()
        }
    }
}
