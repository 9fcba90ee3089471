/*
 * Shared helpers for sale and payment screens. One reads the highest stored receipt number and
 * returns the next one; the other two fill Receipt and Transaction records from a party and an
 * amount. Both builders take the same receiptId, which links a Transaction to its Receipt through
 * referenceId.
 */
package com.drarorio.singlepos.fragments

import androidx.fragment.app.Fragment
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Receipt
import com.drarorio.singlepos.database.model.Transaction
import java.util.Calendar
import java.util.Date

open class BaseSalePaymentFragment : Fragment() {

    /**
     * Returns 1 when there is no last number, which includes a null database or dao; it must be
     * called from a coroutine.
     */
    protected suspend fun generateReceiptNumber(): Long {
        val lastReceiptNumber =
            MainApplication.instance.database?.receiptDao()?.getLastReceiptNumber()
        if (lastReceiptNumber != null) {
            return lastReceiptNumber + 1 // Increment the last receipt number
        }
        return 1
    }

    /**
     * Requires a non-null party pid; the date is stored as epoch milliseconds in string form.
     */
    protected fun createReceipt(
        receiptId: Long,
        party: Party,
        receivedAmount: Double,
        receiptDate: Date
    ): Receipt {
        val receiptObject = Receipt()
        // Set the values for the Receipt object
        receiptObject.receiptId = receiptId
        receiptObject.partyId = party.pid!!
        receiptObject.receiptAmount = receivedAmount
        receiptObject.receiptDate = receiptDate.time.toString()
        return receiptObject
    }

    protected fun createTransaction(
        receiptId: Long,
        party: Party,
        transactionType: String,
        receivedAmount: Double
    ): Transaction {
        val transaction = Transaction()
        // Set the values for the Transaction object
        transaction.referenceId = receiptId
        transaction.partyId = party.pid!!
        transaction.typeCode = transactionType
        transaction.transactionAmount =
            receivedAmount
        // Stamped with the current time when the method is called, not with a date supplied by the
        // caller.
        transaction.transactionDate = Calendar.getInstance().timeInMillis.toString()
        return transaction
    }
}
