package com.drarorio.singlepos.database.model

import java.io.Serializable

/**
 * The only model implementing java.io.Serializable, so every field added must stay serializable.
 */
class SalesTotal : Serializable {
    var orderDate: String? = null
    var netSales: Double = 0.0
}
