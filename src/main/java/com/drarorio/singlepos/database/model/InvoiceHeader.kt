/*
 * Serializable invoice header tied to an order and a party, holding totals, received, remaining
 * and balance amounts, plus the party's name.
 */
package com.drarorio.singlepos.database.model

import java.util.Calendar

class InvoiceHeader : BaseModel() {
    var invoiceId: Long = 0

    var orderId: Long = 0

    var partyId: Long = 0

    var orderStatus: String = ""

    var invoiceDate: String = ""

    var netTotal = 0.0

    var orderDiscount: Double = 0.0

    var receivedAmount = 0.0

    var remainingAmount = 0.0

    var balanceAmount = 0.0

    var partyName = ""

    /**
     * Both default to epoch milliseconds at construction.
     */
    var createdDateTime = Calendar.getInstance().timeInMillis

    var updatedDateTime = Calendar.getInstance().timeInMillis
}
