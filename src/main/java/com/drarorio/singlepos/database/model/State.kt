/*
 * Maps the Gson keys name and code to a state, shown by its name.
 */
package com.drarorio.singlepos.database.model

import com.google.gson.annotations.SerializedName

class State {
    @SerializedName(value = "name")
    var stateName: String = ""
    @SerializedName(value = "code")
    var stateCode: String = ""

    override fun toString(): String = stateName
}
