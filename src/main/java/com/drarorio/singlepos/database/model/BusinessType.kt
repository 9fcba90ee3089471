/*
 * Gson-mapped code/name pair whose toString returns typeName, so string conversion shows the name.
 */
package com.drarorio.singlepos.database.model

import com.google.gson.annotations.SerializedName

class BusinessType {
    @SerializedName("code")
    var typeCode = ""

    @SerializedName("name")
    var typeName = ""

    override fun toString(): String {
        return typeName
    }
}
