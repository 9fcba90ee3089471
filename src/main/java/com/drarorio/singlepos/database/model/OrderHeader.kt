/*
 * Serializable order header for a party, holding status, date, net, discount and grand totals,
 * received and remaining amounts, plus creation and update times in epoch milliseconds read at
 * construction.
 */
package com.drarorio.singlepos.database.model

import java.util.Calendar

class OrderHeader : BaseModel() {
    var orderId: Long = 0

    var partyId: Long = 0

    var orderStatus: String = ""

    var orderDate: String = ""

    var netTotal = 0.0

    var orderDiscount = 0.0

    var grandTotal = 0.0

    var receivedAmount = 0.0

    var remainingAmount = 0.0

    var createdDateTime = Calendar.getInstance().timeInMillis

    var updatedDateTime = Calendar.getInstance().timeInMillis
}
