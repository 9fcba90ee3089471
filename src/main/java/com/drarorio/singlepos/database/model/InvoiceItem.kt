/*
 * Serializable invoice line linking an invoice, an order and a product, with price, tax, quantity,
 * item discount and a seqId.
 */
package com.drarorio.singlepos.database.model

import java.util.Calendar

class InvoiceItem : BaseModel() {
    var invoiceId: Long = 0

    var orderId: Long = 0

    var productId: Long = 0

    var mrp = 0.0

    var sellPrice = 0.0

    var sellPriceWithTax: Double = 0.0

    var taxAmount: Double = 0.0

    var taxPercentage: Double = 0.0

    var quantity = 0.0

    var itemDiscount = 0.0

    var productName: String = ""

    var taxIncluded: Boolean = true

    /**
     * Timestamps default to epoch milliseconds at construction.
     */
    var createdDateTime = Calendar.getInstance().timeInMillis

    var updatedDateTime = Calendar.getInstance().timeInMillis

    var seqId: Long = 0
}
