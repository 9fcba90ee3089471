/*
 * Serializable business profile that inherits createdBy; its text fields are nullable but start
 * empty, and bid starts at zero.
 */
package com.drarorio.singlepos.database.model

import java.util.Calendar

class Business : BaseModel() {
    var bid: Long = 0

    var businessName: String? = ""

    var mobileNumber: String? = ""

    var emailAddress: String? = ""

    var businessDescription: String? = ""

    var businessAddress: String? = ""

    var businessState: String? = ""

    var gstNumber: String? = ""

    var businessType: String? = ""

    var businessCategory: String? = ""

    /**
     * Both timestamps hold epoch milliseconds read when the object is constructed.
     */
    var createdDateTime = Calendar.getInstance().timeInMillis

    var updatedDateTime = Calendar.getInstance().timeInMillis
}
