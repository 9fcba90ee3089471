// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase.kt).
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
