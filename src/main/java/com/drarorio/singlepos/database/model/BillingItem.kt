/*
 * Serializable holder for one product line on a bill, combining product details, stock levels,
 * pricing, tax, discount, quantity and batch data.
 */
package com.drarorio.singlepos.database.model

import java.io.Serializable

class BillingItem : Serializable {
    /**
     * Both identifiers are nullable and start as null, unlike the non-null Long ids in the other
     * models.
     */
    var productId: Long? = null
    var inventoryId: Long? = null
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
    var quantity = 0.0

    var productName: String = ""
    var brandName: String = ""
    var productCode: String = ""
    var hsnCode: String = ""
    var shortName: String = ""
    var productCategory: String = ""

    var taxIncluded: Boolean = true

    var expiryDate: String = ""
    var batchNumber: String = ""
    var manufacturer: String = ""
}
