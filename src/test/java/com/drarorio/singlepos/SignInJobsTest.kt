/*
 * Tests phone sign-in, the business profile and Firestore backup and restore under Robolectric by
 * driving the real activities. OTP tests open `OTPVerificationActivity` with a country code and
 * number, read the sent code back from the `PhoneAuthProvider` log, type it and follow the
 * activity the app starts next. Remote state is checked by reading the realtime database under the
 * signed-in user's uid and by querying Firestore collections on `createdBy`, while local state is
 * read through the DAOs and the stored preferences. Network availability for restore is switched
 * through the shadow `ConnectivityManager`. After each test, `resetDatabase` runs.
 */
package com.drarorio.singlepos

import android.graphics.Color
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.drarorio.singlepos.activities.AddBusinessProfileActivity
import com.drarorio.singlepos.activities.BusinessProfileActivity
import com.drarorio.singlepos.activities.RestoreDataActivity
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.util.FirestoreUtil
import `in`.aabhasjindal.otptextview.OtpTextView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    /**
     * A getter, so each use asks `RuntimeEnvironment` for the current application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = MainApplication.instance.preferenceUtil

    @After
    fun dropDatabase() = resetDatabase()

    /**
     * Passes a 5000 limit to the shared `idleUntil`, which all waits in this class use.
     */
    private fun idleUntil(condition: () -> Boolean): Boolean = idleUntil(5000, condition)

    /** The code the stand-in "sent by SMS" to this number (read from the log, as from the phone). */
    private fun smsCode(number: String): String =
        ShadowLog.getLogsForTag("PhoneAuthProvider").last { it.msg.contains(number) }.msg.takeLast(6)

    /**
     * Returns the controller, not the activity, so a test can pause, stop and destroy the screen
     * later.
     */
    private fun startOtp(countryCode: String, mobile: String) = Robolectric.buildActivity(
        OTPVerificationActivity::class.java,
        Intent(app, OTPVerificationActivity::class.java)
            .putExtra("COUNTRY_CODE", countryCode).putExtra("MOBILE_NUMBER", mobile)
    ).setup()

    /**
     * Each call takes the next started intent off the shadow's queue, so calling it twice on one
     * activity gives two different starts.
     */
    private fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        // The result of `idleUntil` is ignored; if nothing starts in time, `next!!` throws
        // instead.
        idleUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /** Types the code and taps Verify; returns the screen the app opens next. */
    private fun verify(activity: OTPVerificationActivity, code: String): Intent {
        // The code goes into the `OtpTextView`'s inner edit text, the field its checks read.
        activity.findViewById<OtpTextView>(R.id.otpView).editText.setText(code)
        activity.findViewById<Button>(R.id.btnVerify).performClick()
        return nextStarted(activity)
    }

    private fun readBusiness(uid: String): Business? {
        var business: Business? = null
        var read = false
        // The business is stored at the path "SlantBillBook" followed by the uid.
        val reference = FirebaseDatabase.getInstance().getReference("SlantBillBook").child(uid)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                business = snapshot.getValue(Business::class.java); read = true
            }
            override fun onCancelled(error: DatabaseError) {}
        }
        // The listener's first callback carries the current value; `read` marks that it arrived,
        // even when there is no business and the value is null.
        reference.addValueEventListener(listener)
        idleUntil { read }
        // Removing the listener stops later writes from changing `business` after it has been
        // returned.
        reference.removeEventListener(listener)
        return business
    }

    private fun setNetwork(available: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Without the internet capability the active network counts as offline, which the
        // no-network restore test relies on.
        if (available) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    @Test
    fun verifyOtp_checksCode_resends_andSignsUpThenRestoresOnNextSignIn() {
        // A single number is used through the whole test, so every log lookup filters on
        // "+919876543210".
        val otp = startOtp("91", "9876543210")
        val activity = otp.get()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the last three digits of the number are shown; the rest are masked.
        assertEquals("+91 XXXXXXX210", activity.findViewById<TextView>(R.id.txtPhoneNumber).text.toString())
        // The countdown may already have ticked a few seconds, so any time from 01:00 down to
        // 00:50 is accepted.
        assertTrue(Regex("\\((01:00|00:5\\d)\\)").matches(activity.findViewById<TextView>(R.id.txtTimer).text))
        val resend = activity.findViewById<TextView>(R.id.lblResendCode)
        // Resend stays disabled until the countdown reaches zero.
        assertFalse(resend.isEnabled)
        // Read once here so the wrong-code step can pick six digits that surely differ from the
        // real code.
        val firstCode = smsCode("+919876543210")

        // Short code: the view shows its error
        val otpView = activity.findViewById<OtpTextView>(R.id.otpView)
        // Three digits are fewer than the code needs, so the view turns its text red instead of
        // checking the code.
        otpView.editText.setText("123")
        activity.findViewById<Button>(R.id.btnVerify).performClick()
        assertEquals(Color.RED, otpView.editText.currentTextColor)

        // Wrong code: the invalid-code dialog
        otpView.editText.setText(if (firstCode == "000000") "111111" else "000000")
        // A full-length wrong code is checked and answered with the alert dialog's invalid-code
        // message.
        activity.findViewById<Button>(R.id.btnVerify).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.error_invalid_sms_code),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtAlertMessage).text.toString())

        // Resend after the countdown: a new code is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)
        resend.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Two log lines for the number: the first send and the resend.
        assertEquals(2, ShadowLog.getLogsForTag("PhoneAuthProvider").count { it.msg.contains("+919876543210") })

        // Right code, no business yet: the profile is created
        val next = verify(activity, smsCode("+919876543210"))
        // With no business stored under the uid, the next screen is the profile form, which
        // receives the bare number without its country code.
        assertEquals(AddBusinessProfileActivity::class.java.name, next.component!!.className)
        assertEquals("9876543210", next.getStringExtra("MOBILE_NUMBER"))
        assertEquals("+919876543210", prefs.getString("PHONE_NUMBER"))
        assertEquals("91", prefs.getString("COUNTRY_CODE"))
        assertTrue(prefs.getBoolean("IS_LOGGED_IN", false))
        // Destroying the first screen lets the later assertion show that the profile write no
        // longer starts anything from it.
        otp.pause().stop().destroy()

        val add = Robolectric.buildActivity(AddBusinessProfileActivity::class.java, next).setup().get()
        assertEquals("9876543210", add.findViewById<EditText>(R.id.txtMobileNumber).text.toString())
        // Submitting with no name only sets an error and stays on the form.
        add.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals(add.getString(R.string.error_empty_business_name), add.findViewById<EditText>(R.id.txtStoreName).error)
        add.findViewById<EditText>(R.id.txtStoreName).setText("Ravi Stores")
        // The email is checked again after the next sign-in, showing that the whole business was
        // read back, not just the name.
        add.findViewById<EditText>(R.id.txtEmailAddress).setText("ravi@example.com")
        add.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(add).component!!.className)
        // Written under the uid, and kept for the screens that read BUSINESS_OBJECT
        val uid = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("Ravi Stores", readBusiness(uid)!!.businessName)
        // The same business is saved locally as JSON under BUSINESS_OBJECT, which `Gson` reads
        // back here.
        assertEquals("Ravi Stores", Gson().fromJson(prefs.getString("BUSINESS_OBJECT"), Business::class.java).businessName)
        // The finished verification screen no longer reacts to the write
        assertNull(shadowOf(activity).nextStartedActivity)

        // Next sign-in of this number: the business is found, stored, and restore opens
        prefs.setString("BUSINESS_OBJECT", null)
        // The same number signs in a second time; since the business exists now, the app goes to
        // restore instead of the profile form.
        val again = startOtp("91", "9876543210").get()
        shadowOf(Looper.getMainLooper()).idle()
        // Using the latest code for the number, from the new screen's own send.
        assertEquals(RestoreDataActivity::class.java.name, verify(again, smsCode("+919876543210")).component!!.className)
        assertEquals("ravi@example.com", Gson().fromJson(prefs.getString("BUSINESS_OBJECT"), Business::class.java).emailAddress)
    }

    @Test
    fun signInOfAnotherNumber_clearsLocalDatabase() {
        // A different number is already stored, so signing in as 5550000002 counts as switching
        // accounts.
        prefs.setString("PHONE_NUMBER", "+915550000001")
        runBlocking { MainApplication.instance.database!!.partyDao().insert(Party().apply { partyName = "Old" }) }
        val otp = startOtp("91", "5550000002").get()
        shadowOf(Looper.getMainLooper()).idle()
        verify(otp, smsCode("+915550000002"))
        assertEquals("+915550000002", prefs.getString("PHONE_NUMBER"))
        // The switch empties the local party table, so the row inserted above is gone.
        assertTrue(runBlocking { MainApplication.instance.database!!.partyDao().getAll() }.isNullOrEmpty())
    }

    @Test
    fun businessProfile_filledFromStoredBusiness_checksEmail_andSaves() {
        val otp = startOtp("91", "7770001111").get()
        shadowOf(Looper.getMainLooper()).idle()
        verify(otp, smsCode("+917770001111"))
        val uid = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser!!.uid
        // The state list has to hold at least two entries, since the second one is used.
        val states = runBlocking { MainApplication.instance.database!!.stateDao().getAll() }
        prefs.setString("BUSINESS_OBJECT", Gson().toJson(Business().apply {
            bid = 7770001111; businessName = "Asha Mart"; mobileNumber = "7770001111"
            emailAddress = "asha@example.com"; businessState = states[1].stateCode
        }))

        // The screen fills itself asynchronously from BUSINESS_OBJECT, hence the wait on the name.
        val activity = Robolectric.buildActivity(BusinessProfileActivity::class.java).setup().get()
        val name = activity.findViewById<EditText>(R.id.txtStoreName)
        assertTrue(idleUntil { name.text.toString() == "Asha Mart" })
        assertEquals(states[1].stateName, activity.findViewById<AutoCompleteTextView>(R.id.txtState).text.toString())
        // The mobile number is shown but cannot be edited here.
        assertFalse(activity.findViewById<EditText>(R.id.txtMobileNumber).isEnabled)
        // Tapping the business-type field fills its dropdown adapter.
        activity.findViewById<AutoCompleteTextView>(R.id.txtBusinessType).performClick()
        assertTrue(activity.findViewById<AutoCompleteTextView>(R.id.txtBusinessType).adapter.count > 0)

        val email = activity.findViewById<EditText>(R.id.txtEmailAddress)
        // An address with nothing after the "@" is refused and the screen stays open.
        email.setText("asha@")
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals(activity.getString(R.string.error_invalid_email_address), email.error)
        assertFalse(activity.isFinishing)

        // A valid email together with a new name saves both: the screen finishes with a toast, and
        // the change is written under the uid and in BUSINESS_OBJECT.
        email.setText("asha@mart.in")
        name.setText("Asha Super Mart")
        activity.findViewById<Button>(R.id.btnSubmit).performClick()
        assertTrue(idleUntil { activity.isFinishing })
        assertEquals(activity.getString(R.string.business_profile_updated), ShadowToast.getTextOfLatestToast())
        assertEquals("Asha Super Mart", readBusiness(uid)!!.businessName)
        assertEquals("asha@mart.in", Gson().fromJson(prefs.getString("BUSINESS_OBJECT"), Business::class.java).emailAddress)
    }

    @Test
    fun backupToFirestore_thenRestoreOverLocalData() {
        // The stored number without its "+" becomes the `createdBy` value the Firestore queries
        // below filter on.
        prefs.setString("PHONE_NUMBER", "+918880002222")
        val database = MainApplication.instance.database!!
        val party = Party().apply { partyName = "Meena"; mobileNumber = "9000000001"; partyBalance = -250.0 }
        runBlocking {
            party.pid = database.partyDao().insert(party)
            database.productDao().insert(Product().apply { productName = "Tea"; quantity = 5.0 })
        }
        // Back up: upload everything (MainActivity's first start), then single saves and deletes
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).get()
        // The activity is built without `setup()`, so it is never created; only the uploads are
        // under test here.
        FirestoreUtil.uploadDataToFirebase(host)
        // Both transactions share reference 41; deleting by 41 later removes the SALE and leaves
        // the PAYMENT-IN, as the assertion on `typeCode` shows.
        val sale = Transaction().apply { partyId = party.pid!!; referenceId = 41; typeCode = "SALE"; transactionId = 1; transactionDate = "1700000000000" }
        val payment = Transaction().apply { partyId = party.pid!!; referenceId = 41; typeCode = "PAYMENT-IN"; transactionId = 2; transactionDate = "1700000000000" }
        FirestoreUtil.saveObjectToFirestore("Transaction", sale)
        FirestoreUtil.saveObjectToFirestore("Transaction", payment)
        shadowOf(Looper.getMainLooper()).idle()
        // The delete runs only after the looper is idle, so both saves have been sent first.
        FirestoreUtil.deleteObjectToFirestore("Transaction", 41L)
        shadowOf(Looper.getMainLooper()).idle()
        fun stored(collection: String) = FirebaseFirestore.getInstance().collection(collection)
            .whereEqualTo("createdBy", "918880002222").get().result.documents
        // One party and one product show the full upload did not store duplicates.
        assertTrue(idleUntil { stored("Party").size == 1 && stored("Product").size == 1 })
        assertEquals(listOf("PAYMENT-IN"), stored("Transaction").map { it.get("typeCode") })
        assertEquals(5.0, stored("Product")[0].get("quantity"))

        // Restore while the same rows are still in the local database
        setNetwork(true)
        // Restore runs with the same party and product still in the local database, so the check
        // below shows no duplicates appear.
        val restore = Robolectric.buildActivity(RestoreDataActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextStarted(restore).component!!.className)
        assertEquals(restore.getString(R.string.restore_data_msg), ShadowToast.getTextOfLatestToast())
        // The restored party keeps its -250 balance, and only transaction 2, the one still in the
        // cloud, ends up locally.
        val parties = runBlocking { database.partyDao().getAll() }!!
        assertEquals(listOf("Meena"), parties.map { it.partyName })
        assertEquals(-250.0, parties[0].partyBalance!!, 0.0)
        assertEquals(listOf("Tea"), runBlocking { database.productDao().getAll() }.map { it.productName })
        assertEquals(listOf(2L), runBlocking { database.transactionDao().getAll() }.map { it.transactionId })
    }

    @Test
    fun restoreWithoutNetwork_opensMainWithoutRestoredToast() {
        prefs.setString("PHONE_NUMBER", "+918880009999")
        // Offline, restore goes straight to the main screen with no restored-data toast.
        setNetwork(false)
        val restore = Robolectric.buildActivity(RestoreDataActivity::class.java).setup().get()
        val next = nextStarted(restore)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The main screen gets the stored number without its leading "+".
        assertEquals("918880009999", next.getStringExtra("MOBILE_NUMBER"))
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
