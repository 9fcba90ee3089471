// Stand-in for Firebase Authentication (a sign-in service, not served). Phone sign-in works as the
// real flow does from the app's side: verifying a number "sends" a fresh 6-digit code (written to
// the log, as an SMS would be) and calls onCodeSent; the right code signs in a user whose uid is
// stable for that number; a wrong code fails with FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = ArrayList<AuthStateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    var currentUser: FirebaseUser? = null
        private set

    /** Called once on registration with the current state, then on each sign-in or sign-out. */
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        mainHandler.post { listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    fun signInWithCredential(credential: PhoneAuthCredential): Task<AuthResult> {
        val phoneNumber = PhoneAuthProvider.phoneNumberFor(credential)
            ?: return Tasks.forException(FirebaseAuthInvalidCredentialsException(
                "ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid."))
        val user = FirebaseUser(PhoneAuthProvider.uidFor(phoneNumber))
        setUser(user)
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        setUser(null)
    }

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        for (listener in listeners.toList()) mainHandler.post { listener.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser?)

open class FirebaseAuthException(val errorCode: String, message: String) :
    com.google.firebase.FirebaseException(message)

class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) :
    FirebaseAuthException(errorCode, message)
