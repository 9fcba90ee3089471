// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase.kt).
package com.google.firebase.database

class DatabaseError(private val message: String) {
    fun toException(): DatabaseException = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
