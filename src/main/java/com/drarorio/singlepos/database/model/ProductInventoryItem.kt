/*
 * Combines a product's identity fields with its pricing, discount, opening stock and tax figures;
 * unlike Product, it has no timestamps or manufacturer.
 */
package com.drarorio.singlepos.database.model

class ProductInventoryItem : BaseModel() {
    var productId: Long = 0
    var productName: String = ""
    var brandName: String = ""
    var shortName: String = ""
    var productCode: String = ""
    var hsn_sac_code: String = ""
    var productCategory: String = ""
    var discountRate: Double = 0.0
    var openingStock: Double = 0.0
    var purchasePrice: Double = 0.0
    var mrp: Double = 0.0
    var sellPriceWithTax: Double = 0.0
    var sellPrice: Double = 0.0
    var taxAmount: Double = 0.0
    var taxPercentage: Double = 0.0
}
