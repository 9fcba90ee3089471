/*
 * Holds a typed amount for a party; Gson reads party_id, amount, code and reference_id, while
 * transactionId and transactionDate keep their own names.
 */
package com.drarorio.singlepos.database.model

import com.google.gson.annotations.SerializedName

class Transaction : BaseModel() {
    @SerializedName(value = "party_id")
    var partyId: Long = 0
    var transactionId: Long = 0
    @SerializedName(value = "amount")
    var transactionAmount: Double = 0.0
    @SerializedName(value = "code")
    var typeCode: String = ""
    @SerializedName(value = "reference_id")
    var referenceId: Long = 0
    var transactionDate: String? = null
}
