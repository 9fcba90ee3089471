/*
 * Holds a receipt amount tied to a party and a transaction; Gson reads party_id, amount and
 * transaction_id, while receiptId and receiptDate keep their own names.
 */
package com.drarorio.singlepos.database.model

import com.google.gson.annotations.SerializedName

class Receipt : BaseModel() {
    @SerializedName(value = "party_id")
    var partyId: Long = 0
    var receiptId: Long = 0
    @SerializedName(value = "amount")
    var receiptAmount: Double = 0.0
    @SerializedName(value = "transaction_id")
    var transactionId: Long = 0
    var receiptDate: String? = null

}
