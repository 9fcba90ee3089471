// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase.kt): the value at a node
// when a listener is told.
package com.google.firebase.database

import com.google.firebase.internal.FirebaseValues

class DataSnapshot internal constructor(private val stored: Any?) {

    /** Null where nothing was written. */
    fun <T> getValue(valueType: Class<T>): T? = FirebaseValues.fromStored(stored, valueType)
}
