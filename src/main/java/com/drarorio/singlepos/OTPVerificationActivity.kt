/*
 * Verifies a phone number through Firebase SMS codes, signs the user in, then reads that user's
 * business record from the Realtime Database to choose the next screen. onCreate reads the number
 * from the intent, builds the database listener, starts the resend countdown and sends the first
 * verification request. The shared callbacks store the verification id and resend token, or sign
 * in directly when Firebase supplies a credential itself. The Verify button turns the typed code
 * into a credential for the same sign-in path. After sign-in, preferences and the local database
 * are updated, and the listener is attached to the uid node, whose data picks between profile
 * creation and restore.
 */
package com.drarorio.singlepos

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.drarorio.singlepos.activities.AddBusinessProfileActivity
import com.drarorio.singlepos.activities.RestoreDataActivity
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.util.AlertUtil

import `in`.aabhasjindal.otptextview.OtpTextView

import java.util.concurrent.TimeUnit

class OTPVerificationActivity : BaseActivity() {
    private val TAG = "OTPVerificationActivity"
    private lateinit var otpView: OtpTextView
    private lateinit var btnVerify: Button
    private lateinit var txtPhoneNumber: TextView
    private lateinit var lblResendCode: TextView
    /**
     * Filled from the MOBILE_NUMBER and COUNTRY_CODE extras and joined as
     * "+$countryCode$mobileNumber" for every Firebase request and for the stored login.
     */
    var mobileNumber: String? = null
    var countryCode: String? = null
    /**
     * Stays null until onCodeSent runs, so pressing Verify before any code is sent shows the
     * not-verified message instead of signing in.
     */
    private var verificationId: String? = null
    /**
     * Set only after a successful sign-in, and onDestroy needs it to find the node the listener
     * was attached to.
     */
    var firebaseUser: FirebaseUser? = null
    /**
     * Null before the first onCodeSent, in which case a resend goes out as an ordinary request
     * without the force-resend token.
     */
    private var resendToken: ForceResendingToken? = null
    lateinit var databaseReference: DatabaseReference
    /**
     * Built in onCreate but attached to the database only after sign-in, so no business data is
     * read for an unauthenticated user.
     */
    private var readDataListener: ValueEventListener? = null
    lateinit var txtTimer: TextView
    /**
     * Holds the most recently started timer so onDestroy can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * One callback object serves both the first request and every resend, so a resend's results
     * update the same verificationId and resendToken fields.
     */
    private val callbacks: OnVerificationStateChangedCallbacks =
        object : OnVerificationStateChangedCallbacks() {
            // Firebase calls this when it can verify without the typed code, such as by reading
            // the SMS automatically, so sign-in starts without a Verify press; the isFinishing
            // check avoids touching the loading UI of a closing screen.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                if(!isFinishing) {
                    dismissLoading()
                }
                Log.d(TAG, "onVerificationCompleted:$credential")
                signInWithPhoneAuthCredential(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                if(!isFinishing) {
                    dismissLoading()
                }
                Log.w(TAG, "onVerificationFailed", e)
                // The three branches show the same dialog with the exception's message, so only
                // the exception type differs between them.
                if (e is FirebaseAuthInvalidCredentialsException) {
                    AlertUtil.showDialog(
                        this@OTPVerificationActivity,
                        e.message
                    )
                } else if (e is FirebaseTooManyRequestsException) {
                    AlertUtil.showDialog(
                        this@OTPVerificationActivity,
                        e.message
                    )
                } else {
                    AlertUtil.showDialog(
                        this@OTPVerificationActivity,
                        e.message
                    )
                }
            }

            override fun onCodeSent(
                verificationId: String,
                token: ForceResendingToken
            ) {
                if(!isFinishing) {
                    dismissLoading()
                }
                Log.d(TAG, "onCodeSent:$verificationId")
                // A later onCodeSent after a resend replaces the id, so the typed code must come
                // from the newest SMS.
                this@OTPVerificationActivity.verificationId = verificationId
                resendToken = token
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val database = FirebaseDatabase.getInstance()
        // Each user's business record lives under this root at a child named by their Firebase
        // uid.
        databaseReference = database.getReference(Constants.FIREBASE_DB_NAME)
        // Must run before the intent handling below, because txtPhoneNumber is lateinit and is
        // written right after.
        init()
        if (intent.hasExtra("COUNTRY_CODE")) {
            countryCode = intent.getStringExtra("COUNTRY_CODE")
        }
        if (intent.hasExtra("MOBILE_NUMBER")) {
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER")
        }
        if (!mobileNumber.isNullOrEmpty()) {
            // Shows the number masked except for its last three digits; for example, country code
            // "1" and number "5551234567" display as "+1 XXXXXXX567".
            txtPhoneNumber.setText("+$countryCode XXXXXXX${mobileNumber?.takeLast(3)}")
        }
        registerEvents()
        registerDatabaseReadListener()
        // The countdown starts together with the request, so resending stays disabled until the
        // timer ends.
        startCountdownTimer(Constants.RESEND_OTP_MINUTES)
        startPhoneAuthentication("+$countryCode$mobileNumber")
    }

