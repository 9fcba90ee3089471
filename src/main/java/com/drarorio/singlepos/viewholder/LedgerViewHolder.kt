/*
 * Shows one invoice header as a ledger row. The invoice date is formatted once and split into
 * separate date and time views. Net total, received amount and balance fill the debit, credit and
 * balance columns, each prefixed with a currency symbol that is read from preferences when the
 * holder is built.
 */
package com.drarorio.singlepos.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.constants.DisplayFormats
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.util.FormatUtil

class LedgerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val txtTransactionDate: TextView = itemView.findViewById(R.id.txtTransactionDate)
    private val txtTransactionTime: TextView = itemView.findViewById(R.id.txtTransactionTime)
    private val txtDebitAmount: TextView = itemView.findViewById(R.id.txtDebitAmount)
    private val txtCreditAmount: TextView = itemView.findViewById(R.id.txtCreditAmount)
    private val txtBalanceAmount: TextView = itemView.findViewById(R.id.txtBalanceAmount)

    private val currencySymbol = MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL")

    fun bind(invoiceHeader: InvoiceHeader) {
        // Parts: [0] date, [1] time, [2] am/pm marker
        val formattedDate = FormatUtil.formatDate(invoiceHeader.invoiceDate.toLong(),
            DisplayFormats.DATE_FORMAT_DD_MMM_YYYY_hh_MM_aa).split(" ")
        // The split is on single spaces and needs at least three parts; a formatted string with
        // fewer parts throws IndexOutOfBoundsException here or on the next line.
        txtTransactionDate.text = formattedDate[0]
        // The time and marker are rejoined with a space and upper-cased, so '09:30 pm' becomes
        // '09:30 PM'.
        txtTransactionTime.text = (formattedDate[1] + " " + formattedDate[2]).uppercase()

        txtDebitAmount.text = (currencySymbol + " " + FormatUtil.formatToTwoDecimal(invoiceHeader.netTotal))
        txtCreditAmount.text = (currencySymbol + " " + FormatUtil.formatToTwoDecimal(invoiceHeader.receivedAmount))
        // The balance is taken as stored on the header, not worked out from the debit and credit
        // shown beside it.
        txtBalanceAmount.text = (currencySymbol + " " + FormatUtil.formatToTwoDecimal(invoiceHeader.balanceAmount))

    }
}
