/*
 * Robolectric tests drive EditInvoiceActivity against an invoice that seed writes into Room before
 * each test, and resetDatabase wipes it afterwards. start passes the shared invoice and party
 * fields and a billing-item list as intent extras. A test that changes party.partyBalance must
 * therefore do so before calling start. save types a received amount, taps save and waits for the
 * activity to finish. The assertions then read the DAOs and Firestore queries filtered by a
 * createdBy equal to the stored phone number without its plus sign.
 */
package com.drarorio.singlepos

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.activities.EditInvoiceActivity
import com.drarorio.singlepos.alerts.AddEditProductAlert
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.Transaction
import com.drarorio.singlepos.receivers.InvoiceDataReceiver
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.util.MigrationUtil
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditInvoiceJobsTest {
    /**
     * A getter, not a stored value, so each use reads MainApplication.instance.database again, and
     * the !! throws if it is null.
     */
    private val db get() = MainApplication.instance.database!!
    private lateinit var party: Party
    private lateinit var invoice: InvoiceHeader
    /**
     * Set by seed from the product insert, then used by item() and the inventory row, so every
     * billing item points at the one seeded product.
     */
    private var productId = 0L

    /**
     * Delegates to the two-argument idleUntil with a limit of 5000.
     */
    private fun idleUntil(done: () -> Boolean) {
        idleUntil(5000, done)
    }

    /** Party "Asha" with an invoice of 5 x 100 (net 500, received 300) saved as checkout saves it. */
    @Before
    fun seed() = runBlocking {
        // The Firestore checks later filter on createdBy "919800000010", this number without its
        // plus.
        MainApplication.instance.preferenceUtil.setString("CURRENCY_SYMBOL", "Rs")
        MainApplication.instance.preferenceUtil.setString("PHONE_NUMBER", "+919800000010")
        // A partyBalance of -200 is the 200 still unpaid on this invoice (500 net, 300 received),
        // so the party owes nothing beyond it.
        party = Party().apply { partyName = "Asha"; mobileNumber = "9876543210"; partyBalance = -200.0 }
        party.pid = db.partyDao().insert(party)
        productId = db.productDao().insert(Product().apply { productName = "Sugar"; shortName = "Sugar" })
        db.inventoryItemDao().insert(InventoryItem().apply {
            this.productId = this@EditInvoiceJobsTest.productId; mrp = 100.0; sellPrice = 100.0; sellPriceWithTax = 100.0
        })
        val order = OrderHeader().apply { partyId = party.pid!!; orderDate = "1700000000000"; grandTotal = 500.0; netTotal = 500.0; receivedAmount = 300.0 }
        order.orderId = db.orderHeaderDao().insert(order)
        invoice = InvoiceHeader().apply {
            orderId = order.orderId; partyId = party.pid!!; partyName = "Asha"; invoiceDate = "1700000000000"; netTotal = 500.0; receivedAmount = 300.0
        }
        invoice.invoiceId = db.invoiceHeaderDao().insert(invoice)
        // seqId is taken from the insert before the upload, so the Firestore copy carries the same
        // id as the Room row.
        val old = MigrationUtil.convertBillingItemToInvoiceItem(item(5.0)).apply { invoiceId = invoice.invoiceId; orderId = invoice.orderId; productId = this@EditInvoiceJobsTest.productId }
        old.seqId = db.invoiceItemDao().insert(old)
        // Seeds a Firestore copy of the pre-edit item for this order, so the later query on
        // createdBy and orderId shows what the save leaves there.
        FirestoreUtil.saveObjectToFirestore("InvoiceItem", old)
        db.orderItemDao().insert(MigrationUtil.convertBillingItemToOrderItem(item(5.0)).apply { orderId = invoice.orderId; productId = this@EditInvoiceJobsTest.productId })
        // The SALE row holds the received 300 and is the one the save is expected to rewrite to
        // the new received amount.
        db.transactionDao().insert(Transaction().apply { typeCode = "SALE"; referenceId = invoice.invoiceId; partyId = party.pid!!; transactionAmount = 300.0 })
        // a receipt numbered like the invoice: its PAYMENT-IN row must survive the edit
        db.transactionDao().insert(Transaction().apply { typeCode = "PAYMENT-IN"; referenceId = invoice.invoiceId; partyId = party.pid!!; transactionAmount = 50.0 })
        // The last insert returns a Long, and JUnit needs a void @Before, so runBlocking must end
        // with Unit.
        Unit
    }

    private fun item(qty: Double) = BillingItem().apply { productId = this@EditInvoiceJobsTest.productId; productName = "Sugar"; mrp = 100.0; sellPrice = 100.0; sellPriceWithTax = 100.0; quantity = qty }

    /**
     * Reads the invoice and party fields when called, so a change to party after this call is not
     * seen by the activity.
     */
    private fun start(items: ArrayList<BillingItem> = arrayListOf(item(5.0))): EditInvoiceActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EditInvoiceActivity::class.java)
            .putExtra("INVOICE_HEADER", invoice).putExtra("PARTY_DATA", party).putExtra("BILLING_ITEM_LIST", items)
        // setup() runs create, start and resume, and idling the main looper then runs any work the
        // activity posted.
        val activity = Robolectric.buildActivity(EditInvoiceActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Measuring and laying out the RecyclerView at 1000 x 2000 makes it bind its rows, otherwise
     * getChildAt returns null.
     */
    private fun Activity.row(i: Int) = findViewById<RecyclerView>(R.id.rvItemList).also { it.measure(0, 0); it.layout(0, 0, 1000, 2000) }.getChildAt(i)

    private fun save(activity: EditInvoiceActivity, received: String) {
        activity.findViewById<EditText>(R.id.txtReceivedAmount).setText(received)
        activity.findViewById<View>(R.id.btnSave).performClick()
        // A successful save finishes the activity, so this waits on isFinishing rather than on the
        // database writes.
        idleUntil { activity.isFinishing }
    }

    @After
    fun dropDatabase() = resetDatabase()

    @Test
    fun showsInvoiceForEditing() {
        val activity = start()
        assertEquals(invoice.invoiceId.toString(), activity.text(R.id.txtInvoiceNumber))
        assertEquals("Asha", activity.text(R.id.txtCustomerName))
        assertFalse(activity.findViewById<View>(R.id.txtCustomerName).isEnabled)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rvItemList).adapter!!.itemCount)
        // One item of 5 x 100 with no previous due gives a net of 500.
        assertEquals("Rs 500.00", activity.text(R.id.txtNetAmount))
        assertEquals("500.00", activity.text(R.id.txtReceivedAmount))
        // The quantity and amount totals are read only after this click makes the expand container
        // visible.
        activity.findViewById<View>(R.id.totalSummaryView).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llExpandContainer).visibility)
        assertEquals("5", activity.text(R.id.txtTotalQty))
        assertEquals("500.00", activity.text(R.id.txtTotalAmount))
        // balance without this invoice: -200 - (300 - 500) = 0, so no previous due
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previousDueAmountView).visibility)
    }

    @Test
    fun showsPreviousDueFromPartyBalance() {
        // Without this invoice the balance is -250 - (300 - 500) = -50, a due of 50, so the net
        // shown is 500 + 50 = 550.
        party.partyBalance = -250.0
        val activity = start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.previousDueAmountView).visibility)
        assertEquals(activity.getString(R.string.previous_due_amount), activity.text(R.id.lblAmount))
        assertEquals("Rs 550.00", activity.text(R.id.txtNetAmount))
    }

    @Test
    fun changesItems() {
        val activity = start()
        // Plus takes 5 to 6, and the minus below takes it back to 5.
        activity.row(0).findViewById<View>(R.id.ivPlus).performClick()
        assertEquals("6", activity.text(R.id.txtTotalQty))
        activity.row(0).findViewById<View>(R.id.ivMinus).performClick()
        assertEquals("5", activity.text(R.id.txtTotalQty))

        // tap the row: the dialog opens filled, quantity 2 saved back into the row
        activity.row(0).performClick()
        // The dialog is added as a fragment asynchronously, so the test waits for it before
        // looking it up.
        idleUntil { activity.supportFragmentManager.fragments.any { it is AddEditProductAlert } }
        var alert = activity.supportFragmentManager.fragments.first { it is AddEditProductAlert } as AddEditProductAlert
        assertEquals("Sugar", alert.requireView().findViewById<TextView>(R.id.txtProductName).text.toString())
        alert.txtQuantity.setText("2")
        alert.requireView().findViewById<View>(R.id.btnSave).performClick()
        // One item of quantity 2 at 100 gives a total quantity of 2 and a net of 200.
        idleUntil { activity.text(R.id.txtTotalQty) == "2" }
        assertEquals("Rs 200.00", activity.text(R.id.txtNetAmount))

        // add one: suggestions by part of the name, picking one fills the form
        activity.findViewById<View>(R.id.btnAddItem).performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is AddEditProductAlert && it.isResumed } }
        alert = activity.supportFragmentManager.fragments.first { it is AddEditProductAlert } as AddEditProductAlert
        val name = alert.requireView().findViewById<AutoCompleteTextView>(R.id.txtProductName)
        name.setText("Sug")
        // Suggestions are filtered asynchronously, so the adapter is empty until idling lets the
        // filter publish.
        idleUntil { (name.adapter?.count ?: 0) > 0 }
        // a tap on the first suggestion: the field takes its text, then the list reports the pick
        name.setText(name.adapter.getItem(0).toString())
        idleUntil { (name.adapter?.count ?: 0) > 0 }
        // Calls the listener directly with a throwaway ListView that wraps the same adapter,
        // standing in for a tap on position 0.
        name.onItemClickListener.onItemClick(ListView(activity).apply { adapter = name.adapter }, null, 0, 0L)
        idleUntil { alert.txtMRP.text.toString() == "100.00" }
        assertEquals("Sugar", name.text.toString())
        assertEquals("100.00", alert.txtMRP.text.toString())
        alert.requireView().findViewById<View>(R.id.btnSave).performClick()
        // The row of 2 plus the new row of 1 gives 3, and 3 x 100 gives a net of 300.
        idleUntil { activity.text(R.id.txtTotalQty) == "3" }
        assertEquals("Rs 300.00", activity.text(R.id.txtNetAmount))

        // minus never goes below 1; remove asks first
        activity.row(1).findViewById<View>(R.id.ivMinus).performClick()
        assertEquals("3", activity.text(R.id.txtTotalQty))
        activity.row(1).findViewById<View>(R.id.btnRemove).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.remove_item_alert_msg), dialog.findViewById<TextView>(R.id.txtAlertMessage).text.toString())
        // Confirming removes row 1 (quantity 1), so 3 becomes 2.
        dialog.findViewById<View>(R.id.btnYes).performClick()
        assertEquals("2", activity.text(R.id.txtTotalQty))
    }

    @Test
    fun savesEditedInvoice() = runBlocking {
        // An empty item list must be refused with a toast before anything else is checked.
        val empty = start(arrayListOf())
        empty.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(empty.getString(R.string.error_empty_item_list), ShadowToast.getTextOfLatestToast())

        val activity = start(arrayListOf(item(5.0), item(1.0)))
        // Items of 5 and 1 give a net of 600, so 601 exceeds it, is refused with a toast, and
        // leaves the activity open.
        activity.findViewById<EditText>(R.id.txtReceivedAmount).setText("601")
        activity.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(activity.getString(R.string.error_invalid_received_amount), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        save(activity, "400")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val header = db.invoiceHeaderDao().getAll().single { it.invoiceId == invoice.invoiceId }
        assertEquals(600.0, header.netTotal, 0.001)
        assertEquals(400.0, header.receivedAmount, 0.001)
        // Editing keeps the original invoice date.
        assertEquals("1700000000000", header.invoiceDate)
        assertEquals(listOf(5.0, 1.0), db.invoiceItemDao().getAll().filter { it.invoiceId == invoice.invoiceId }.map { it.quantity })
        assertEquals(listOf(5.0, 1.0), db.orderItemDao().getAll().filter { it.orderId == invoice.orderId }.map { it.quantity })
        val transactions = db.transactionDao().getAll().filter { it.referenceId == invoice.invoiceId }
        // Sorting by type makes the order fixed: the PAYMENT-IN of 50 survives unchanged and the
        // SALE now holds 400.
        assertEquals(listOf("PAYMENT-IN" to 50.0, "SALE" to 400.0), transactions.map { it.typeCode to it.transactionAmount }.sortedBy { it.first })
        val restored = FirebaseFirestore.getInstance().collection("InvoiceItem").whereEqualTo("createdBy", "919800000010").whereEqualTo("orderId", invoice.orderId).get().result.documents
        assertEquals(listOf(5.0, 1.0), restored.map { it.get("quantity") })
        // -200 + (500 - 300) - 600 + 400
        assertEquals(-200.0, db.partyDao().findByPartyId(party.pid!!).partyBalance!!, 0.001)
    }

    @Test
    fun unchangedResaveKeepsBalanceAndAnAddedItemLowersIt() = runBlocking {
        save(start(), "300")
        assertEquals(-200.0, db.partyDao().findByPartyId(party.pid!!).partyBalance!!, 0.001)

        // Set back to -200 before the second start so the intent carries the same balance the
        // first save left.
        party.partyBalance = -200.0
        // Items of 5 and 1 give -200 + 200 - 600 + 300 = -300.
        save(start(arrayListOf(item(5.0), item(1.0))), "300")
        assertEquals(-300.0, db.partyDao().findByPartyId(party.pid!!).partyBalance!!, 0.001)
    }

    @Test
    fun overpaymentBooksAReceiptAndUploadsEveryRecord() = runBlocking {
        // A different phone number keeps this test's Firestore queries apart from records uploaded
        // under the seeded one.
        MainApplication.instance.preferenceUtil.setString("PHONE_NUMBER", "+919800000011")
        // 100 due beyond this invoice: 550 received on the order of 500 leaves a receipt of 50
        party.partyBalance = -300.0
        save(start(), "550")
        // -300 + 200 - 500 + 550 = -50.
        assertEquals(-50.0, db.partyDao().findByPartyId(party.pid!!).partyBalance!!, 0.001)
        assertEquals(50.0, db.receiptDao().getAll().single { it.partyId == party.pid }.receiptAmount, 0.001)
        fun mine(c: String) = FirebaseFirestore.getInstance().collection(c).whereEqualTo("createdBy", "919800000011").get().result.documents
        // Uploads finish asynchronously, so this waits for the two transactions and the one
        // receipt to appear.
        idleUntil { mine("Transaction").size == 2 && mine("Receipt").size == 1 }
        assertEquals(1, mine("Receipt").size)
        val stored = db.transactionDao().findByPartyId(party.pid!!).map { it.typeCode to it.transactionId }
        val uploaded = mine("Transaction").map { it.get("typeCode") to (it.get("transactionId") as Number).toLong() }
        assertEquals(setOf("SALE", "PAYMENT-IN"), uploaded.map { it.first }.toSet())
        // Each uploaded type and id pair must match a stored row, so the uploads carry the ids
        // Room assigned.
        assertTrue(stored.containsAll(uploaded))
    }

    @Test
    fun invoiceBroadcastsReachTheListener() {
        val heard = ArrayList<String>()
        val receiver = InvoiceDataReceiver(object : InvoiceDataReceiver.InvoiceListener {
            override fun invoiceUpdated(invoiceId: Long) { heard.add("updated $invoiceId") }
            override fun invoiceDeleted(invoiceId: Long) { heard.add("deleted $invoiceId") }
        })
        val context = RuntimeEnvironment.getApplication()
        val filter = IntentFilter(Constants.IntentFilterActions.INVOICE_UPDATED.value)
        filter.addAction(Constants.IntentFilterActions.INVOICE_DELETED.value)
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        context.sendBroadcast(Intent(Constants.IntentFilterActions.INVOICE_UPDATED.value).putExtra("INVOICE_ID", 7L))
        context.sendBroadcast(Intent(Constants.IntentFilterActions.INVOICE_DELETED.value).putExtra("INVOICE_ID", 8L))
        // This broadcast has no INVOICE_ID, and the expected list shows it does not reach the
        // listener.
        context.sendBroadcast(Intent(Constants.IntentFilterActions.INVOICE_DELETED.value))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("updated 7", "deleted 8"), heard)
    }
}
