// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase.kt): the value at a node
// when a listener is told.
package com.google.firebase.database

import com.google.firebase.internal.FirebaseValues

class DataSnapshot internal constructor(val key: String?, private val stored: Any?) {

    fun exists(): Boolean = stored != null

    fun getValue(): Any? = stored

    /** Null where nothing was written. */
    fun <T> getValue(valueType: Class<T>): T? = FirebaseValues.fromStored(stored, valueType)
}
