/*
 * Drives the customer screens under Robolectric: the customer and dues lists, search, adding,
 * editing and deleting, the dashboard, reminders, taking a payment and the ledger fragment. Each
 * test seeds rows through the DAOs in runBlocking, starts activities with a controller and uses
 * waitUntil to wait for the screens' background loads. Robolectric only records the intents an
 * activity starts. So a test reads the next intent, starts its activity itself and passes the
 * result back with returnResult. Preferences are written before each test and the database is
 * reset after it, so tests share no rows.
 */
package com.drarorio.singlepos

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.activities.AddCustomerActivity
import com.drarorio.singlepos.activities.CustomerDashboardActivity
import com.drarorio.singlepos.activities.CustomerListActivity
import com.drarorio.singlepos.activities.InvoiceActivity
import com.drarorio.singlepos.activities.PaymentInActivity
import com.drarorio.singlepos.activities.ReceiptActivity
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Receipt
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.fragments.PartyLedgerFragment
import com.drarorio.singlepos.fragments.ReminderOptionsFragment
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomersJobsTest {
    /**
     * Read on each access rather than cached, so every test uses the application Robolectric built
     * for it.
     */
    private val app get() = MainApplication.instance
    /**
     * Throws a NullPointerException if the application has no database.
     */
    private val db get() = app.database!!

    @Before
    fun prefs() {
        // This symbol is why every amount below reads like "Rs 50.00".
        app.preferenceUtil.setString("CURRENCY_SYMBOL", "Rs")
        app.preferenceUtil.setString("COUNTRY_CODE", "91")
        // The Firestore helper below filters createdBy on these digits without the plus sign.
        app.preferenceUtil.setString("PHONE_NUMBER", "+917770008888")
        // This business name appears in the reminder text and on the shown receipt.
        app.preferenceUtil.setString("BUSINESS_OBJECT", Gson().toJson(Business().apply {
            businessName = "Asha Stores"; mobileNumber = "9000000000"
        }))
    }

    @After
    fun dropDatabase() = resetDatabase()

    /**
     * Runs every task already posted to the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Hands the check to idleUntil with a limit of 5000 and counts a throwing check as false. It
     * then idles once more and asserts the check outright, so a timeout fails with the check's own
     * exception or a false assertion.
     */
    private fun waitUntil(check: () -> Boolean) {
        idleUntil(5000) { runCatching(check).getOrDefault(false) }
        idle()
        assertTrue(check())
    }

    /**
     * Stores the key returned by insert in pid, which the other helpers and assertions read with
     * pid!!.
     */
    private fun party(name: String, mobile: String, balance: Double) = runBlocking {
        Party().apply { partyName = name; mobileNumber = mobile; partyBalance = balance }
            .also { it.pid = db.partyDao().insert(it) }
    }

    /**
     * remainingAmount is derived: net 100 and received 70 give 30. invoiceId and orderId share one
     * number.
     */
    private fun invoice(p: Party, id: Long, net: Double, received: Double) = runBlocking {
        db.invoiceHeaderDao().insert(InvoiceHeader().apply {
            invoiceId = id; orderId = id; partyId = p.pid!!; netTotal = net; receivedAmount = received
            remainingAmount = net - received; invoiceDate = "1700000000000"; orderStatus = "SALE"
        })
    }

    /**
     * setup takes the activity through create, start and resume, then the idle lets its posted
     * work run; without an intent, a plain one for the class is used.
     */
    private fun <T : Activity> start(c: Class<T>, i: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(c, i ?: Intent(app, c)).setup().also { idle() }

    /**
     * Only the children attached now, that is the laid-out rows, not every adapter item.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun color(id: Int) = ContextCompat.getColor(app, id)
    private fun names(a: Activity) =
        rows(a.findViewById(R.id.rvCustomerList)).map { text(it, R.id.txtPartyName) }

    /**
     * Sends a down and an up touch 5 pixels inside the row, 50 ms apart. The RecyclerView's touch
     * dispatch and any item touch listener then see a tap, which performClick on the row would
     * bypass.
     */
    private fun tap(rv: RecyclerView, row: Int) {
        val v = rv.getChildAt(row)
        val t = SystemClock.uptimeMillis()
        val x = v.left + 5f
        val y = v.top + 5f
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** The intent the app started next (Robolectric keeps one queue for the whole app). */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /** Hands [to] the result [from] finished with, as the answer to [started]. */
    private fun returnResult(from: Activity, to: Activity, started: Intent) {
        // Delivers the code and data the finished activity set to the target's onActivityResult,
        // matched to the intent the target started.
        shadowOf(to).receiveResult(started, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        idle()
    }

    /**
     * get().result reads the Task at once and throws while the query is still pending, so most
     * calls sit inside waitUntil, which retries them.
     */
    private fun firestore(collection: String, field: String, value: Any?) =
        FirebaseFirestore.getInstance().collection(collection).whereEqualTo("createdBy", "917770008888")
            .whereEqualTo(field, value).get().result.documents

    /**
     * Throws while no dialog has been shown, which waitUntil counts as not yet true.
     */
    private fun dialogText() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtAlertMessage).text.toString()

    // Job 1
    @Test
    fun customerListShowsBalancesColouredWithReminderOnlyForDues() {
        // First with an empty table, to check the placeholder and its text.
        val empty = start(CustomerListActivity::class.java).get()
        waitUntil { empty.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_customers), text(empty.findViewById(R.id.emptyView), R.id.txtEmptyData))
        // A positive balance shows green, a negative one red and zero grey; only the negative
        // balance shows the reminder button.
        party("Asha", "9876500001", 50.0); party("Bala", "9876500002", -20.0); party("Chitra", "9876500003", 0.0)
        val a = start(CustomerListActivity::class.java).get()
        val rv = a.findViewById<RecyclerView>(R.id.rvCustomerList)
        waitUntil { rv.childCount == 3 }
        val r = rows(rv)
        assertEquals(listOf("Asha", "Bala", "Chitra"), names(a))
        assertEquals("9876500002", text(r[1], R.id.txtMobileNumber))
        // Amounts print with two decimals after the currency symbol, with the sign kept.
        assertEquals(listOf("Rs 50.00", "Rs -20.00", "Rs 0.00"), r.map { text(it, R.id.txtBalance) })
        assertEquals(listOf(color(R.color.greenDarkColor), color(R.color.red), color(R.color.black60)),
            r.map { it.findViewById<TextView>(R.id.txtBalance).currentTextColor })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE),
            r.map { it.findViewById<View>(R.id.btnPaymentReminder).visibility })
        assertEquals(app.getString(R.string.customers), text(a.window.decorView, R.id.lblTitle))
    }

    // Jobs 2 and 3
    @Test
    fun duesListAndSearch() {
        // Only the two negative balances count as dues.
        party("Asha", "9876500001", 50.0); party("Bala", "9876500002", -20.0); party("Balu", "9876500003", -5.0)
        val due = start(CustomerListActivity::class.java,
            Intent(app, CustomerListActivity::class.java).putExtra("DUE_CUSTOMERS", true)).get()
        waitUntil { names(due) == listOf("Bala", "Balu") }
        assertEquals(app.getString(R.string.customer_dues), text(due.window.decorView, R.id.lblTitle))
        assertEquals(View.GONE, due.findViewById<View>(R.id.btnAddCustomer).visibility)
        // Part of a mobile number finds the party, so search covers numbers as well as names.
        due.findViewById<SearchView>(R.id.searchView).setQuery("500003", false)
        waitUntil { names(due) == listOf("Balu") }

        val all = start(CustomerListActivity::class.java).get()
        waitUntil { names(all).size == 3 }
        val search = all.findViewById<SearchView>(R.id.searchView)
        // Lower-case "bal" still finds both capitalised names, so the match ignores case.
        search.setQuery("bal", false)
        waitUntil { names(all) == listOf("Bala", "Balu") }
        search.setQuery("", false)
        waitUntil { names(all).size == 3 }
    }

    // Job 4
    @Test
    fun addCustomerChecksSavesAndListShowsIt() {
        val list = start(CustomerListActivity::class.java).get()
        list.findViewById<Button>(R.id.btnAddCustomer).performClick()
        // The click only records the intent; the test starts the add screen from it and keeps it
        // to return the result later.
        val addIntent = next(list)
        val add = start(AddCustomerActivity::class.java, addIntent).get()
        val state = add.findViewById<AutoCompleteTextView>(R.id.txtState)
        // The state list fills in the background, so the field is clicked until its adapter has
        // entries, then the first entry is picked.
        waitUntil { state.performClick(); state.adapter?.count ?: 0 > 0 }
        state.listSelection = 0
        state.performCompletion()
        val name = add.findViewById<EditText>(R.id.txtCustomerName)
        val mobile = add.findViewById<EditText>(R.id.txtMobileNumber)
        val email = add.findViewById<EditText>(R.id.txtEmailAddress)
        val save = add.findViewById<Button>(R.id.btnSave)
        // Saving an empty form flags both required fields.
        save.performClick()
        assertEquals(app.getString(R.string.error_empty_customer_name), name.error)
        assertEquals(app.getString(R.string.error_empty_mobile_number), mobile.error)
        // A name starting with a digit, a five-digit number and an email address without a domain
        // are each rejected.
        name.setText("9 Traders"); mobile.setText("98765"); email.setText("ravi@")
        save.performClick()
        assertEquals(app.getString(R.string.error_invalid_customer_name), name.error)
        assertEquals(app.getString(R.string.error_invalid_mobile_number), mobile.error)
        assertEquals(app.getString(R.string.error_invalid_email_address), email.error)
        idle()
        // Idle first so that a stray save would have run; no party may exist yet.
        assertTrue(runBlocking { db.partyDao().getAll() }.isNullOrEmpty())

        name.setText("Ravi Traders"); mobile.setText("9876543210"); email.setText("ravi@example.com")
        save.performClick()
        // The save runs in the background and finishes the activity when done.
        waitUntil { add.isFinishing }
        assertEquals(app.getString(R.string.success_customer_added), ShadowToast.getTextOfLatestToast())
        val saved = runBlocking { db.partyDao().findByMobileNumber("9876543210") }!!
        assertEquals("Ravi Traders", saved.partyName)
        assertTrue(!saved.partyState.isNullOrEmpty())
        // Besides the local row, exactly one Firestore document with this number must appear.
        waitUntil { firestore("Party", "mobileNumber", "9876543210").size == 1 }
        // Delivering the result to the list makes it reload with the new customer.
        returnResult(add, list, addIntent)
        waitUntil { names(list) == listOf("Ravi Traders") }
    }

    // Jobs 5 and 7 (dashboard, edit from it)
    @Test
    fun dashboardShowsTotalsTabsAndEditUpdatesIt() {
        // The balance of -30 comes from the party row; the invoice gives sales of 100 with 70
        // received, and the PAYMENT-IN transaction fills the second tab.
        val p = party("Asha", "9876500001", -30.0)
        invoice(p, 7, 100.0, 70.0)
        runBlocking {
            db.transactionDao().insert(Transaction().apply {
                partyId = p.pid!!; typeCode = "PAYMENT-IN"; transactionAmount = 70.0; transactionDate = "1700000000000"
            })
        }
        val list = start(CustomerListActivity::class.java).get()
        val rv = list.findViewById<RecyclerView>(R.id.rvCustomerList)
        waitUntil { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        val dashIntent = next(list)
        val dash = start(CustomerDashboardActivity::class.java, dashIntent).get()
        assertEquals("Asha", text(dash.window.decorView, R.id.lblTitle))
        assertEquals("9876500001", text(dash.window.decorView, R.id.lblSubTitle))
        val balance = dash.findViewById<View>(R.id.totalBalanceView)
        waitUntil { text(balance, R.id.txtValue) == "Rs -30.00" }
        assertEquals("Rs 100.00", text(dash.findViewById(R.id.totalSalesView), R.id.txtValue))
        assertEquals("Rs 70.00", text(dash.findViewById(R.id.receivedAmountView), R.id.txtValue))
        assertEquals(View.VISIBLE, dash.findViewById<View>(R.id.btnPaymentReminder).visibility)

        var sales = dash.findViewById<RecyclerView>(R.id.rvItemList)
        // The list is looked up again on each try, so a view created after the first lookup is
        // still found.
        waitUntil { sales = dash.findViewById(R.id.rvItemList); sales.childCount == 1 }
        tap(sales, 0)
        val invoiceIntent = next(dash)
        assertEquals(InvoiceActivity::class.java.name, invoiceIntent.component?.className)
        // REFERENCE_ID carries the invoiceId, 7 here.
        assertEquals(7L, invoiceIntent.getLongExtra("REFERENCE_ID", 0))
        val tabs = dash.findViewById<TabLayout>(R.id.tabLayout)
        // The second tab lists transactions in a view with the same id, rvItemList.
        tabs.getTabAt(1)!!.select()
        idle()
        val tx = dash.findViewById<RecyclerView>(R.id.rvItemList)
        waitUntil { tx.childCount == 1 }
        assertEquals("PAYMENT-IN", text(tx.getChildAt(0), R.id.txtTransactionType))
        assertEquals("Rs 70.00", text(tx.getChildAt(0), R.id.txtTransactionAmount))

        dash.findViewById<View>(R.id.imgRightView).performClick()
        val editIntent = next(dash)
        val edit = start(AddCustomerActivity::class.java, editIntent).get()
        val name = edit.findViewById<EditText>(R.id.txtCustomerName)
        waitUntil { name.text.toString() == "Asha" }
        assertEquals(app.getString(R.string.edit_customer), text(edit.window.decorView, R.id.lblTitle))
        name.setText("Asha Devi")
        edit.findViewById<Button>(R.id.btnSave).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(app.getString(R.string.success_customer_updated), ShadowToast.getTextOfLatestToast())
        assertEquals("Asha Devi", runBlocking { db.partyDao().findByPartyId(p.pid!!) }.partyName)
        // The test expects the new title straight after the result, without waiting.
        returnResult(edit, dash, editIntent)
        assertEquals("Asha Devi", text(dash.window.decorView, R.id.lblTitle))
        dash.onBackPressed()
        // Backing out of the dashboard and handing its result to the list makes the list show the
        // new name.
        returnResult(dash, list, dashIntent)
        waitUntil { names(list) == listOf("Asha Devi") }
    }

    // Job 6
    @Test
    fun deleteOnlyWithoutInvoices() {
        // This party has an invoice, so the delete is refused with a message and the row stays.
        val withInvoice = party("Asha", "9876500001", 0.0)
        invoice(withInvoice, 1, 10.0, 10.0)
        val a = start(AddCustomerActivity::class.java,
            Intent(app, AddCustomerActivity::class.java).putExtra("PARTY_DATA", withInvoice)).get()
        waitUntil { a.findViewById<View>(R.id.btnDelete).visibility == View.VISIBLE }
        a.findViewById<Button>(R.id.btnDelete).performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals(app.getString(R.string.can_not_delete_party), dialogText())
        assertEquals("Asha", runBlocking { db.partyDao().findByPartyId(withInvoice.pid!!) }.partyName)

        // A party without invoices: the delete asks for confirmation, removes the row and finishes
        // with PARTY_DELETED set.
        val free = party("Bala", "9876500002", 0.0)
        val list = start(CustomerListActivity::class.java).get()
        waitUntil { names(list).size == 2 }
        val b = start(AddCustomerActivity::class.java,
            Intent(app, AddCustomerActivity::class.java).putExtra("PARTY_DATA", free)).get()
        waitUntil { b.findViewById<View>(R.id.btnDelete).visibility == View.VISIBLE }
        b.findViewById<Button>(R.id.btnDelete).performClick()
        waitUntil { dialogText() == app.getString(R.string.delete_party) }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnYes).performClick()
        waitUntil { b.isFinishing }
        assertNull(runBlocking { db.partyDao().findByMobileNumber("9876500002") })
        assertTrue(shadowOf(b).resultIntent.getBooleanExtra("PARTY_DELETED", false))
        // The list needs an intent it started to take a result against, and clicking add gives it
        // one; the delete result then makes the list drop the party.
        list.findViewById<Button>(R.id.btnAddCustomer).performClick()
        returnResult(b, list, next(list))
        waitUntil { names(list) == listOf("Asha") }
    }

    // Job 8
    @Test
    fun reminderOpensWhatsAppAndSms() {
        // A balance of -250 is reminded as "Rs 250.00" without the sign, together with the
        // business name from the preferences.
        party("Bala", "9876500002", -250.0)
        val list = start(CustomerListActivity::class.java).get()
        val rv = list.findViewById<RecyclerView>(R.id.rvCustomerList)
        waitUntil { rv.childCount == 1 }
        val message = app.getString(R.string.reminder_collect_msg, "Rs 250.00", "Asha Stores")
        // The same steps run once for each reminder channel.
        for (button in listOf(R.id.btnWhatsapp, R.id.btnSMS)) {
            rv.getChildAt(0).findViewById<View>(R.id.btnPaymentReminder).performClick()
            idle()
            // Each press opens a new sheet, so the last one added is the one just shown.
            val sheet = list.supportFragmentManager.fragments.filterIsInstance<ReminderOptionsFragment>().last()
            sheet.requireView().findViewById<View>(button).performClick()
            idle()
            val sent = next(list)
            if (button == R.id.btnWhatsapp) {
                // The number goes out with COUNTRY_CODE 91 after a plus sign.
                assertTrue(sent.data.toString().startsWith("https://api.whatsapp.com/send?phone=+919876500002&text="))
                assertTrue(sent.data!!.getQueryParameter("text")!!.startsWith(message))
            } else {
                assertEquals("smsto:+919876500002", sent.data.toString())
                assertTrue(sent.getStringExtra("sms_body")!!.startsWith(message))
            }
        }
    }

    // Jobs 9 and 10, and the balance rules
    @Test
    fun paymentInRaisesBalanceWritesReceiptAndDashboardReloads() {
        // Paying 40 against -100 must leave -60, so a payment raises the balance by its amount.
        val p = party("Asha", "9876500001", -100.0)
        val dash = start(CustomerDashboardActivity::class.java,
            Intent(app, CustomerDashboardActivity::class.java).putExtra("PARTY_DATA", p)).get()
        dash.findViewById<Button>(R.id.btnPaymentIn).performClick()
        val payIntent = next(dash)
        // The dashboard passes the mobile number, which the payment screen uses to fill in the
        // name.
        assertEquals("9876500001", payIntent.getStringExtra("PARTY_MOBILE"))
        val pay = start(PaymentInActivity::class.java, payIntent).get()
        val name = pay.findViewById<AutoCompleteTextView>(R.id.txtCustomerName)
        // Receipt number 1 is shown because no receipt exists yet.
        waitUntil { name.text.toString() == "Asha" && pay.findViewById<TextView>(R.id.txtReceiptNumber).text.toString() == "1" }
        assertEquals("-100.00", pay.findViewById<TextView>(R.id.txtBalance).text.toString())
        pay.findViewById<EditText>(R.id.txtReceivedAmount).setText("40")
        pay.findViewById<Button>(R.id.btnSave).performClick()
        // Saving writes in the background and then opens the receipt screen.
        waitUntil { shadowOf(pay).peekNextStartedActivity() != null }
        val receiptIntent = next(pay)
        assertEquals("RECEIPT", receiptIntent.getStringExtra("RECEIPT_TYPE"))
        assertEquals(1L, receiptIntent.getLongExtra("REFERENCE_ID", 0))
        assertEquals(-60.0, runBlocking { db.partyDao().findByPartyId(p.pid!!) }.partyBalance!!, 0.001)
        // The receipt and the PAYMENT-IN transaction are linked through transactionId, which must
        // be a real key, not 0.
        val receipt: Receipt = runBlocking { db.receiptDao().findById(1) }
        val tx = runBlocking { db.transactionDao().findByPartyId(p.pid!!) }.single()
        assertEquals("PAYMENT-IN", tx.typeCode)
        assertEquals(40.0, tx.transactionAmount, 0.001)
        assertEquals(tx.transactionId, receipt.transactionId)
        assertTrue(tx.transactionId > 0)

        val shown = start(ReceiptActivity::class.java, receiptIntent).get()
        waitUntil { text(shown.window.decorView, R.id.txtCustomerName) == "Asha" }
        assertEquals("Asha Stores", text(shown.window.decorView, R.id.txtStoreName))
        assertEquals("1", text(shown.window.decorView, R.id.txtInvoiceNumber))
        assertEquals("Rs 40.00", text(shown.window.decorView, R.id.txtTotalAmount))
        assertEquals("9876500001", text(shown.window.decorView, R.id.txtCustomerMobile))
        shown.onBackPressed()
        // Backing out of the receipt also finishes the payment screen.
        returnResult(shown, pay, receiptIntent)
        assertTrue(pay.isFinishing)
        returnResult(pay, dash, payIntent)
        waitUntil { text(dash.findViewById(R.id.totalBalanceView), R.id.txtValue) == "Rs -60.00" }
    }

    @Test
    fun paymentChecksCreatesNewPartyAndNumbersReceiptsInTurn() {
        party("Asha", "9876500001", -100.0)
        // An empty PARTY_MOBILE starts the form without a customer.
        val pay = start(PaymentInActivity::class.java,
            Intent(app, PaymentInActivity::class.java).putExtra("PARTY_MOBILE", "")).get()
        val mobile = pay.findViewById<AutoCompleteTextView>(R.id.txtMobileNumber)
        val name = pay.findViewById<AutoCompleteTextView>(R.id.txtCustomerName)
        val number = pay.findViewById<TextView>(R.id.txtReceiptNumber)
        val amount = pay.findViewById<EditText>(R.id.txtReceivedAmount)
        val save = pay.findViewById<Button>(R.id.btnSave)
        mobile.setText("98765")
        // Typing part of a number lists the matching parties as suggestions, here only the one
        // seeded.
        waitUntil { mobile.adapter?.count == 1 }
        assertEquals("Asha", (mobile.adapter.getItem(0) as Party).partyName)
        save.performClick()
        assertEquals(app.getString(R.string.error_invalid_mobile_number), mobile.error)
        // An unknown number with a name starting with a digit is refused because of the name.
        mobile.setText("9123456789"); name.setText("1 Ravi")
        save.performClick()
        assertEquals(app.getString(R.string.error_invalid_customer_name), name.error)
        idle()
        assertTrue(runBlocking { db.receiptDao().getAll() }.isEmpty())

        waitUntil { number.text.toString() == "1" }
        name.setText("Ravi"); amount.setText("25")
        // A valid save for an unknown number creates the party with balance 0 + 25 = 25. It also
        // clears the form and moves the receipt number on to 2.
        save.performClick()
        waitUntil { number.text.toString() == "2" && mobile.text.isEmpty() }
        val ravi = runBlocking { db.partyDao().findByMobileNumber("9123456789") }!!
        assertEquals("Ravi", ravi.partyName)
        assertEquals(25.0, ravi.partyBalance!!, 0.001)
        // Typing a known number fills in the name from the saved party.
        mobile.setText("9123456789")
        waitUntil { name.text.toString() == "Ravi" }
        amount.setText("5")
        save.performClick()
        // The second payment brings the balance to 25 + 5 = 30 and the receipts to 1 and 2. Each
        // payment gets its own transaction, and all of them reach Firestore.
        waitUntil { number.text.toString() == "3" }
        assertEquals(listOf(1L, 2L), runBlocking { db.receiptDao().getAll() }.map { it.receiptId })
        assertEquals(30.0, runBlocking { db.partyDao().findByPartyId(ravi.pid!!) }.partyBalance!!, 0.001)
        val txIds = runBlocking { db.transactionDao().findByPartyId(ravi.pid!!) }.map { it.transactionId }
        assertEquals(2, txIds.toSet().size)
        waitUntil { firestore("Transaction", "partyId", ravi.pid).size == 2 }
        // The transactionId fields in Firestore must be the same keys as in the local table.
        assertEquals(txIds.toSet(), firestore("Transaction", "partyId", ravi.pid).map { it.get("transactionId") }.toSet())
        assertEquals(2, firestore("Receipt", "partyId", ravi.pid).size)
    }

    // Job 11
    @Test
    fun ledgerListsDebitCreditAndRunningBalance() {
        // The second row's expected 90 is both its given balanceAmount and 60 + 50 - 20, so the
        // check passes whether the fragment copies or sums balances.
        val invoices = arrayListOf(
            InvoiceHeader().apply { invoiceDate = "1700000000000"; netTotal = 100.0; receivedAmount = 40.0; balanceAmount = 60.0 },
            InvoiceHeader().apply { invoiceDate = "1700003600000"; netTotal = 50.0; receivedAmount = 20.0; balanceAmount = 90.0 })
        // A plain FragmentActivity hosts the fragment, and commitNow attaches it before the next
        // line runs.
        val host = start(FragmentActivity::class.java).get()
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, PartyLedgerFragment.newInstance(invoices)).commitNow()
        val rv = host.findViewById<RecyclerView>(R.id.rvItemList)
        waitUntil { rv.childCount == 2 }
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.titleContainer).visibility)
        assertEquals(listOf("Rs 100.00", "Rs 40.00", "Rs 60.00"),
            listOf(R.id.txtDebitAmount, R.id.txtCreditAmount, R.id.txtBalanceAmount).map { text(rv.getChildAt(0), it) })
        assertEquals("Rs 90.00", text(rv.getChildAt(1), R.id.txtBalanceAmount))

        // no list at all: the placeholder
        val none = start(FragmentActivity::class.java).get()
        // With a null list, the fragment shows its placeholder instead of rows.
        none.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, PartyLedgerFragment.newInstance(null)).commitNow()
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.emptyView).visibility)
    }
}
