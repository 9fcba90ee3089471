/*
 * An Android screen for adding, editing and deleting a customer record (Party), kept in the app's
 * local database and mirrored to Firestore. onCreate calls init, which binds the views, restricts
 * the mobile field and registers listeners. It then loads the states in a coroutine and, when the
 * launching intent carries "PARTY_DATA", fills the form for editing. Saving runs validate, then
 * getCustomer copies the form into the shared party field, which is updated or inserted, pushed to
 * Firestore and sent back as the activity result. Deleting is refused while invoices reference the
 * party; otherwise it asks for confirmation and removes the record locally and remotely.
 */
package com.drarorio.singlepos.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.myqrit.utils.ValidationUtil
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.State
import com.drarorio.singlepos.util.AlertUtil
import com.drarorio.singlepos.util.FilterUtil
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.util.KeyboardUtil
import kotlinx.coroutines.launch

class AddCustomerActivity : BaseNavigationActivity() {
    /**
     * Null for a new customer; set from the intent when editing, so getCustomer edits that same
     * object and the update targets its existing row.
     */
    private var party: Party? = null

    private var stateList: List<State> = ArrayList()
    /**
     * Set either by a dropdown pick or by updateUI matching the party's stateCode; its stateCode
     * is what getCustomer stores on save.
     */
    private var selectedState: State? = null

    private lateinit var txtCustomerName: EditText
    private lateinit var txtMobileNumber: EditText
    private lateinit var txtEmailAddress: EditText
    private lateinit var txtGSTNumber: EditText
    private lateinit var txtBillingAddress: EditText
    private lateinit var stateSelectionView: TextInputLayout
    private lateinit var txtState: AutoCompleteTextView

    private lateinit var btnDelete: Button
    private lateinit var btnSave: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(getString(R.string.add_customer))
        setLeftIcon(R.drawable.ic_back)

