// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase.kt).
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.internal.FirebaseValues

class DatabaseReference internal constructor(private val database: FirebaseDatabase, internal val path: List<String>) {

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split("/").filter { it.isNotEmpty() })

    fun setValue(value: Any?): Task<Void> {
        // The library lets the root reference be written; this stub throws instead.
        require(path.isNotEmpty()) { "Can't write the root" }
        database.write(path, FirebaseValues.toStored(value))
        return Tasks.forResult(null)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listeners.add(this to listener)
        database.notify(this, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.listeners.removeAll { it.first.path == path && it.second === listener }
    }
}
