/*
 * Saves an edited invoice by picking a case from the sign of the party's balance and the amount
 * received, then recording zero, one or two transactions (plus a receipt on overpayment) in the
 * local database. Each path ends by recomputing the party balance from fields read off
 * EditInvoiceActivity. The party is then updated locally, and the party, order, invoice, their
 * items and the last transaction are uploaded to Firestore. Finally the activity is closed with
 * RESULT_OK, so save must run only after the activity's invoiceHeader and party are set, since
 * both are force-unwrapped.
 */
package com.drarorio.singlepos.activities

import android.app.Activity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.util.FirestoreUtil
import java.util.Calendar

/**
 * Holds the inputs for one save; partyBalanceAmount, totalOrderAmount, invoiceHeader and party are
 * read from the activity at call time rather than passed in.
 */
class InvoiceUpdateSaver(
    private val activity: EditInvoiceActivity,
    private val receivedAmount: Double,
    private val orderHeaderObj: OrderHeader,
    private val invoiceHeaderObj: InvoiceHeader,
    private val orderItemList: ArrayList<OrderItem>,
    private val invoiceItemList: ArrayList<InvoiceItem>
) {
    suspend fun save() {
        var transactionObj: Transaction? = null
        // The tests at this line and the next block (greater than zero, then zero or less) split
        // the cases by the balance without this invoice.
        if (activity.partyBalanceAmount > 0) {
            // When the balance covers the whole order, the sale is booked at the order total
            // whatever was received, e.g. balance 100 and total 80 give an 80 sale.
            if (activity.totalOrderAmount < activity.partyBalanceAmount) {
                println("Case 1 - Positive Balance")
                transactionObj = activity.createTransaction(
                    activity.invoiceHeader!!.invoiceId,
                    activity.party!!,
                    Constants.TransactionType.SALE.value,
                    activity.totalOrderAmount
                )
                // If the database or DAO is null, nothing is inserted and the transaction keeps
                // its default id.
                val transactionId = MainApplication.instance.database?.transactionDao()?.insert(transactionObj)
                if (transactionId != null) {
                    transactionObj.transactionId = transactionId
                }
                updatePartyBalance()
            } else {
                println("Case 2 - Positive Balance")
                // The balance does not cover the order here, so only a positive received amount
                // yields a sale transaction; with nothing received the party balance is still
                // recomputed.
                if (receivedAmount > 0) {
                    transactionObj = activity.createTransaction(
                        activity.invoiceHeader!!.invoiceId,
                        activity.party!!,
                        Constants.TransactionType.SALE.value,
                        receivedAmount
                    )
                    val transactionId = MainApplication.instance.database?.transactionDao()?.insert(transactionObj)
                    if (transactionId != null) {
                        transactionObj.transactionId = transactionId
                    }
                    updatePartyBalance()
                } else {
                    transactionObj = null
                    updatePartyBalance()
                }
            }
        }

        if (activity.partyBalanceAmount <= 0) {
            // Overpayment path, e.g. received 100 against total 80 gives an 80 sale, a 20 receipt
            // and a 20 payment-in.
            if (receivedAmount > activity.totalOrderAmount) {
                println("Case 1 - Negative Balance")
                val saleTransaction = activity.createTransaction(
                    activity.invoiceHeader!!.invoiceId,
                    activity.party!!,
                    Constants.TransactionType.SALE.value,
                    activity.totalOrderAmount
                )
                val saleTransactionId = MainApplication.instance.database?.transactionDao()?.insert(saleTransaction)
                if (saleTransactionId != null) {
                    saleTransaction.transactionId = saleTransactionId
                }
                // The amount paid beyond the order total is booked as a receipt with its own payment-in transaction
                val receiptNumber = activity.generateReceiptNumber()
                // The surplus over the order total, 100 - 80 = 20 in the example above.
                val balanceAmount = receivedAmount - activity.totalOrderAmount
                val receiptObj = activity.createReceipt(
                    receiptNumber,
                    activity.party!!,
                    balanceAmount,
                    Calendar.getInstance().time
                )
                MainApplication.instance.database?.receiptDao()?.insert(receiptObj)
                // The payment-in transaction is keyed by the receipt id, not the invoice id.
                transactionObj = activity.createTransaction(
                    receiptObj.receiptId,
                    activity.party!!,
                    Constants.TransactionType.PAYMENT_IN.value,
                    balanceAmount
                )
                val transactionId = MainApplication.instance.database?.transactionDao()?.insert(transactionObj)
                if (transactionId != null) {
                    transactionObj.transactionId = transactionId
                }
                FirestoreUtil.saveObjectToFirestore("Transaction", saleTransaction)
                FirestoreUtil.saveObjectToFirestore("Receipt", receiptObj)
                updatePartyBalance()
            }
            // This is false whenever the overpayment branch ran, so at most one of the two
            // branches books transactions.
            if (receivedAmount <= activity.totalOrderAmount) {
                println("Case 2 - Negative Balance")
                if (receivedAmount > 0) {
                    transactionObj = activity.createTransaction(
                        activity.invoiceHeader!!.invoiceId,
                        activity.party!!,
                        Constants.TransactionType.SALE.value,
                        receivedAmount
                    )
                    val transactionId = MainApplication.instance.database?.transactionDao()?.insert(transactionObj)
                    if (transactionId != null) {
                        transactionObj.transactionId = transactionId
                    }
                    updatePartyBalance()
                } else {
                    transactionObj = null
                    updatePartyBalance()
                }
            }
        }

        // The party is written locally after its balance has been set by whichever path ran.
        MainApplication.instance.database?.partyDao()?.update(activity.party!!)

        FirestoreUtil.saveObjectToFirestore("Party", activity.party)
        FirestoreUtil.saveObjectToFirestore("OrderHeader", orderHeaderObj)
        FirestoreUtil.saveObjectToFirestore("InvoiceHeader", invoiceHeaderObj)

        // Each order item and invoice item is uploaded as its own Firestore object.
        for (item in orderItemList) {
            FirestoreUtil.saveObjectToFirestore("OrderItem", item)
        }

        for (item in invoiceItemList) {
            FirestoreUtil.saveObjectToFirestore("InvoiceItem", item)
        }

        // The last transaction created is uploaded here; in the overpayment path that is the
        // payment-in transaction, and the sale and the receipt were uploaded with it above.
        if (transactionObj != null) {
            FirestoreUtil.saveObjectToFirestore("Transaction", transactionObj)
        }

        // The result is set before finish so the caller receives RESULT_OK.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    /**
     * Does nothing to the balance when the activity has no party. The formula reads only the
     * activity's fields and receivedAmount, never the current partyBalance, so calling it more
     * than once gives the same value.
     */
    private fun updatePartyBalance() {
        activity.party?.let {
            // New balance is the balance without this invoice minus order total plus amount
            // received, e.g. 100 - 80 + 30 = 50. The stored balance already counts this invoice.
            it.partyBalance = activity.partyBalanceAmount.minus(activity.totalOrderAmount).plus(receivedAmount)
        }
        // Logs the balance after the update; prints null when there is no party.
        println("SOP Party Balance ${activity.party?.partyBalance}")
    }
}
