/*
 * Holds a product's names, codes, category, maker and quantity, with timestamps taken when the
 * object is constructed.
 */
package com.drarorio.singlepos.database.model

import java.util.Calendar

class Product : BaseModel() {
    var productId: Long = 0
    var productName: String = ""
    var brandName: String = ""
    var shortName: String = ""
    var productCode: String = ""
    var hsn_sac_code: String = ""
    var productCategory: String = ""
    var manufacturer: String = ""
    var quantity: Double = 0.0
    var createdDateTime: Long = Calendar.getInstance().timeInMillis
    var updatedDateTime: Long = Calendar.getInstance().timeInMillis

    /**
     * Renders as its name alone, so any text built from toString shows just productName.
     */
    override fun toString(): String = productName
}
