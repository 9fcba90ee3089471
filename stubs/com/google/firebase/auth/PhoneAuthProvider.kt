// Part of the Firebase Authentication stand-in (see FirebaseAuth.kt): phone number verification.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class PhoneAuthCredential internal constructor(internal val verificationId: String, internal val smsCode: String) {
    override fun toString(): String = "PhoneAuthCredential($verificationId)"
}

class PhoneAuthOptions private constructor(
    internal val phoneNumber: String,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
) {
    class Builder internal constructor(private val auth: FirebaseAuth) {
        private var phoneNumber: String? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String): Builder = apply { this.phoneNumber = phoneNumber }

        /**
         * Ignored here; the library waits this long for automatic SMS retrieval.
         */
        fun setTimeout(timeout: Long, unit: TimeUnit): Builder = this

        fun setActivity(activity: Activity): Builder = this

        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks): Builder =
            apply { this.callbacks = callbacks }

        /**
         * Ignored here; the library uses the token to resend the code.
         */
        fun setForceResendingToken(token: PhoneAuthProvider.ForceResendingToken): Builder = this

        fun build(): PhoneAuthOptions = PhoneAuthOptions(
            requireNotNull(phoneNumber) { "A phone number is required" },
            requireNotNull(callbacks) { "Callbacks are required" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth): Builder = Builder(auth)
    }
}

object PhoneAuthProvider {
    private const val TAG = "PhoneAuthProvider"

    class ForceResendingToken internal constructor()

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)

        abstract fun onVerificationFailed(e: FirebaseException)

        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    /** verificationId -> (phone number, code sent) */
    private val sentCodes = HashMap<String, Pair<String, String>>()
    private val random = SecureRandom()

    @JvmStatic
    fun verifyPhoneNumber(options: PhoneAuthOptions) {
        val verificationId = UUID.randomUUID().toString()
        val code = String.format("%06d", random.nextInt(1_000_000))
        // Codes are never removed, so each stays usable without expiry, unlike the library's.
        sentCodes[verificationId] = options.phoneNumber to code
        // The "SMS": the code for this number
        Log.i(TAG, "SMS to ${options.phoneNumber}: verification code $code")
        // Only onCodeSent is called; the library may instead complete verification itself or
        // report failure.
        Handler(Looper.getMainLooper()).post { options.callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    @JvmStatic
    fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential =
        PhoneAuthCredential(verificationId, smsCode)

    /** The number the credential proves, or null when its code is not the one sent. */
    internal fun phoneNumberFor(credential: PhoneAuthCredential): String? =
        sentCodes[credential.verificationId]?.takeIf { it.second == credential.smsCode }?.first

    internal fun uidFor(phoneNumber: String): String =
        UUID.nameUUIDFromBytes(phoneNumber.toByteArray()).toString().replace("-", "").take(28)
}
