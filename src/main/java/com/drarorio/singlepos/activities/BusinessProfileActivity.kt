/*
 * Lets a signed-in user create or edit their business profile through a form of text fields and
 * three dropdowns for state, business type and category. During setup, a coroutine loads the
 * lookup lists from StoreProfileViewModel and then copies any business cached as JSON in
 * preferences into the form. Dropdown picks are kept in the selected* fields, because the dropdown
 * text is never read back. On submit, validate gates createBusinessData, which fills the cached or
 * a new Business. saveBusinessData then writes it under the user's uid in Firebase Realtime
 * Database, and the JSON cache is refreshed.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.myqrit.utils.ValidationUtil
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.SignInActivity
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.BusinessCategory
import com.drarorio.singlepos.database.model.BusinessType
import com.drarorio.singlepos.database.model.State
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.util.KeyboardUtil
import com.drarorio.singlepos.viewmodel.StoreProfileViewModel
import java.util.Calendar

class BusinessProfileActivity : BaseNavigationActivity() {

    private lateinit var txtStoreName: EditText
    private lateinit var txtMobileNumber: EditText
    private lateinit var txtEmailAddress: EditText
    private lateinit var txtStoreDescription: EditText
    private lateinit var txtGSTNumber: EditText
    private lateinit var txtStoreAddress: EditText
    private lateinit var stateSelectionView: TextInputLayout
    private lateinit var categorySelectionView: TextInputLayout
    private lateinit var txtState: AutoCompleteTextView
    private lateinit var txtBusinessType: AutoCompleteTextView
    private lateinit var txtBusinessCategory: AutoCompleteTextView
    private lateinit var btnSubmit: Button
    private lateinit var viewModel: StoreProfileViewModel
    private lateinit var databaseReference: DatabaseReference
    /**
     * Holds the business parsed from the preference cache. It stays null when nothing is cached,
     * and that null is what selects the create path on submit.
     */
    private var businessData: Business? = null
    /**
     * Set either by a dropdown click or by updateUI matching a stored code. If the user never
     * picks a state, it stays null and a null businessState is saved.
     */
    private var selectedState: State? = null
    private var selectedBusinessType: BusinessType? = null
    private var selectedBusinessCategory: BusinessCategory? = null
    /**
     * Starts empty, so a dropdown opened before the loading coroutine finishes shows no items.
     */
    private var stateList: List<State> = ArrayList()
    private var businessTypeList: List<BusinessType> = ArrayList()
    private var businessCategoryList: List<BusinessCategory> = ArrayList()
    private lateinit var firebaseAuth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAuth = FirebaseAuth.getInstance()
        // finish() does not return from onCreate, so the rest of the setup below still runs after
        // SignInActivity is started.
        if (firebaseAuth.currentUser == null) {
            finish()
            startActivity(Intent(applicationContext, SignInActivity::class.java))
        }
        databaseReference = FirebaseDatabase.getInstance().getReference(Constants.FIREBASE_DB_NAME)

        val title = getString(R.string.business_profile)
        setToolbarTitle(title)
        setLeftIcon(R.drawable.ic_back)

        viewModel = ViewModelProvider(this)[StoreProfileViewModel::class.java]
        init()
        // A mobile number passed in the intent prefills the field and locks it, because
        // createBusinessData turns that number into the business id.
        if (intent.hasExtra("MOBILE_NUMBER")) {
            val mobileNumber = intent.getStringExtra("MOBILE_NUMBER")
            txtMobileNumber.setText(mobileNumber)
            txtMobileNumber.isEnabled = false
        }

        registerEvents()
    }

    private fun init() {
        txtStoreName = findViewById(R.id.txtStoreName)
        txtMobileNumber = findViewById(R.id.txtMobileNumber)
        txtEmailAddress = findViewById(R.id.txtEmailAddress)
        txtStoreDescription = findViewById(R.id.txtDescription)
        txtGSTNumber = findViewById(R.id.txtGSTNumber)
        txtStoreAddress = findViewById(R.id.txtAddress)
        stateSelectionView = findViewById(R.id.stateSelectionView)
        categorySelectionView = findViewById(R.id.businessTypeSelectionView)
        txtState = findViewById(R.id.txtState)
        txtBusinessType = findViewById(R.id.txtBusinessType)
        txtBusinessCategory = findViewById(R.id.txtBusinessCategory)
        btnSubmit = findViewById(R.id.btnSubmit)

        // The length limit of 10 matches the exact-length check in validate, and the text is later
        // parsed with toLong to give bid.
        txtMobileNumber.filters =
            arrayOf(FilterUtil.digitsFilterText, InputFilter.LengthFilter(10))

        // Load the lookup lists first, then fill the form from the stored business, if any
        lifecycleScope.launchWhenCreated {
            // The !! operators make a null list from the view model throw inside this coroutine,
            // so the cached business is never loaded.
            stateList = viewModel.getStateList()!!
            businessTypeList = viewModel.getBusinessTypes()!!
            businessCategoryList = viewModel.getBusinessCategories()!!

            val businessObject = MainApplication.instance.preferenceUtil.getString("BUSINESS_OBJECT")
            // If getString yields null, Gson returns null, businessData stays null and the form
            // opens empty for creation.
            businessData = Gson().fromJson(businessObject, Business::class.java)
            // This runs only after all three lists are assigned, because updateUI looks the stored
            // codes up in them.
            businessData?.let {
                updateUI(it)
            }
        }

    }

    private fun registerEvents() {
        btnSubmit.setOnClickListener {
            if (validate()) {
                // A null businessData means first creation: the JSON is cached, the flag is set
                // and MainActivity opens. Otherwise only the cached JSON is refreshed.
                if (businessData == null) {
                    // setValue in saveBusinessData is asynchronous and is not awaited, so the
                    // cache is written and the screen moves on without waiting for the database
                    // write to finish.
                    lifecycleScope.launchWhenCreated {
                        val business = createBusinessData()
                        saveBusinessData(business)
                        MainApplication.instance.preferenceUtil.setString("BUSINESS_OBJECT", Gson().toJson(business))
                        MainApplication.instance.preferenceUtil.setBoolean("IS_BUSINESS_CREATED", true)
                        // MainActivity is started before finish, so this screen leaves the back
                        // stack once the profile exists.
                        startActivity(Intent(this@BusinessProfileActivity, MainActivity::class.java))
                        finish()
                    }
                } else {
                    lifecycleScope.launchWhenCreated {
                        val business = createBusinessData()
                        saveBusinessData(business)
                        MainApplication.instance.preferenceUtil.setString("BUSINESS_OBJECT", Gson().toJson(business))
                        Toast.makeText(
                            this@BusinessProfileActivity,
                            getString(R.string.business_profile_updated),
                            Toast.LENGTH_SHORT
                        ).show()
                        // On the update path the screen closes back to whatever opened it, after a
                        // confirmation toast.
                        finish()
                    }
                }
            }
        }

        // The adapter is built on each click, so it uses whichever state list the coroutine has
        // loaded by that moment. ArrayAdapter shows each item's toString().
        txtState.setOnClickListener {
            val adapter: ArrayAdapter<State> =
                ArrayAdapter<State>(this, android.R.layout.simple_list_item_1, stateList)

            txtState.setAdapter(adapter)
            txtState.showDropDown()

            KeyboardUtil.hideKeyboard(it)

        }

        txtBusinessType.setOnClickListener {
            val adapter: ArrayAdapter<BusinessType> = ArrayAdapter<BusinessType>(
                this,
                android.R.layout.simple_list_item_1,
                businessTypeList
            )

            txtBusinessType.setAdapter(adapter)
            txtBusinessType.showDropDown()

            KeyboardUtil.hideKeyboard(it)
        }

        txtBusinessCategory.setOnClickListener {
            val adapter: ArrayAdapter<BusinessCategory> = ArrayAdapter<BusinessCategory>(
                this,
                android.R.layout.simple_list_item_1,
                businessCategoryList
            )

            txtBusinessCategory.setAdapter(adapter)
            txtBusinessCategory.showDropDown()

            KeyboardUtil.hideKeyboard(it)
        }

        // getItem returns the State object itself, not its displayed text, so the code needed for
        // saving is kept here.
        txtState.setOnItemClickListener { parent, _, position, _ ->
            selectedState = parent.adapter.getItem(position) as State
        }

        txtBusinessType.setOnItemClickListener { parent, _, position, _ ->
            selectedBusinessType = parent.adapter.getItem(position) as BusinessType
        }

        txtBusinessCategory.setOnItemClickListener { parent, _, position, _ ->
            selectedBusinessCategory = parent.adapter.getItem(position) as BusinessCategory
        }

    }

    /**
     * Every check runs without returning early, so all failing fields show their errors at once.
     * Only name, mobile and email are required; the other fields and the three dropdowns may be
     * left empty.
     */
    private fun validate(): Boolean {
        var result = true
        if (txtStoreName.text.isEmpty()) {
            txtStoreName.error = getString(R.string.error_empty_business_name)
            result = false
        }

        if (txtMobileNumber.text.isEmpty()) {
            txtMobileNumber.error = getString(R.string.error_empty_mobile_number)
            result = false
        } else if (txtMobileNumber.text.trim().length != 10) {
            txtMobileNumber.error = getString(R.string.error_invalid_mobile_number)
            result = false
        }

        if (txtEmailAddress.text.isEmpty()) {
            txtEmailAddress.error = getString(R.string.error_empty_email_address)
            result = false
        }
        // This also runs when the email is empty. If isValidEmail rejects empty text, its message
        // replaces the one set just above.
        if (!ValidationUtil.isValidEmail(txtEmailAddress.text.toString())) {
            txtEmailAddress.error = getString(R.string.error_invalid_email_address)
            result = false
        }

        return result
    }

    /**
     * Stored codes are matched against the loaded lists. A code with no match leaves that
     * selection null, setText(null) shows an empty field, and a later save writes null for it.
     */
    private fun updateUI(businessData: Business) {
        txtStoreName.setText(businessData.businessName)
        txtMobileNumber.setText(businessData.mobileNumber)
        txtEmailAddress.setText(businessData.emailAddress)
        txtStoreAddress.setText(businessData.businessAddress)
        txtStoreDescription.setText(businessData.businessDescription)
        txtGSTNumber.setText(businessData.gstNumber)

        selectedState = stateList.firstOrNull { it.stateCode == businessData.businessState }
        selectedBusinessType = businessTypeList.firstOrNull { it.typeCode == businessData.businessType }
        selectedBusinessCategory =
            businessCategoryList.firstOrNull { it.typeCode == businessData.businessCategory }

        txtState.setText(selectedState?.stateName)
        txtBusinessType.setText(selectedBusinessType?.typeName)
        txtBusinessCategory.setText(selectedBusinessCategory?.typeName)

        // The mobile number is locked here as well, since bid comes from it and editing it would
        // change the id.
        txtMobileNumber.isEnabled = false
    }

    /**
     * createdDateTime is set only when a new Business is built; updatedDateTime is set on every
     * save. A first save at time t gives both fields t. A later edit at time t2 keeps the created
     * value t from the cached JSON and sets updated to t2.
     */
    private fun createBusinessData(): Business {
        val dateTime = Calendar.getInstance().timeInMillis
        if (businessData == null) {
            businessData = Business().apply {
                createdDateTime = dateTime
            }
        }
        businessData?.apply {
            // For example, "9876543210" becomes 9876543210L. toLong throws NumberFormatException
            // on text it cannot parse, and validate checks only the length.
            this.bid = txtMobileNumber.text.toString().toLong()
            this.businessName = txtStoreName.text.toString()
            this.mobileNumber = txtMobileNumber.text.toString()
            this.emailAddress = txtEmailAddress.text.toString()
            this.businessDescription = txtStoreDescription.text.toString()
            this.gstNumber = txtGSTNumber.text.toString()
            this.businessAddress = txtStoreAddress.text.toString()
            this.businessState = selectedState?.stateCode
            this.businessType = selectedBusinessType?.typeCode
            this.businessCategory = selectedBusinessCategory?.typeCode
            this.updatedDateTime = dateTime
        }

        // The !! cannot fail here because businessData was assigned above whenever it was null.
        return businessData!!
    }

    private fun saveBusinessData(business: Business) {
        val currentUser = firebaseAuth.currentUser
        // setValue replaces everything stored at this uid's child node with the serialized
        // business.
        databaseReference.child(currentUser!!.uid).setValue(business)
    }

    /**
     * Supplies the form layout whose view ids init looks up with findViewById.
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_business_profile
    }

}