        init()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_add_customer
    }

    private fun init() {
        txtCustomerName = findViewById(R.id.txtCustomerName)
        txtMobileNumber = findViewById(R.id.txtMobileNumber)
        txtEmailAddress = findViewById(R.id.txtEmailAddress)
        txtGSTNumber = findViewById(R.id.txtGSTNumber)
        txtBillingAddress = findViewById(R.id.txtAddress)
        stateSelectionView = findViewById(R.id.stateSelectionView)
        txtState = findViewById(R.id.txtState)
        btnDelete = findViewById(R.id.btnDelete)
        btnSave = findViewById(R.id.btnSave)

        // The filter only caps length at 10 digits, so validate still rejects shorter numbers.
        txtMobileNumber.filters = arrayOf(FilterUtil.digitsFilterText, InputFilter.LengthFilter(10))

        registerEvents()

        // States load before the prefill in the same coroutine, so updateUI can match the saved
        // state code; the !! throws if the database or DAO is null.
        lifecycleScope.launchWhenCreated {
            stateList = MainApplication.instance.database?.stateDao()?.getAll()!!

            if (intent.hasExtra("PARTY_DATA")) {
                party = intent.getSerializableExtra("PARTY_DATA") as Party?
                party?.let { updateUI(it) }

                // The delete button is shown only when editing an existing party.
                btnDelete.visibility = View.VISIBLE
            } else
                btnDelete.visibility = View.GONE
        }
    }

    private fun registerEvents() {
        btnSave.setOnClickListener {
            if (validate()) {
                // When editing, this overwrites the loaded party's fields in place and keeps its
                // pid.
                party = getCustomer()

                lifecycleScope.launchWhenCreated {
                    // Insert as a new party when no existing row was updated
                    if (MainApplication.instance.database?.partyDao()?.update(party!!) != 0)
                        Toast.makeText(this@AddCustomerActivity, this@AddCustomerActivity.getString(R.string.success_customer_updated), Toast.LENGTH_SHORT).show()
                    else {
                        // The value returned by insert is stored as pid, so the Firestore copy and
                        // the returned party carry the new id.
                        val partyId = MainApplication.instance.database?.partyDao()?.insert(party!!)
                        partyId?.let { party?.pid = it }
                        Toast.makeText(this@AddCustomerActivity, this@AddCustomerActivity.getString(R.string.success_customer_added), Toast.LENGTH_SHORT).show()
                    }

                    // Runs after either branch, so both updates and inserts are mirrored to the
                    // "Party" collection.
                    FirestoreUtil.saveObjectToFirestore("Party", party)

                    val returnIntent = Intent()
                    // The saved party is returned under the same key used to open this screen.
                    returnIntent.putExtra("PARTY_DATA", party)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            }
        }

        btnDelete.setOnClickListener {
            lifecycleScope.launch {
                // A party that already has invoices cannot be deleted
                val invoices = MainApplication.instance.database?.invoiceHeaderDao()?.findByPartyId(party?.pid!!)
                if (invoices.isNullOrEmpty())
                    // The deletion runs only from the confirm action; passing null leaves cancel
                    // with no extra handling.
                    AlertUtil.showConfirmationDialog(this@AddCustomerActivity, getString(R.string.delete_party), getString(R.string.yes), getString(R.string.cancel), {
                        lifecycleScope.launch {
                            MainApplication.instance.database?.partyDao()?.delete(party!!)
                            FirestoreUtil.deleteObjectToFirestore("Party", party)

                            val returnIntent = Intent()
                            // The flag and id let the caller tell a deletion apart from a saved
                            // result.
                            returnIntent.putExtra("PARTY_DELETED", true)
                            returnIntent.putExtra("PARTY_ID", party?.pid)
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    }, null)
                else
                    AlertUtil.showDialog(this@AddCustomerActivity, getString(R.string.can_not_delete_party))
            }
        }

        txtState.setOnClickListener {
            // The adapter is rebuilt from the current stateList on each tap, so states loaded
            // after the first tap still appear; item text comes from State's toString.
            val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, stateList)
            txtState.setAdapter(adapter)

            txtState.showDropDown()

            KeyboardUtil.hideKeyboard(it)
        }
        // The chosen State object itself is kept, not its display text.
        txtState.setOnItemClickListener { adapterView, _, position, _ ->
            selectedState = adapterView.adapter.getItem(position) as State
        }
    }

    /**
     * Every check runs without stopping at the first failure, so each invalid field shows its own
     * error; any failure makes the result false.
     */
    private fun validate(): Boolean {
        var isValid = true

        if (txtCustomerName.text.isEmpty()) {
            txtCustomerName.error = getString(R.string.error_empty_customer_name)
            isValid = false
        }

        val name = txtCustomerName.text.toString().trim()
        if (name.isNotEmpty()) {
            // The trimmed name must start with a letter, e.g. "1abc" is rejected and "Ann" is
            // accepted.
            val firstCharacter = name[0]
            if (Character.isSpaceChar(firstCharacter) || !Character.isLetter(firstCharacter)) {
                txtCustomerName.error = getString(R.string.error_invalid_customer_name)
                isValid = false
            }
        }

        if (txtMobileNumber.text.isEmpty()) {
            txtMobileNumber.error = getString(R.string.error_empty_mobile_number)
            isValid = false
        } else if (txtMobileNumber.text.toString().trim().length != 10) {
            txtMobileNumber.error = getString(R.string.error_invalid_mobile_number)
            isValid = false
        }

        // Email is optional and is checked only when something was entered.
        if (txtEmailAddress.text.isNotEmpty()) {
            if (!ValidationUtil.isValidEmail(txtEmailAddress.text.toString())) {
                txtEmailAddress.error = getString(R.string.error_invalid_email_address)
                isValid = false
            }
        }

        return isValid
    }

    /**
     * A new Party is created only when no customer was loaded; every text field is trimmed before
     * it is stored.
     */
    private fun getCustomer(): Party {
        if (party == null)
            party = Party()

        party!!.partyName = txtCustomerName.text.toString().trim()
        party!!.mobileNumber = txtMobileNumber.text.toString().trim()
        party!!.emailAddress = txtEmailAddress.text.toString().trim()
        party!!.gstNumber = txtGSTNumber.text.toString().trim()
        party!!.partyAddress = txtBillingAddress.text.toString().trim()

        // If no state was picked, partyState is stored as null.
        party!!.partyState = selectedState?.stateCode

        return party!!
    }

    private fun updateUI(party: Party) {
        setToolbarTitle(getString(R.string.edit_customer))

        txtCustomerName.setText(party.partyName)
        txtMobileNumber.setText(party.mobileNumber)
        txtEmailAddress.setText(party.emailAddress)
        txtGSTNumber.setText(party.gstNumber)
        txtBillingAddress.setText(party.partyAddress)
        // If no state matches the saved code, selectedState becomes null and the state field is
        // cleared.
        selectedState = stateList.firstOrNull { it.stateCode == party.partyState }
        txtState.setText(selectedState?.stateName)
    }
}
