/*
 * Drives the app's start-up screens under Robolectric: the splash with no signed-in user, the
 * sign-in form's input checks, and its hand-off to OTP verification. Each test builds an activity,
 * lets the main looper run, and reads the next activity its shadow recorded as started. An @After
 * hook closes and drops the database singleton so the next test opens and seeds its own.
 */
package com.drarorio.singlepos

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    /**
     * Returns the sign-in activity with the intent it started, or null when validation stopped the
     * tap; idling the main looper after the click runs any work the click posted before the
     * started intent is read.
     */
    private fun signIn(number: String): Pair<SignInActivity, Intent?> {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.txtMobileNumber).setText(number)
        activity.findViewById<AppCompatButton>(R.id.btnNext).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to shadowOf(activity).nextStartedActivity
    }

    @After
    fun dropDatabase() = resetDatabase()

    @Test
    fun startWithoutSignedInUserLandsOnSignIn() {
        FirebaseAuth.getInstance().signOut()
        // a build that is not debuggable attests with Play Integrity, not with debug tokens
        assertTrue(FirebaseAppCheck.getInstance().providerFactory is PlayIntegrityAppCheckProviderFactory)
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val splash = controller.get()
        shadowOf(Looper.getMainLooper()).idle()
        // The splash picked sign-in because the signOut above left no current user.
        assertEquals(SignInActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        // once the splash is gone, a later sign-out starts nothing from it
        controller.pause().stop().destroy()
        FirebaseAuth.getInstance().signOut()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun signInRefusesBlankAndLetters() {
        val (blank, blankNext) = signIn("   ")
        // Whitespace-only input counts as empty: it gets the please_enter error, not the
        // invalid-number one, and nothing starts.
        assertEquals(blank.getString(R.string.please_enter), blank.findViewById<EditText>(R.id.txtMobileNumber).error)
        assertNull(blankNext)

        // Ten letters have the length of a mobile number, yet they fail with the invalid-number
        // error and start no activity.
        val (letters, lettersNext) = signIn("abcdefghij")
        assertEquals(
            letters.getString(R.string.error_invalid_mobile_number),
            letters.findViewById<EditText>(R.id.txtMobileNumber).error
        )
        assertNull(lettersNext)
    }

    @Test
    fun signInWithIndianNumberOpensVerification() {
        val (_, next) = signIn("9876543210")
        assertEquals(OTPVerificationActivity::class.java.name, next?.component?.className)
        // A ten-digit number typed without a country code is sent with code 91 and the number
        // unchanged, and the sign-in also stores the rupee sign as the currency symbol preference.
        assertEquals("91", next?.getStringExtra("COUNTRY_CODE"))
        assertEquals("9876543210", next?.getStringExtra("MOBILE_NUMBER"))
        val app = RuntimeEnvironment.getApplication() as MainApplication
        assertEquals("₹", app.preferenceUtil.getString("CURRENCY_SYMBOL"))
    }
}
