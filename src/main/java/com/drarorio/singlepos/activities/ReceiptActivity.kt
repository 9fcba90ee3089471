/*
 * Shows a receipt screen: the store header comes from a business object kept as JSON in
 * preferences, and when the intent asks for a RECEIPT the receipt and its party are read from the
 * database by REFERENCE_ID and shown. Pressing print hands the loaded business, party and receipt
 * fields to PrintManagerUtil, along with a launcher for printer settings. When printing completes,
 * the activity closes with RESULT_OK. Views are bound in init before any UI update. The print path
 * relies on the receipt and party lookups having finished.
 */
package com.drarorio.singlepos.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.constants.DisplayFormats
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Receipt
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.util.PrintManagerUtil

class ReceiptActivity : BaseNavigationActivity() {

    /**
     * Stays null unless the intent asks for a RECEIPT and a row matches referenceId; printReceipt
     * does nothing while it is null.
     */
    private var receipt: Receipt? = null

    private var party: Party? = null

    private lateinit var printerSettingsLauncher: ActivityResultLauncher<Intent>
    private lateinit var txtStoreName: TextView
    private lateinit var txtStoreAddress: TextView
    private lateinit var txtStoreContactNumber: TextView
    private lateinit var txtGSTNumber: TextView
    private lateinit var txtInvoiceNumber: TextView
    private lateinit var txtInvoiceDate: TextView
    private lateinit var txtCustomerName: TextView
    private lateinit var txtCustomerMobile: TextView
    private lateinit var txtTotalAmount: TextView
    private lateinit var btnPrintReceipt: Button

    private var businessData: Business? = null
    /**
     * Defaults used when the intent carries no RECEIPT_TYPE: INVOICE type and reference 0, which
     * skips the database load below.
     */
    private var receiptType = Constants.ReceiptType.INVOICE
    private var referenceId = 0L
    private var currencySymbol: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLeftIcon(R.drawable.ic_back)
        setToolbarTitle(getString(R.string.receipt))
        if(intent.hasExtra("RECEIPT_TYPE")){
            val receiptTypeExtra = intent.getStringExtra("RECEIPT_TYPE")
            println("SOP Receipt Type :===> $receiptTypeExtra")
            // The extra must be the exact name of a ReceiptType constant; valueOf throws for any
            // other text, and a null value fails the !! assertion.
            receiptType = receiptTypeExtra?.let { Constants.ReceiptType.valueOf(it) }!!
            referenceId = intent.getLongExtra("REFERENCE_ID", 0L)
        }
        // init must run first, because updateStoreUI and the receipt lookup write to lateinit
        // views that init binds.
        init()
        updateStoreUI()
        // Only receipts are loaded from the database here
        lifecycleScope.launchWhenCreated {
            if (receiptType == Constants.ReceiptType.RECEIPT) {
                receipt =
                    MainApplication.instance.database?.receiptDao()?.findById(referenceId)
                receipt?.also { updateReceiptUI(it) }

                // The party is looked up by the loaded receipt's partyId, so it stays null when no
                // receipt was found.
                party = receipt?.let {
                    MainApplication.instance.database?.partyDao()
                        ?.findByPartyId(it.partyId)
                }
                party?.also { updatePartyUI(it) }
            }
        }
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_receipt

    override fun onBackPressed() {
        // Back always reports RESULT_OK to the caller, the same result a finished print gives.
        setResult(RESULT_OK)
        finish()
    }

    private fun init() {
        // Falls back to an empty symbol, which leaves only a leading space before the amount.
        currencySymbol = MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL") ?: ""

        txtStoreName = findViewById(R.id.txtStoreName)
        txtStoreAddress = findViewById(R.id.txtStoreAddress)
        txtStoreContactNumber = findViewById(R.id.txtStoreContactNumber)
        txtGSTNumber = findViewById(R.id.txtGSTNumber)
        txtInvoiceNumber = findViewById(R.id.txtInvoiceNumber)
        txtInvoiceDate = findViewById(R.id.txtInvoiceDate)
        txtCustomerName = findViewById(R.id.txtCustomerName)
        txtCustomerMobile = findViewById(R.id.txtCustomerMobile)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        btnPrintReceipt = findViewById(R.id.btnPrintReceipt)

        // Registration happens from onCreate because activity result launchers must be registered
        // before the activity is started.
        registerLaunchers()
        registerEvents()
    }

    private fun registerLaunchers(){
        printerSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if(result.resultCode == RESULT_OK) {
                result.data
            }
        }
    }

    private fun registerEvents() {
        btnPrintReceipt.setOnClickListener {
            printReceipt()
        }
    }

    private fun updateStoreUI() {
        lifecycleScope.launchWhenCreated {
            val businessString = MainApplication.instance.preferenceUtil.getString("BUSINESS_OBJECT")
            // Gson returns null for a null string, so businessData may be null. Every read below
            // uses safe calls, and the null-or-empty checks then hide the address and GST lines.
            businessData = Gson().fromJson(businessString, Business::class.java)
            txtStoreName.text = businessData?.businessName
            if (businessData?.businessAddress.isNullOrEmpty())
                txtStoreAddress.visibility = View.GONE
            else {
                txtStoreAddress.visibility = View.VISIBLE
                txtStoreAddress.text = businessData?.businessAddress
            }
            txtStoreContactNumber.text = businessData?.mobileNumber
            if (businessData?.gstNumber.isNullOrEmpty())
                txtGSTNumber.visibility = View.GONE
            else {
                txtGSTNumber.visibility = View.VISIBLE
                // The GST line reads the localized label, a spaced dash, then the number.
                txtGSTNumber.text = getString(R.string.gst) + " - " + businessData?.gstNumber
            }
        }
    }

    private fun updatePartyUI(party: Party) {
        txtCustomerName.text = party.partyName
        txtCustomerMobile.text = party.mobileNumber
    }

    private fun updateReceiptUI(receipt: Receipt) {
        txtInvoiceNumber.text =  receipt.receiptId.toString()
        // A null date leaves the date label empty.
        txtInvoiceDate.text =  receipt.receiptDate?.let {
            FormatUtil.formatDate(
                it.toLong(),
                DisplayFormats.DATE_FORMAT_DD_MM_YYYY_hh_MM_ss
            )
        }
        txtTotalAmount.text = "$currencySymbol ${FormatUtil.formatToTwoDecimal(receipt.receiptAmount)}"
    }

    private fun printReceipt() {
        try {
            val receiptId = receipt?.receiptId
            val receiptDate = receipt?.receiptDate?.let {
                FormatUtil.formatDate(
                    it.toLong(),
                    DisplayFormats.DATE_FORMAT_DD_MM_YYYY_hh_MM_ss
                )
            }
            val receiptAmount = receipt?.receiptAmount
            // The loaded amount is the gate for printing. Business and party are asserted
            // non-null; if either is missing, the resulting exception lands in the catch below, so
            // nothing prints and the screen stays open.
            if (receiptAmount != null) {
                PrintManagerUtil.printReceipt(
                    this,
                    businessData!!,
                    party!!,
                    receiptId.toString(),
                    receiptDate.toString(),
                    receiptAmount,
                    object : PrintManagerUtil.IPrintCompletedListener {
                        override fun onPrintCompleted() {
                            Toast.makeText(this@ReceiptActivity, getString(R.string.success_receipt_printed), Toast.LENGTH_SHORT).show()
                            // Closing with RESULT_OK after a completed print matches the
                            // back-button result.
                            setResult(RESULT_OK)
                            finish()
                        }
                    },
                    printerSettingsLauncher
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
