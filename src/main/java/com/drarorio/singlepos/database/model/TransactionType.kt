/*
 * Pairs a type name and code from the Gson keys name and code, displayed by typeName.
 */
package com.drarorio.singlepos.database.model

import com.google.gson.annotations.SerializedName

class TransactionType {
    @SerializedName(value = "name")
    var typeName: String = ""
    @SerializedName(value = "code")
    var typeCode: String = ""

    override fun toString(): String = typeName
}
