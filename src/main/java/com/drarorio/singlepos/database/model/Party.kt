/*
 * Holds a party's contact, GST, state and balance details, with timestamps taken when the object
 * is constructed.
 */
package com.drarorio.singlepos.database.model

import java.util.Calendar

class Party : BaseModel() {
    var pid: Long? = null
    var partyName: String? = ""
    var mobileNumber: String? = ""
    var emailAddress: String? = ""
    var partyAddress: String? = ""
    var partyState: String? = ""
    var gstNumber: String? = ""
    var partyBalance: Double? = 0.0
    var createdDateTime: Long = Calendar.getInstance().timeInMillis
    var updatedDateTime: Long = Calendar.getInstance().timeInMillis

    /**
     * Gives "mobile - name" when partyName is non-empty, otherwise just the mobile number, printed
     * as "null" if that is unset.
     */
    override fun toString(): String = if (!partyName.isNullOrEmpty()) "$mobileNumber - $partyName" else mobileNumber.toString()
}
