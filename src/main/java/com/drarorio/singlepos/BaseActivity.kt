/*
 * Supplies the shared base for screens: it inflates the subclass layout and prepares a blocking
 * progress overlay in onCreate, builds Receipt and Transaction records tied to a Party, and
 * produces the next receipt number from the database. It also composes a payment reminder from
 * stored preferences and the party balance, then sends it through WhatsApp or SMS depending on
 * which option the user taps. showLoading and dismissLoading need onCreate to have run first.
 */
package com.drarorio.singlepos

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.kaopiz.kprogresshud.KProgressHUD
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Receipt
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.fragments.ReminderOptionsFragment
import com.drarorio.singlepos.util.FormatUtil

import java.util.Calendar
import java.util.Date

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; using it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var progressHUD: KProgressHUD

    protected abstract fun getLayoutResourceId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResourceId())

        // Not cancellable, so the overlay stays until dismissLoading is called.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(this.getString(R.string.please_wait))
                .setCancellable(false)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.greenColor))
                .setAnimationSpeed(2)
    }

    fun showLoading() {
        // Skips showing when already visible or when the activity is finishing, so a dialog is
        // never attached to a window that is going away.
        if (!progressHUD.isShowing && !isFinishing) {
            progressHUD.show()
        }
    }

    fun dismissLoading() {
        if (progressHUD.isShowing && !isFinishing) {
            progressHUD.dismiss()
        }
    }

    protected fun isAppInstalled(packageName: String): Boolean {
        // getPackageInfo throws NameNotFoundException for an absent package; the flag only shapes
        // the returned info, which is discarded.
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Requires party.pid to be non-null, otherwise the !! throws NullPointerException.
     */
    fun createTransaction(receiptId: Long, party: Party, transactionType: String, receivedAmount: Double): Transaction {
        val transaction = Transaction()
        transaction.referenceId = receiptId
        transaction.partyId = party.pid!!
        transaction.typeCode = transactionType
        transaction.transactionAmount = receivedAmount
        // Stored as epoch milliseconds in string form, taken at the moment of the call.
        transaction.transactionDate = Calendar.getInstance().timeInMillis.toString()

        return transaction
    }

    // Next number after the last stored receipt, or 1 when none is found
    suspend fun generateReceiptNumber(): Long {
        val database = MainApplication.instance.database
        // A null database or an empty table both end as null here.
        val lastNumber = database?.receiptDao()?.getLastReceiptNumber()

        // For example, a last number of 41 gives 42, and null gives 1.
        return if (lastNumber != null) lastNumber + 1 else 1
    }

    fun createReceipt(receiptId: Long, party: Party, receivedAmount: Double, receiptDate: Date): Receipt {
        val receipt: Receipt = Receipt()
        receipt.receiptId = receiptId
        receipt.partyId = party.pid!!
        receipt.receiptAmount = receivedAmount
        // Keeps the caller's date as an epoch-milliseconds string rather than the current time.
        receipt.receiptDate = receiptDate.time.toString()

        return receipt
    }

    protected fun showReminderOptions(party: Party) {
        val currencySymbol = MainApplication.instance.preferenceUtil.getString("CURRENCY_SYMBOL")
        val businessJsonString = MainApplication.instance.preferenceUtil.getString("BUSINESS_OBJECT")
        // Gson returns null for a null input string, and the safe call below then leaves
        // businessName null.
        val business = Gson().fromJson(businessJsonString, Business::class.java)

        var reminderMessage: String
        val mobileNumber: String

        val businessName = business?.businessName
        val currentAmount = party.partyBalance
        // The balance is negated before formatting, so a balance of -150.5 is shown as a positive
        // amount; a null balance makes the template print "null".
        val reminderText =
            String.format(getString(R.string.reminder_collect_msg), "${currencySymbol} ${currentAmount?.let {
                FormatUtil.formatToTwoDecimal(it * -1)
            }}", businessName)
        reminderMessage =
            "${reminderText}"

        // Country code and local number are joined behind a plus, e.g. "44" and "7700900000" give
        // "+447700900000".
        mobileNumber = "+" + MainApplication.instance.preferenceUtil.getString("COUNTRY_CODE") + party.mobileNumber

        // A fixed promotional footer is appended after a dashed separator.
        reminderMessage += "\n" +
                "------------------------" + "\n" +
                "Download Example Billing App for Free Invoice" + "\n" +
                "https://play.google.com/store/apps/details?id=com.example.billing"

        val reminderFragment = ReminderOptionsFragment()
        reminderFragment.show(supportFragmentManager, reminderFragment.tag)

        // show() commits its transaction asynchronously, so attaching the listener right after
        // still comes before any tap.
        reminderFragment.setOnOptionClickListener(object : ReminderOptionsFragment.OptionClickListener {
            override fun onWhatsappClick() {
                openWhatsAppUsingUri(mobileNumber, reminderMessage)
            }

            override fun onSMSClick() {
                openSMSUsingUri(mobileNumber, reminderMessage)
            }
        })
    }


    private fun openWhatsAppUsingUri(numberWithCountryCode: String, message: String) {
        // Only the message is URL-encoded; the phone number goes into the query as is.
        val uri = Uri.parse("https://api.whatsapp.com/send?phone=$numberWithCountryCode&text=${Uri.encode(message)}")
        val sendIntent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(sendIntent)
    }

    fun openSMSUsingUri(numberWithCountryCode: String, message: String) {
        val uri = Uri.parse("smsto:$numberWithCountryCode")
        val smsIntent = Intent(Intent.ACTION_SENDTO, uri)
        // The text is put under both keys so an SMS app that reads either one receives the
        // message.
        smsIntent.putExtra(Intent.EXTRA_TEXT, message)
        smsIntent.putExtra("sms_body", message)
        startActivity(smsIntent)
    }


}
