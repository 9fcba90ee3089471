package com.drarorio.singlepos.database.model

/**
 * One row of the top-selling query: a product name and the quantity sold of it.
 */
class TopSellingProduct {
    var productName: String = ""
    var quantity: Double = 0.0
}
