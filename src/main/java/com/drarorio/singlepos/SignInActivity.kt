/*
 * Collects a phone number and country, checks the number locally, saves the chosen country's
 * currency symbol in preferences and passes the country code and number to
 * OTPVerificationActivity. onCreate binds the views, gives the picker the number field's font,
 * then wires the Next button. Each click runs validate and navigates only when it returns true.
 * The other helpers build intents to OTP verification with a verification id and SMS code, to the
 * business profile or to the main screen; the last two clear the task.
 */
package com.drarorio.singlepos

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import com.hbb20.CountryCodePicker
import com.drarorio.singlepos.activities.BusinessProfileActivity
import com.drarorio.singlepos.util.AssetUtil
import java.util.regex.Pattern

class SignInActivity : BaseActivity() {

    private val TAG = "SignInActivity"

    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var txtMobileNumber: EditText
    private lateinit var btnNext: AppCompatButton

    override fun getLayoutResourceId() = R.layout.activity_sign_in

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        countryCodePicker = findViewById(R.id.countryCodePicker)
        txtMobileNumber = this.findViewById(R.id.txtMobileNumber)
        btnNext = this.findViewById(R.id.btnNext)

        // This runs after both views are bound, so the picker can take the number field's
        // typeface.
        countryCodePicker.setTypeFace(txtMobileNumber.typeface)

        registerEvents()
    }

    private fun registerEvents() {

        btnNext.setOnClickListener {
            if (validate())
                navigateToVerificationScreen()
        }
    }

    /**
     * Reports at most one error on the number field. Text that is empty after trimming gets
     * please_enter; otherwise a failed isValidMobile gets the invalid-number message. Returns true
     * only when neither case applies.
     */
    private fun validate(): Boolean {

        if (txtMobileNumber.text.trim().isEmpty()) {
            txtMobileNumber.error = getString(R.string.please_enter)
        } else if (!isValidMobile(txtMobileNumber.text.toString())) {
            txtMobileNumber.error = getString(R.string.error_invalid_mobile_number)
        } else {
            return true
        }

        return false
    }

    /**
     * Rejects text made only of ASCII letters and requires 7 to 13 characters inclusive, counting
     * the untrimmed text. For example, 5551234 has 7 characters and passes, while a 14-character
     * string fails.
     */
    private fun isValidMobile(phone: String): Boolean {
        return !Pattern.matches("[a-zA-Z]+", phone) && phone.length in 7..13
    }

    private fun navigateToVerificationScreen() {

        // The currency symbol is stored before the next screen starts. The picker's country name
        // code is lowercased before the lookup.
        MainApplication.instance.preferenceUtil.setString(
            "CURRENCY_SYMBOL",
            AssetUtil.getCurrencySymbol(countryCodePicker.selectedCountryNameCode.lowercase())
        )
        val intent = Intent(this, OTPVerificationActivity::class.java)
        intent.putExtra("COUNTRY_CODE", countryCodePicker.selectedCountryCode)
        // The number is trimmed here, so the next screen gets it without surrounding spaces, even
        // though isValidMobile measured the raw text.
        intent.putExtra("MOBILE_NUMBER", txtMobileNumber.text.toString().trim())
        startActivity(intent)
    }

    private fun navigateToVerificationScreen(verificationId: String, smsCode: String) {
        val intent = Intent(this, OTPVerificationActivity::class.java)
        intent.putExtra("COUNTRY_CODE", countryCodePicker.selectedCountryCode)
        intent.putExtra("MOBILE_NUMBER", txtMobileNumber.text.toString().trim())
        intent.putExtra("SMS_CODE", smsCode)
        intent.putExtra("VERIFICATION_ID", verificationId)
        startActivity(intent)
    }

    private fun navigateToBusinessProfileScreen(mobileNumber: String) {
        val intent = Intent(this, BusinessProfileActivity::class.java)
        intent.putExtra("MOBILE_NUMBER", mobileNumber)
        // CLEAR_TASK with NEW_TASK leaves the target as the only activity in the task, so back
        // cannot return to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    private fun navigateToMainScreen(mobileNumber: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("MOBILE_NUMBER", mobileNumber)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
}
