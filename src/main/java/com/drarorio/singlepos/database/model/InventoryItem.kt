/*
 * Serializable inventory record for one product batch, linked by productId, carrying prices, stock
 * limits, tax, discount, expiry and an active flag.
 */
package com.drarorio.singlepos.database.model

import java.util.Calendar

class InventoryItem : BaseModel() {
    var id: Long = 0

    var productId: Long = 0

    var purchasePrice = 0.0

    var sellPrice = 0.0

    var mrp = 0.0

    var openingStock = 0.0

    var minimumStock = 0.0

    var taxPercentage = 0.0

    var taxAmount = 0.0

    var sellPriceWithTax = 0.0

    var discountRate = 0.0

    var discountAmount = 0.0

    var isActive = true

    var expiryDate: String = ""

    var batchNumber = ""

    var taxIncluded: Boolean = true

    /**
     * Set to the creation time in epoch milliseconds; nothing in this class updates them later.
     */
    var createdDateTime = Calendar.getInstance().timeInMillis

    var updatedDateTime = Calendar.getInstance().timeInMillis
}
