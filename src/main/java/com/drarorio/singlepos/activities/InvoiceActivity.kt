/*
 * Shows one saved invoice, found by the order id passed in the launching Intent, and lets the user
 * print it or share it as a text message through WhatsApp. onCreate binds the views in init, then
 * two coroutines fill the screen: one parses the business from a stored JSON preference, the other
 * loads the invoice header, its items and the customer party from the database. The loaded values
 * are kept in nullable fields that the print and share click handlers read later, so both actions
 * depend on those loads having finished. The share path builds its message in getWhatsappInvoice
 * and opens it through a view Intent.
 */
package com.drarorio.singlepos.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.InvoiceItemAdapter
import com.drarorio.singlepos.constants.DisplayFormats
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Receipt
import com.drarorio.singlepos.util.BasePrintManager
import com.drarorio.singlepos.util.FormatUtil
import com.drarorio.singlepos.util.PrintManagerUtil
import com.drarorio.singlepos.util.PrintUtil

class InvoiceActivity : BaseNavigationActivity() {

    /**
     * Read once in init from preferences and empty when the preference is missing, in which case
     * every amount starts with a lone space.
     */
    private var currencySymbol : String = ""
    /**
     * Order id from the REFERENCE_ID extra; it stays 0 when the extra is absent, and all three
     * database lookups in onCreate use it.
     */
    private var referenceId : Long = 0

    private lateinit var txtStoreName : TextView
    private lateinit var txtStoreAddress : TextView
    private lateinit var txtStoreContactNumber : TextView
    private lateinit var txtGSTNumber : TextView
    private lateinit var txtInvoiceNumber : TextView
    private lateinit var txtInvoiceDate : TextView
    private lateinit var txtCustomerName : TextView
    private lateinit var txtCustomerMobile : TextView
    private lateinit var txtTotalAmount : TextView
    private lateinit var rvItemList : RecyclerView
    private lateinit var btnPrintInvoice : Button
    private lateinit var btnWhatsapp : Button

    private lateinit var dueAmountView : View
    private lateinit var receivedAmountView : View

    /**
     * Registered during init, before the activity is started, as registerForActivityResult
     * requires, and handed to the print helper.
     */
    private lateinit var printerSettingsLauncher: ActivityResultLauncher<Intent>


    /**
     * These stay null until the coroutines in updateStoreUI and onCreate assign them; the click
     * handlers check them or assert them with !!.
     */
    private var businessData : Business? = null
    private var party : Party? = null
    private var invoiceHeader : InvoiceHeader? = null
    private var invoiceItems : List<InvoiceItem>? = null
    private var receipt : Receipt? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLeftIcon(R.drawable.ic_back)
        setToolbarTitle(getString(R.string.invoice))

        if (this.intent.hasExtra("REFERENCE_ID")) {
            referenceId = intent.getLongExtra("REFERENCE_ID", 0)
        }

        // init has to run first because it sets currencySymbol and the view fields that
        // updateStoreUI and updateInvoiceUI write to.
        init()

        updateStoreUI()


