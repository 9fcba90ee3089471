/*
 * Holds one order line: product, quantity, price, tax and discount values, plus timestamps.
 */
package com.drarorio.singlepos.database.model

import java.util.Calendar

class OrderItem : BaseModel() {
    var orderId: Long = 0
    var productId: Long = 0
    var productName: String = ""
    var quantity: Double = 0.0
    var mrp: Double = 0.0
    var sellPrice: Double = 0.0
    var sellPriceWithTax: Double = 0.0
    var taxAmount: Double = 0.0
    var taxPercentage: Double = 0.0
    var itemDiscount: Double = 0.0
    var taxIncluded: Boolean = true
    var seqId: Long = 0
    /**
     * Both timestamps default to the epoch milliseconds at construction, so each new instance
     * starts with the current time.
     */
    var createdDateTime: Long = Calendar.getInstance().timeInMillis
    var updatedDateTime: Long = Calendar.getInstance().timeInMillis

}
