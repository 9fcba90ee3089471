/*
 * Gson model for one chart point, with date and value kept as strings that default to empty when
 * missing.
 */
package com.drarorio.singlepos.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChartData : Serializable {
    @Expose
    @SerializedName("date")
    var date: String = ""

    @Expose
    @SerializedName("value")
    var value: String = ""
}
