/*
 * Shows a form for a business name, mobile number and email. On submit it writes a Business record
 * to the Firebase Realtime Database under the signed-in user's uid, caches it as JSON in
 * preferences, marks the business as created and opens MainActivity. onCreate checks for a
 * Firebase user, builds the database reference, sets up the toolbar and binds the views through
 * init. When the start intent carries MOBILE_NUMBER, onCreate also prefills and locks that field.
 * The businessData field outlives each click, so a later submit updates the same object.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.SignInActivity
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.viewmodel.StoreProfileViewModel
import java.util.Calendar

class AddBusinessProfileActivity : BaseNavigationActivity() {

    private lateinit var txtStoreName: EditText
    private lateinit var txtMobileNumber: EditText
    private lateinit var txtEmailAddress: EditText
    private lateinit var btnSubmit: Button

    private lateinit var viewModel: StoreProfileViewModel
    private lateinit var firebaseAuth: FirebaseAuth
    private lateinit var databaseReference: DatabaseReference

    private var businessData: Business? = null

    override fun getLayoutResourceId() = R.layout.activity_add_business_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // saveBusinessData later depends on currentUser being non-null.
        firebaseAuth = FirebaseAuth.getInstance()
        if (firebaseAuth.currentUser == null) {
            finish()
            startActivity(Intent(applicationContext, SignInActivity::class.java))
        }

        // Root node for business records; saveBusinessData writes one child per user uid beneath
        // it.
        databaseReference = FirebaseDatabase.getInstance().getReference(Constants.FIREBASE_DB_NAME)

        var title = getString(R.string.business_profile)
        setToolbarTitle(title)
        setLeftIcon(R.drawable.ic_back)

        viewModel = ViewModelProvider(this)[StoreProfileViewModel::class.java]

        // init must run before the intent extra is read because it binds txtMobileNumber. Touching
        // the field earlier throws for an uninitialized lateinit.
        init()

        if (intent.hasExtra("MOBILE_NUMBER")) {
            // Get mobile number from start intent
            val mobileNumber = intent.getStringExtra("MOBILE_NUMBER")
            txtMobileNumber.setText(mobileNumber)
            // Make the mobile number field not editable
            txtMobileNumber.isEnabled = false
        }
        registerEvents()
    }

    private fun init() {
        txtStoreName = this.findViewById(R.id.txtStoreName)
        txtMobileNumber = this.findViewById(R.id.txtMobileNumber)
        txtEmailAddress = this.findViewById(R.id.txtEmailAddress)
        btnSubmit = this.findViewById(R.id.btnSubmit)

        // Allow only digits in the mobile number, at most 10 characters
        txtMobileNumber.filters = arrayOf(FilterUtil.digitsFilterText, InputFilter.LengthFilter(10))
    }

    private fun registerEvents() {

        btnSubmit.setOnClickListener {
            if (validate()) {
                // The block runs once the activity is at least CREATED. setValue's result is not
                // awaited, so the preferences and navigation follow as soon as the write is
                // issued.
                lifecycleScope.launchWhenCreated {
                    createBusinessData()
                        .let { saveBusinessData(it) }
                    // Serializes the businessData field that createBusinessData has just filled,
                    // so the cached JSON matches the object sent to the database.
                    MainApplication.instance.preferenceUtil.setString("BUSINESS_OBJECT", Gson().toJson(businessData))
                    MainApplication.instance.preferenceUtil.setBoolean("IS_BUSINESS_CREATED", true)

                    val intent = Intent(this@AddBusinessProfileActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all faulty fields show their
     * errors together. Email is not checked. For example, a 9-digit number fails the length check
     * and 10 digits pass.
     */
    private fun validate(): Boolean {

        var validated = true
        if (txtStoreName.text.isEmpty()) {
            txtStoreName.error = getString(R.string.error_empty_business_name)
            validated = false
        }
        if (txtMobileNumber.text.isEmpty()) {
            txtMobileNumber.error = getString(R.string.error_empty_mobile_number)
            validated = false
        } else if (txtMobileNumber.text.trim().length != 10) {
            txtMobileNumber.error = getString(R.string.error_invalid_mobile_number)
            validated = false
        }
        return validated
    }

    fun createBusinessData(): Business {
        // One timestamp serves both createdDateTime and updatedDateTime, so the two are equal
        // after the first call.
        val timestamp = Calendar.getInstance().timeInMillis

        (businessData ?: Business().also {
            businessData = it
            it.createdDateTime = timestamp
        }).let {
            // The id is the mobile number parsed as a Long, for example 9876543210. toLong throws
            // NumberFormatException on text that is not a plain integer.
            it.bid = txtMobileNumber.text.toString().toLong()
            it.businessName = txtStoreName.text.toString()
            it.mobileNumber = txtMobileNumber.text.toString()
            it.emailAddress = txtEmailAddress.text.toString()
            it.updatedDateTime = timestamp

            return it
        }
    }

    fun saveBusinessData(business: Business) {

        val currentUser = firebaseAuth.currentUser
        // setValue replaces the whole node at this uid, so each user holds one business record.
        // The !! throws if no user is signed in.
        val databaseRef = databaseReference.child(currentUser!!.uid)
        databaseRef.setValue(business)
    }
}
