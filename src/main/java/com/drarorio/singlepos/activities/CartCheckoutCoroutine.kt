/*
 * Completes a cart checkout by recording the party's payment against the order and then syncing
 * everything. execute first uses the party's current balance, the order total and the amount
 * received to pick a case. It inserts zero, one or two transactions into the local database, plus
 * a receipt when an overpayment occurs. It then adjusts the party balance in memory, persists the
 * party locally, and pushes the party, order, invoice, their items and the last transaction to
 * Firestore. Finally it clears the cart screen and launches the invoice screen.
 */
package com.drarorio.singlepos.activities

import android.content.Intent

import com.drarorio.singlepos.MainApplication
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
 * Holds the data of one checkout as gathered by CartProductListActivity; invoiceId must be
 * non-null whenever a sale transaction is created, because each such call uses invoiceId!!.
 */
internal class CartCheckoutCoroutine(
    private val activity: CartProductListActivity,
    private val invoiceId: Long?,
    private val party: Party,
    private val receivedAmount: Double,
    private val orderHeader: OrderHeader,
    private val invoiceHeader: InvoiceHeader,
    private val orderItemList: ArrayList<OrderItem>,
    private val invoiceItemList: ArrayList<InvoiceItem>,
    private val orderId: Long?
) {
    suspend fun execute() {
        var transaction: Transaction? = null
        val totalOrderAmount = activity.totalOrderAmount

        // With a positive balance, the sale transaction is for the full order total when the
        // balance covers it, or otherwise only for the amount received, and only if that amount is
        // above zero.
        if (activity.partyBalanceAmount > 0) {
            if (totalOrderAmount < activity.partyBalanceAmount) {
                println("Case 1 - Positive Balance")

                transaction = activity.createTransaction(
                    invoiceId!!,
                    party,
                    Constants.TransactionType.SALE.value,
                    totalOrderAmount
                )
                // insertTransaction returns null when the database or DAO is absent, so the
                // transaction keeps whatever id it was created with.
                val id = insertTransaction(transaction)
                if (id != null) {
                    transaction.transactionId = id
                }
            } else {
                println("Case 2 - Positive Balance")
                if (receivedAmount > 0) {
                    transaction = activity.createTransaction(
                        invoiceId!!,
                        party,
                        Constants.TransactionType.SALE.value,
                        receivedAmount
                    )
                    val id = insertTransaction(transaction)
                    if (id != null) {
                        transaction.transactionId = id
                    }
                }
            }
            updatePartyBalance()
        } else {
            // With a zero or negative balance, an overpayment splits into a sale for the order
            // total and a receipt for the surplus.
            if (receivedAmount > totalOrderAmount) {
                println("Case 1 - Negative Balance")

                val saleTransaction = activity.createTransaction(
                    invoiceId!!,
                    party,
                    Constants.TransactionType.SALE.value,
                    totalOrderAmount
                )
                val transactionId = insertTransaction(saleTransaction)
                if (transactionId != null) {
                    saleTransaction.transactionId = transactionId
                }

                // The overpaid amount is recorded as a receipt with its own payment-in transaction
                val receiptNumber = activity.generateReceiptNumber()
                // For example, a total of 80 and 100 received gives a surplus of 20 for the
                // receipt and its PAYMENT_IN transaction.
                val returnReceiptAmount = receivedAmount - totalOrderAmount

                val receipt = activity.createReceipt(
                    receiptNumber,
                    party,
                    returnReceiptAmount,
                    Calendar.getInstance().time
                )
                MainApplication.instance.database
                    ?.receiptDao()?.insert(receipt)

                // This transaction points at the receipt rather than the invoice. It is the one sent
                // to Firestore below; the sale and the receipt are sent here.
                transaction = activity.createTransaction(
                    receipt.receiptId,
                    party,
                    Constants.TransactionType.PAYMENT_IN.value,
                    returnReceiptAmount
                )
                val id = insertTransaction(transaction)
                if (id != null) {
                    transaction.transactionId = id
                }
                // Only the last transaction is held in `transaction`, so the sale record from this
                // branch must be sent to Firestore here or it would never be synced.
                FirestoreUtil.saveObjectToFirestore("Transaction", saleTransaction)
                FirestoreUtil.saveObjectToFirestore("Receipt", receipt)
                updatePartyBalance()
            } else if (receivedAmount <= totalOrderAmount) {
                println("Case 2 - Negative Balance")

                if (receivedAmount > 0) {
                    transaction = activity.createTransaction(
                        invoiceId!!,
                        party,
                        Constants.TransactionType.SALE.value,
                        receivedAmount
                    )
                    val id = insertTransaction(transaction)
                    if (id != null) {
                        transaction.transactionId = id
                    }
                }
                // Every branch ends up calling updatePartyBalance exactly once before the party is
                // written below.
                updatePartyBalance()
            }
        }

        // The balance was changed only in memory, so this update is what stores it in the database
        // before the Firestore copy.
        MainApplication.instance.database?.partyDao()?.update(party)

        FirestoreUtil.saveObjectToFirestore("Party",party)
        FirestoreUtil.saveObjectToFirestore("OrderHeader",orderHeader)
        FirestoreUtil.saveObjectToFirestore("InvoiceHeader",invoiceHeader)
        for(item in orderItemList){
            FirestoreUtil.saveObjectToFirestore("OrderItem",item)
        }
        for(item in invoiceItemList){
            FirestoreUtil.saveObjectToFirestore("InvoiceItem",item)
        }
        // `transaction` stays null when a positive- or non-positive-balance case receives nothing,
        // so no transaction is synced.
        if(transaction != null) {
            FirestoreUtil.saveObjectToFirestore("Transaction", transaction)
        }

        activity.clearUI()
        activity.txtMobileNumber = ""
        activity.txtCustomerName = ""

        val invoiceIntent = Intent(activity, InvoiceActivity::class.java)
        invoiceIntent.putExtra("RECEIPT_TYPE", Constants.ReceiptType.INVOICE.value)
        // The invoice screen is referenced by the order id, not the invoice id.
        invoiceIntent.putExtra("REFERENCE_ID", orderId)
        activity.invoiceLauncher?.launch(invoiceIntent)
    }

    private suspend fun insertTransaction(transaction: Transaction): Long? {
        return MainApplication.instance.database
            ?.transactionDao()?.insert(transaction)
    }

    private fun updatePartyBalance() {
        // The new balance is the old balance minus the order total plus the amount received; for
        // example, -50 - 80 + 100 = -30. It throws if partyBalance is null.
        party.partyBalance =
            party.partyBalance!! - activity.totalOrderAmount + receivedAmount
        println("SOP Party Balance ${party.partyBalance}")
    }

}
