package com.drarorio.singlepos.database.model

import java.io.Serializable

/**
 * Implements java.io.Serializable directly, so every field added must stay serializable.
 */
class SalesTotal : Serializable {
    var orderDate: String? = null
    var netSales: Double = 0.0
}