    override fun onDestroy() {
        super.onDestroy()
        // A running countdown would keep updating the views of this finished screen.
        countDownTimer?.cancel()
        // Detaching the listener stops a late database update from navigating after this activity
        // is gone. It was added on the uid's child node, so it is removed from there.
        if (readDataListener != null && firebaseUser != null) {
            databaseReference.child(firebaseUser!!.uid).removeEventListener(readDataListener!!)
        }
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_otp_verification
    }

    private fun init() {
        txtPhoneNumber = findViewById(R.id.txtPhoneNumber)
        btnVerify = findViewById(R.id.btnVerify)
        otpView = findViewById(R.id.otpView)
        txtTimer = findViewById(R.id.txtTimer)
        lblResendCode = findViewById(R.id.lblResendCode)
    }

    private fun registerEvents() {
        btnVerify.setOnClickListener {
            try {
                if (validate()) {
                    val otp = otpView.otp
                    if (otpView.otp == otp) {
                        // The credential pairs the stored verification id with the typed code; it
                        // is null when no code has been sent yet.
                        val credential: PhoneAuthCredential? =
                            verificationId?.let { id ->
                                PhoneAuthProvider.getCredential(
                                    id, otpView.otp
                                )
                            }
                        if (credential != null) {
                            signInWithPhoneAuthCredential(credential)
                        } else {
                            AlertUtil.showDialog(
                                this@OTPVerificationActivity,
                                getString(R.string.error_mobile_not_verified)
                            )
                        }
                    }
                } else {
                    otpView.showError()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        lblResendCode.setOnClickListener { resendVerificationCode(
            "+$countryCode$mobileNumber",
            resendToken
        ) }
    }

    private fun registerDatabaseReadListener() {
        readDataListener = object: ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The listener is added with addValueEventListener, so this runs on the first read
                // and again on any later change; a missing node maps to null and leads to profile
                // creation.
                val business: Business? = snapshot.getValue(Business::class.java)
                Log.d(TAG, "SOP Value is: $business")
                if(null == business) {
                    navigateToBusinessProfileScreen()
                }else {
                    // The record is cached as JSON and the created flag is set before leaving for
                    // the restore screen.
                    MainApplication.instance.preferenceUtil.setString("BUSINESS_OBJECT", Gson().toJson(business))
                    MainApplication.instance.preferenceUtil.setBoolean("IS_BUSINESS_CREATED", true)
                    navigateToRestoreScreen()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w(TAG, "Failed to read value.", error.toException())
            }

        }
    }

    private fun validate(): Boolean {
        // The code must have exactly VERIFICATION_CODE_LENGTH characters, so a partly typed code
        // is rejected before any credential is built.
        if (otpView.otp.isEmpty() || (otpView.otp.length != Constants.VERIFICATION_CODE_LENGTH)
        ) {
            otpView.showError()
            return false
        }
        return true
    }

    private fun startPhoneAuthentication(mobileNumberWithCode: String) {
        try {
            val options =
                PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
                    .setPhoneNumber(mobileNumberWithCode) // Phone number to verify
                    .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                    .setActivity(
                        this
                    ) // Activity (for callback binding)
                    .setCallbacks(
                        callbacks
                    )
                    .build()
            PhoneAuthProvider.verifyPhoneNumber(options)
            // The loading indicator shown here is dismissed by whichever callback fires first.
            showLoading()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        showLoading()
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(this@OTPVerificationActivity) { task ->
                dismissLoading()
                if (task.isSuccessful) {
                    // Sign in succeeded: store the login and read the business profile
                    Log.d(TAG, "signInWithCredential:success")
                    // The block runs only while the activity is at least CREATED, so the
                    // preference and database work does not run against a destroyed screen.
                    lifecycleScope.launchWhenCreated {
                        val lastLoggedInUser = MainApplication.instance.preferenceUtil.getString("PHONE_NUMBER")
                        MainApplication.instance.preferenceUtil.setString("COUNTRY_CODE", countryCode)
                        val currentLoggedInUser = "+$countryCode$mobileNumber"
                        // A different number than last time: drop the local data
                        if (!lastLoggedInUser.isNullOrEmpty() && !lastLoggedInUser.equals(currentLoggedInUser, true)) {
                            MainApplication.instance.clearDatabase()
                        }
                        // This runs on every successful sign-in, after any clearing, so the local
                        // database exists before later screens use it.
                        MainApplication.instance.createDatabase()
                        MainApplication.instance.preferenceUtil.setString("PHONE_NUMBER", currentLoggedInUser)
                        MainApplication.instance.preferenceUtil.setBoolean("IS_LOGGED_IN", true)
                        firebaseUser = task.result.user
                        // The listener is attached at the uid child, and onDestroy removes it from
                        // the same node.
                        val userNode = databaseReference.child(firebaseUser?.uid!!)
                        readDataListener?.let { userNode.addValueEventListener(it) }
                    }
                } else {
                    // Sign in failed: show the error
                    Log.w(TAG, "signInWithCredential:failure", task.exception)
                    // An invalid-credentials failure here usually means a wrong code, so a fixed
                    // message replaces Firebase's text.
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        AlertUtil.showDialog(
                            this@OTPVerificationActivity,
                            getString(R.string.error_invalid_sms_code)
                        )
                    } else {
                        AlertUtil.showDialog(
                            this@OTPVerificationActivity,
                            task.exception?.message
                        )
                    }
                }
            }
    }

    private fun resendVerificationCode(mobileNumberWithCode: String, token: ForceResendingToken?) {
        try {
            val optionsBuilder = PhoneAuthOptions.newBuilder(FirebaseAuth.getInstance())
            optionsBuilder.setPhoneNumber(mobileNumberWithCode) // Phone number to verify
            optionsBuilder.setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
            optionsBuilder.setActivity(this) // Activity (for callback binding)
            optionsBuilder.setCallbacks(callbacks) // OnVerificationStateChangedCallbacks
            // Without a token, the request behaves like a fresh verification.
            if (token != null) {
                optionsBuilder.setForceResendingToken(token) // callback's ForceResendingToken
            }
            val options = optionsBuilder.build()
            PhoneAuthProvider.verifyPhoneNumber(options)
            // Restarting the countdown also disables the resend label again until it finishes.
            startCountdownTimer(Constants.RESEND_OTP_MINUTES)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun startCountdownTimer(timerInMinute: Int) {
        enableResendOTP(false)
        countDownTimer = object :
            CountDownTimer(((timerInMinute * 60) * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 95000 ms left gives 95 % 60 = 35 seconds and 95 / 60 = 1 minute,
                // shown as "(01:35)".
                val seconds: Long = millisUntilFinished / 1000 % 60
                val minutes: Long = millisUntilFinished / 1000 / 60
                txtTimer.text = String.format("(%02d:%02d)", minutes, seconds)
                txtTimer.alpha = 1.0f
            }

            // When the countdown ends, the timer is greyed out and resend becomes available again.
            override fun onFinish() {
                txtTimer.text = "(00:00)"
                txtTimer.alpha = 0.3.toFloat()
                enableResendOTP(true)
            }
        }.start()
    }

    /**
     * A disabled label ignores clicks, so the dimmed alpha matches a resend that cannot be
     * triggered.
     */
    private fun enableResendOTP(enable: Boolean) {
        if (enable) {
            lblResendCode.isEnabled = true
            lblResendCode.alpha = 1.0f
        } else {
            lblResendCode.isEnabled = false
            lblResendCode.alpha = 0.3.toFloat()
        }
    }

    private  fun navigateToBusinessProfileScreen() {
        val intent = Intent(this, AddBusinessProfileActivity::class.java)
        intent.putExtra("MOBILE_NUMBER", mobileNumber)
        // Clearing the task leaves the new screen as the only one, so Back cannot return to
        // verification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    private  fun navigateToMainScreen() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("MOBILE_NUMBER", mobileNumber)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Unlike the profile screen, the restore screen gets no phone number extra.
     */
    private  fun navigateToRestoreScreen() {
        val intent = Intent(this, RestoreDataActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
