/*
 * Maps the Gson keys name, code and id; the code key fills the numeric taxValue, and taxName is
 * what it displays.
 */
package com.drarorio.singlepos.database.model

import com.google.gson.annotations.SerializedName

class TaxRate {
    @SerializedName(value = "name")
    var taxName: String = ""
    @SerializedName(value = "code")
    var taxValue: Double = 0.0
    @SerializedName(value = "id")
    var taxId: Long? = null

    override fun toString(): String = taxName
}
