package com.drarorio.singlepos.fragments

import android.content.Intent
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.activities.InvoiceActivity
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.util.FirestoreUtil
import java.util.Calendar

/**
 * Records the sale's transactions, updates the party balance and uploads everything to Firestore.
 * Every branch that records a SALE throws if invoiceId is null.
 */
private suspend fun AddSalesFragment.saveSalesOrder(
    invoiceId: Long?,
    party: Party,
    paidAmount: Double,
    orderHeader: OrderHeader,
    invoiceHeader: InvoiceHeader,
    orderItemList: ArrayList<OrderItem>,
    invoiceItemList: ArrayList<InvoiceItem>,
    selectedOrderId: Long?,
) {
    var transaction: Transaction? = null

    if (partyBalanceAmount > 0) {
        //Customer has some balance
        if (totalOrderAmount < partyBalanceAmount) {
            println("Case 1 - Positive Balance")
            // When the balance exceeds the order total, the SALE is recorded for the order total.
            transaction = createTransaction(
                invoiceId!!, party,
                Constants.TransactionType.SALE.value,
                totalOrderAmount
            )
            val id = MainApplication.instance.database?.transactionDao()?.insert(transaction)
            // The id is copied back only when the database and DAO are available.
            if (id != null) transaction.transactionId = id
        } else {
            println("Case 2 - Positive Balance")
            if (paidAmount > 0.0) {
                transaction = createTransaction(
                    invoiceId!!, party,
                    Constants.TransactionType.SALE.value,
                    paidAmount
                )
                val id = MainApplication.instance.database?.transactionDao()?.insert(transaction)
                if (id != null) transaction.transactionId = id

            } else {
                // With nothing paid, no transaction is stored or uploaded.
                transaction = null
            }
        }
    } else {
        if (paidAmount > totalOrderAmount) {
            println("Case 1 - Negative Balance")

            val saleTransaction = createTransaction(
                invoiceId!!, party,
                Constants.TransactionType.SALE.value,
                totalOrderAmount
            )
            val transactionId =
                MainApplication.instance.database?.transactionDao()?.insert(saleTransaction)
            if (transactionId != null) saleTransaction.transactionId = transactionId

            var receiptId = generateReceiptNumber()
            // For example, paid 500 on an order of 300 gives a receipt of 200.
            var receiptAmount = paidAmount - totalOrderAmount

            //Generate receipt
            var receipt = createReceipt(
                receiptId,
                party,
                receiptAmount,
                Calendar.getInstance().time
            )
            MainApplication.instance.database?.receiptDao()?.insert(receipt)
            var transactionType = Constants.TransactionType.PAYMENT_IN.value
            // This PAYMENT_IN replaces the sale as the transaction uploaded below.
            transaction = createTransaction(
                receipt.receiptId, party, transactionType, receiptAmount
            )
            MainApplication.instance.database?.transactionDao()?.insert(transaction)
        } else {
            println("Case 2 - Negative Balance")
            if (paidAmount > 0.0) {
                transaction = createTransaction(
                    invoiceId!!, party,
                    Constants.TransactionType.SALE.value,
                    paidAmount
                )
                val id = MainApplication.instance.database?.transactionDao()?.insert(transaction)
                if (id != null) transaction.transactionId = id
            } else {
                transaction = null
            }

        }
    }

    // For example, balance 100, order 300 and paid 250 give 50. This throws if partyBalance is
    // null.
    party.partyBalance = (party.partyBalance!! - totalOrderAmount) + paidAmount
    println("SOP Party Balance ${party.partyBalance}")
    MainApplication.instance.database?.partyDao()?.update(party)

    FirestoreUtil.saveObjectToFirestore(
        "Party",
        party
    )

    FirestoreUtil.saveObjectToFirestore(
        "OrderHeader",
        orderHeader
    )
    FirestoreUtil.saveObjectToFirestore(
        "InvoiceHeader",
        invoiceHeader
    )
    for (orderItem in orderItemList) {
        FirestoreUtil.saveObjectToFirestore(
            "OrderItem",
            orderItem
        )
    }
    for (invoiceItem in invoiceItemList) {
        FirestoreUtil.saveObjectToFirestore(
            "InvoiceItem",
            invoiceItem
        )
    }
    // Only the last transaction assigned is uploaded.
    if (transaction != null) {
        FirestoreUtil.saveObjectToFirestore(
            "Transaction",
            transaction,
        )
    }
    clearUI()

    val receiptIntent = Intent(requireContext(), InvoiceActivity::class.java)
    receiptIntent.putExtra("RECEIPT_TYPE", Constants.ReceiptType.INVOICE.value)
    // selectedOrderId may be null.
    receiptIntent.putExtra("REFERENCE_ID", selectedOrderId)
    startActivity(receiptIntent)
}
