/*
 * Serializable base class that gives its subclasses a createdBy string, empty by default.
 */
package com.drarorio.singlepos.database.model

import java.io.Serializable

open class BaseModel : Serializable {
    var createdBy = ""
}