        // The header is loaded first because the party lookup needs its partyId; with no header,
        // the party stays null and the customer fields keep their layout text. Each result is
        // drawn as soon as it is found, before the next query runs.
        lifecycleScope.launchWhenCreated {
            invoiceHeader = MainApplication.instance.database?.invoiceHeaderDao()?.findByOrderId(referenceId)
            invoiceHeader?.let { updateInvoiceUI(it) }

            invoiceItems = MainApplication.instance.database?.invoiceItemDao()?.findByOrderId(referenceId)
            invoiceItems?.let { updateItemListUI(it) }

            party = invoiceHeader?.let { MainApplication.instance.database?.partyDao()?.findByPartyId(it.partyId) }
            party?.let { updatePartyUI(it) }
        }
    }


    private fun init() {
        currencySymbol =
            MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL") ?: ""

        txtStoreName = findViewById(R.id.txtStoreName)
        txtStoreAddress = findViewById(R.id.txtStoreAddress)
        txtStoreContactNumber = findViewById(R.id.txtStoreContactNumber)
        txtGSTNumber = findViewById(R.id.txtGSTNumber)
        txtInvoiceNumber = findViewById(R.id.txtInvoiceNumber)
        txtInvoiceDate = findViewById(R.id.txtInvoiceDate)
        txtCustomerName = findViewById(R.id.txtCustomerName)
        txtCustomerMobile = findViewById(R.id.txtCustomerMobile)
        txtTotalAmount = findViewById(R.id.txtTotalAmount)
        rvItemList = findViewById(R.id.rvItemList)
        btnPrintInvoice = findViewById(R.id.btnPrintInvoice)
        btnWhatsapp = findViewById(R.id.btnWhatsapp)
        dueAmountView = findViewById(R.id.dueAmountView)
        receivedAmountView = findViewById(R.id.receivedAmountView)

        // Hidden by default. updateInvoiceUI fills in their text and shows each one that is not
        // zero.
        dueAmountView.visibility = View.GONE
        receivedAmountView.visibility = View.GONE

        // The share button is shown only when the WhatsApp package is found on the device.
        if(isAppInstalled("com.whatsapp")) {
            btnWhatsapp.visibility = View.VISIBLE
        } else {
            btnWhatsapp.visibility = View.GONE
        }

        registerLaunchers()
        registerEvents()

    }

    private fun registerLaunchers() {
        printerSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
            if (result.resultCode == RESULT_OK) {
                val data: Intent? = result.data

            }
        }
    }

    private fun registerEvents() {
        // Any field that is still null hits a !! and throws, and the catch only logs it, so a tap
        // before loading finishes prints nothing. The date is the header's invoiceDate read as
        // milliseconds and formatted with the same pattern as on screen.
        btnPrintInvoice.setOnClickListener {
            try{
                PrintManagerUtil.printBill(this,
                    businessData!!,
                    party!!,
                    invoiceItems!!,
                    invoiceHeader?.invoiceId.toString(),
                    invoiceHeader?.invoiceDate?.toLong()?.let { dateMillis ->
                        FormatUtil.formatDate(
                            dateMillis,
                            DisplayFormats.DATE_FORMAT_DD_MM_YYYY_hh_MM_ss
                        )
                    }.toString(),
                    invoiceHeader!!.netTotal,
                    invoiceHeader!!.remainingAmount,
                    invoiceHeader!!.orderDiscount,
                    object : PrintManagerUtil.IPrintCompletedListener{
                        // After a successful print the screen shows a toast and closes itself.
                        override fun onPrintCompleted() {
                            Toast.makeText(this@InvoiceActivity, getString(R.string.success_invoice_printed),
                                Toast.LENGTH_SHORT).show()
                            finish()
                        }

                    }, printerSettingsLauncher)
            }catch (e : Exception){
                e.printStackTrace()
            }
        }

        // A tap before the business, party, items and header have loaded, or for an invoice
        // missing one of them, does nothing.
        btnWhatsapp.setOnClickListener {
            if (businessData == null || party == null || invoiceItems == null || invoiceHeader == null) return@setOnClickListener
            val countryCode = MainApplication.instance.preferenceUtil.getString("COUNTRY_CODE")
            val message = getWhatsappInvoice(businessData!!, party!!, invoiceItems!!,
                invoiceHeader?.invoiceId.toString(), invoiceHeader?.invoiceDate?.toLong()?.let { dateMillis ->
                    FormatUtil.formatDate(
                        dateMillis,
                        DisplayFormats.DATE_FORMAT_DD_MM_YYYY_hh_MM_ss
                    )
                }.toString(), invoiceHeader!!.netTotal,
                invoiceHeader!!.remainingAmount,
                invoiceHeader!!.orderDiscount)
            // The number is "+" followed by the stored country code and the party's mobile, so
            // country code 1 and mobile 5550100 give +15550100. With no mobile number, nothing
            // opens.
            party?.mobileNumber?.let { mobileNumber ->
                openWhatsAppUsingUri(this, "+"+countryCode+mobileNumber, message)
            }
        }
    }

    private fun updateStoreUI(){
        lifecycleScope.launchWhenCreated {
            val jsonStore = MainApplication.instance.preferenceUtil.getString("BUSINESS_OBJECT")
            // Gson returns null for a null string, so with no stored business every store field
            // below is blanked or hidden.
            businessData = Gson().fromJson(jsonStore, Business::class.java)

            txtStoreName.text = businessData?.businessName

            // The address and GST lines are hidden when empty, so the store header has no blank
            // rows.
            if(businessData?.businessAddress.isNullOrEmpty()){
                txtStoreAddress.visibility = View.GONE
            }else{
                txtStoreAddress.visibility = View.VISIBLE
                txtStoreAddress.text = businessData?.businessAddress
            }

            txtStoreContactNumber.text = businessData?.mobileNumber

            if(businessData?.gstNumber.isNullOrEmpty()){
                txtGSTNumber.visibility = View.GONE
            }else{
                txtGSTNumber.visibility = View.VISIBLE
                txtGSTNumber.text = getString(R.string.gst) + " - " + businessData?.gstNumber
            }
        }
    }

    private fun updatePartyUI(party : Party) {
        txtCustomerName.text = party.partyName
        txtCustomerMobile.text = party.mobileNumber
    }

    private fun updateInvoiceUI(invoiceHeader : InvoiceHeader) {
        // The screen shows orderId as the invoice number, while the print and share paths pass the
        // header's invoiceId.
        txtInvoiceNumber.text = invoiceHeader.orderId.toString()
        txtInvoiceDate.text = invoiceHeader.invoiceDate.toLong()
            .let { FormatUtil.formatDate(it, DisplayFormats.DATE_FORMAT_DD_MM_YYYY_hh_MM_ss) }

        txtTotalAmount.text = currencySymbol+" "+ FormatUtil.formatToTwoDecimal(invoiceHeader.netTotal)

        // Both rows reuse the same child ids, so each lookup is scoped to its own container to
        // reach lblAmount and txtAmount.
        val lblDue = dueAmountView.findViewById<TextView>(R.id.lblAmount)
        val txtDue = dueAmountView.findViewById<TextView>(R.id.txtAmount)

        val lblReceived = receivedAmountView.findViewById<TextView>(R.id.lblAmount)
        val txtReceived = receivedAmountView.findViewById<TextView>(R.id.txtAmount)

        // Show the remaining amount as a positive value
        var remainingAmount = invoiceHeader.remainingAmount
        if(remainingAmount < 0.0){
            remainingAmount *= -1
        }

        lblDue.text = getString(R.string.due_amount)
        lblReceived.text = getString(R.string.received_amount)

        txtDue.text = currencySymbol+" "+ FormatUtil.formatToTwoDecimal(remainingAmount)
        txtReceived.text = currencySymbol+" "+ FormatUtil.formatToTwoDecimal(invoiceHeader.receivedAmount)
        // A due row appears only for a nonzero remaining amount and a received row only for a
        // nonzero received amount. For example, a remaining amount of -150.0 becomes 150.0 above
        // and is shown, while 0.0 hides the row.
        dueAmountView.visibility = if (remainingAmount != 0.0) View.VISIBLE else View.GONE
        receivedAmountView.visibility = if (invoiceHeader.receivedAmount != 0.0) View.VISIBLE else View.GONE
    }

    private fun updateItemListUI(invoiceItems: List<InvoiceItem>) {
        // A new LinearLayoutManager and adapter are created on each call, replacing any set
        // earlier.
        rvItemList.layoutManager = LinearLayoutManager(this)
        val itemAdapter = InvoiceItemAdapter(invoiceItems)
        rvItemList.adapter = itemAdapter
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_invoice
    }

    private fun openWhatsAppUsingUri(context: Context, numberWithCountryCode: String, message: String) {
        // Only the message is percent-encoded, so the newlines and spaces in the invoice text
        // survive inside the query string; the phone goes in exactly as the caller built it.
        val uri = Uri.parse("https://api.whatsapp.com/send?phone=$numberWithCountryCode&text=" + Uri.encode(message))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        context.startActivity(intent)
    }

    /**
     * Returns two labeled lines, each ending in a newline, which getWhatsappInvoice places under
     * the customer heading.
     */
    private fun getCustomerInfo(customerBody: Party): String {
        val customerName = getString(R.string.customer_name) + " : " + customerBody.partyName
        val customerMobile = getString(R.string.mobile_number) + " : " + customerBody.mobileNumber;

        return customerName + "\n" + customerMobile + "\n";
    }

    private fun getInvoiceHeader(invoiceNumber: String, invoiceDate: String): String {
        val strInvoiceNo = getString(R.string.invoice_no) + " - " + invoiceNumber
        val strInvoiceDate = getString(R.string.date) + " - " + invoiceDate
        return strInvoiceNo + "\n" + strInvoiceDate + "\n";
    }

    protected fun getBillCaption(): String {
        // The item column is MAX_LENGTH - 35 wide, and 35 is the other four columns (6+5+6+10)
        // plus four two-space gaps. A caption row is therefore exactly MAX_LENGTH wide, and with a
        // MAX_LENGTH of 48 the item column would be 13.
        var format = "%1\$-" + (BasePrintManager.MAX_LENGTH - 27 - 8) + "s  %2\$6s  %3\$5s  %4\$6s  %5\$10s"
        var outputString = String.format(
            format, "ITEM", "QTY", "RATE", "DISC", "AMOUNT"
        )
        outputString += "\n"
        return outputString;
    }

    private fun getWhatsappInvoice(
        business: Business,
        customerBody: Party,
        listItem: List<InvoiceItem>,
        sequence: String,
        date: String,
        netAmount: Double,
        dueAmount: Double,
        discountAmount: Double
    ): String {
        try {
            // Two preference flags decide whether item HSN codes and the stored note go into the
            // message; both default to off.
            val isInvoiceHsnPrint = MainApplication.instance.preferenceUtil.getBoolean("PRINT_HSN", false)
            val isAdditionalNotePrint = MainApplication.instance.preferenceUtil.getBoolean("PRINT_NOTES", false)
            val printerNote = MainApplication.instance.preferenceUtil.getString("NOTES")
            val thanks = getString(R.string.thanks_visit_again)
            val builder = StringBuilder()
            val address: String
            val name: String = business.businessName.toString()
            address = business.businessAddress.toString();
            val mobileNumber = "M - " + business.mobileNumber
            val invoiceKeyWord = getString(R.string.tax_invoice).uppercase()
            val customer = getString(R.string.customer_info)
            val customerDetails = getCustomerInfo(customerBody)
            var multiLineAddress = address
            // When a state is set, it goes on its own line after the address, followed by a
            // trailing newline.
            if (business.businessState != null) {
                multiLineAddress += "\n" + business.businessState + "\n"
            }
            // The mobile line always starts this block, and the GST line is added only when a GST
            // number is present.
            var gst = mobileNumber
            if (business.gstNumber != null && business.gstNumber.isNullOrEmpty().not()) {
                gst += "\n" + getString(R.string.gst) + " - " + business.gstNumber + "\n"
            }
            builder.append(name + "\n")
            if (multiLineAddress.length > 0) {
                builder.append(multiLineAddress + "\n")
            }
            if (gst.length > 0) {
                builder.append(gst + "\n")
            }
            builder.append(invoiceKeyWord + "\n")
            builder.append(getInvoiceHeader(sequence, date))
            builder.append("\n" + customer + "\n")
            builder.append(customerDetails + "\n")
            builder.append("Item Details:\n")
            // quantity totals every item's quantity for the summary line, so items of 2.0 and 1.5
            // give 3.5. printCount numbers the items from 1.
            var quantity = 0.0
            var printCount = 1
            for (item in listItem) {
                builder.append(
                    PrintUtil.getBillItemsForWhatsapp(
                        printCount,
                        item,
                        isInvoiceHsnPrint
                    ) + "\n\n"
                )
                quantity += item.quantity
                printCount++
            }
            builder.append(PrintUtil.getTotalQtyAndAmountForWhatsapp(quantity, netAmount) + "\n\n")
            builder.append(
                PrintUtil.getAmountInWords(
                    BasePrintManager.MAX_LENGTH,
                    netAmount
                ) + "\n")
            // The raw Double is appended without formatting, unlike the two-decimal amounts on
            // screen.
            builder.append("TOTAL AMOUNT : "+ netAmount+ "\n")
            // The note is added only when the flag is on and the note text is not empty.
            if (isAdditionalNotePrint) {
                if (printerNote.isNullOrEmpty().not()) {
                    builder.append(printerNote + "\n")
                }
            }
            // The message ends with the thanks line and then a fixed promotional footer.
            builder.append("\n$thanks" + "\n")
            builder.append("------------------------\nDownload Acme POS App for Free Invoice\nhttps://acme-pos.example/app")
            return builder.toString()
        } catch (ex: Exception) {
            // Any failure while building the text returns an empty string, so the share still
            // opens, just without message text.
            ex.printStackTrace()
        }
        return ""
    }

    override fun onBackPressed() {
        // Back always reports RESULT_OK, so a caller waiting for a result sees success whether or
        // not anything was printed or shared.
        setResult(RESULT_OK)
        finish()
    }

}
