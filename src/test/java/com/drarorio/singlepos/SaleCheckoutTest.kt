/*
 * Checkout tests for the cart screen, checked against the local database and the Firestore
 * collections it uploads to. Before each test the currency is set and a Sugar product is seeded
 * with an inventory row holding 10 in stock. Each test builds the cart from intent extras (mobile,
 * name, party balance, billing items), taps Save, and waits for the InvoiceActivity launch that
 * carries the new order id. The tests then check the party balance, transactions, receipts, stock
 * and uploaded documents. A negative party balance is money the customer owes, and a positive one
 * is credit.
 */
package com.drarorio.singlepos

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.drarorio.singlepos.activities.CartProductListActivity
import com.drarorio.singlepos.activities.InvoiceActivity
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 5 (checkout from the cart) and the rules it rests on: balances, receipts, stock. */
@RunWith(RobolectricTestRunner::class)
class SaleCheckoutTest {
    /**
     * Captured once when the test object is built, while db is a getter read on each access.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val db get() = MainApplication.instance.database!!
    /**
     * Filled by the seed so a billing item can point at the seeded product and its stock row.
     */
    private var sugarId = 0L
    private var sugarInventoryId = 0L

    @Before
    fun seed() { runBlocking {
        MainApplication.instance.preferenceUtil.setString("CURRENCY_SYMBOL", "Rs")
        sugarId = db.productDao().insert(Product().apply { productName = "Sugar" })
        sugarInventoryId = db.inventoryItemDao().insert(InventoryItem().apply {
            // Opening stock 10; selling 3 should leave 7.
            productId = sugarId; mrp = 50.0; sellPrice = 45.0; sellPriceWithTax = 45.0; openingStock = 10.0
        })
    } }

    @After
    fun dropDatabase() = resetDatabase()

    /**
     * sellPrice is mrp minus the discount with no tax, e.g. Sugar 50 - 5 = 45.
     */
    private fun item(name: String, qty: Double, mrp: Double, discount: Double = 0.0) = BillingItem().apply {
        productName = name; quantity = qty; this.mrp = mrp; discountAmount = discount
        sellPrice = mrp - discount; sellPriceWithTax = mrp - discount; taxPercentage = 0.0
    }

    private fun party(mobile: String, balance: Double) = runBlocking {
        // The party is named "P" followed by the mobile number, e.g. P9000000011.
        db.partyDao().insert(Party().apply { partyName = "P$mobile"; mobileNumber = mobile; partyBalance = balance })
    }

    private fun cart(mobile: String, name: String, balance: Double, items: ArrayList<BillingItem>) =
        Robolectric.buildActivity(CartProductListActivity::class.java, Intent(app, CartProductListActivity::class.java)
            .putExtra("CUSTOMER_MOBILE", mobile).putExtra("CUSTOMER_NAME", name)
            .putExtra("PARTY_BALANCE", balance).putExtra("BILLING_ITEM_LIST", items)).setup().get()

    /** Taps Save (optionally after typing the received amount); returns the order id the invoice opens with. */
    private fun checkout(cart: CartProductListActivity, received: String? = null): Long {
        received?.let { cart.findViewById<EditText>(R.id.txtReceivedAmount).setText(it) }
        cart.findViewById<Button>(R.id.btnSave).performClick()
        var next: Intent? = null
        // Each poll removes an intent, so the first non-null one is kept; the test fails if none
        // appears before idleUntil gives up.
        assertTrue(idleUntil { next = shadowOf(cart).nextStartedActivity; next != null })
        assertEquals(InvoiceActivity::class.java.name, next!!.component!!.className)
        // The order id the invoice opens with; 0 if the extra is missing.
        return next!!.getLongExtra("REFERENCE_ID", 0)
    }

    /**
     * The !! fails the test when checkout has not saved a party for this mobile.
     */
    private fun partyOf(mobile: String) = runBlocking { db.partyDao().findByMobileNumber(mobile)!! }
    private fun transactions(mobile: String) = runBlocking {
        // Type and amount pairs, in the order the DAO returns them.
        db.transactionDao().findByPartyId(partyOf(mobile).pid!!).map { it.typeCode to it.transactionAmount }
    }

    @Test
    fun job5_checkout_savesOrderInvoiceProductsStockAndFirestore() {
        // The Firestore queries below filter on createdBy "910000000005", which is this number
        // without its leading plus.
        MainApplication.instance.preferenceUtil.setString("PHONE_NUMBER", "+910000000005")
        val sugar = item("Sugar", 3.0, 50.0, 5.0).apply { productId = sugarId; inventoryId = sugarInventoryId }
        // The party does not exist beforehand; checkout must create it.
        val c = cart("9000000009", "Ravi", 0.0, arrayListOf(item("Handmade Soap", 2.0, 30.0), sugar))
        // The default received amount is the order total: 2 × 30 + 3 × (50 - 5) = 60 + 135 =
        // 195.00.
        assertEquals("195.00", c.findViewById<EditText>(R.id.txtReceivedAmount).text.toString())
        val orderId = checkout(c)
        var soapIds = 0L to 0L
        runBlocking {
            val header = db.invoiceHeaderDao().findByOrderId(orderId)!!
            assertEquals(195.0, header.netTotal, 0.001)
            assertEquals("Ravi", header.partyName)
            assertEquals(2, db.invoiceItemDao().findByOrderId(orderId)!!.size)
            // the hand-typed product is saved as Product + InventoryItem
            val soap = db.productDao().findProducts("Handmade").first { it.productName == "Handmade Soap" }
            assertEquals(30.0, db.inventoryItemDao().get(soap.productId)!!.mrp, 0.001)
            soapIds = soap.productId to db.inventoryItemDao().get(soap.productId)!!.id
            // stock of the known product is lowered
            assertEquals(7.0, db.inventoryItemDao().getById(sugarInventoryId)!!.openingStock, 0.001)
        }
        // 0 owed before, 195 ordered, 195 received, so the balance stays 0.
        assertEquals(0.0, partyOf("9000000009").partyBalance!!, 0.001)
        assertEquals(listOf("SALE" to 195.0), transactions("9000000009"))
        val store = FirebaseFirestore.getInstance()
        // Reads the result straight from the task that get() returns.
        fun docs(c: String) = store.collection(c).get().result.documents
        // The upload is asynchronous, so the test waits until the order header document appears.
        assertTrue(idleUntil { docs("OrderHeader").any { (it.get("orderId") as Number).toLong() == orderId } })
        assertTrue(docs("InventoryItem").any { (it.get("mrp") as Number).toDouble() == 30.0 })
        assertTrue(docs("Party").any { it.get("mobileNumber") == "9000000009" })
        // the new product and its inventory row reach the cloud with their stored ids
        fun mine(c: String) = store.collection(c).whereEqualTo("createdBy", "910000000005").get().result.documents
        assertTrue(mine("Product").any { it.get("productName") == "Handmade Soap" && (it.get("productId") as Number).toLong() == soapIds.first })
        assertTrue(mine("InventoryItem").any { (it.get("id") as Number).toLong() == soapIds.second })
        // the cart is emptied once checked out
        assertEquals(0, c.findViewById<RecyclerView>(R.id.rvItemList).adapter!!.itemCount)
    }

    @Test
    fun emptyCart_showsErrorAndSavesNothing() {
        val c = cart("9000000010", "Ravi", 0.0, arrayListOf())
        c.findViewById<Button>(R.id.btnSave).performClick()
        assertEquals(app.getString(R.string.error_empty_item_list), ShadowToast.getTextOfLatestToast())
        // Validation must come before any save: no party exists for this mobile.
        assertEquals(null, runBlocking { db.partyDao().findByMobileNumber("9000000010") })
    }

    @Test
    fun previousDue_partPaid_balanceIsDueMinusOrderPlusReceived() {
        party("9000000011", -150.0)
        // Worked balance: -150 - 100 + 60 = -190, and the SALE transaction records the 60
        // received, not the 100 order.
        checkout(cart("9000000011", "P", -150.0, arrayListOf(item("Tea", 1.0, 100.0))), "60")
        assertEquals(-190.0, partyOf("9000000011").partyBalance!!, 0.001)
        assertEquals(listOf("SALE" to 60.0), transactions("9000000011"))
    }

    @Test
    fun creditLargerThanOrder_nothingToReceive_creditIsDrawnDown() {
        party("9000000012", 500.0)
        val c = cart("9000000012", "P", 500.0, arrayListOf(item("Tea", 1.0, 100.0)))
        val adjusted = c.findViewById<View>(R.id.previousDueAmountView)
        // A credit of 500 covers the order of 100, so the row shows the adjusted amount of 100 and
        // the received field is disabled.
        assertEquals(app.getString(R.string.adjusted_due_amount), adjusted.findViewById<TextView>(R.id.lblAmount).text.toString())
        assertEquals("100.00", adjusted.findViewById<TextView>(R.id.txtAmount).text.toString())
        assertFalse(c.findViewById<EditText>(R.id.txtReceivedAmount).isEnabled)
        checkout(c)
        // 500 - 100 = 400 credit left; the SALE transaction records 100.
        assertEquals(400.0, partyOf("9000000012").partyBalance!!, 0.001)
        assertEquals(listOf("SALE" to 100.0), transactions("9000000012"))
    }

    @Test
    fun overpayment_writesReceiptAndPaymentIn() {
        MainApplication.instance.preferenceUtil.setString("PHONE_NUMBER", "+910000000013")
        party("9000000013", -150.0)
        val c = cart("9000000013", "P", -150.0, arrayListOf(item("Tea", 1.0, 100.0)))
        // The default received amount is 150 due + 100 order = 250.00.
        assertEquals("250.00", c.findViewById<EditText>(R.id.txtReceivedAmount).text.toString())
        checkout(c)
        val pid = partyOf("9000000013").pid!!
        // -150 - 100 + 250 = 0; the 150 that covers the old due becomes a receipt and a PAYMENT-IN
        // transaction next to the SALE of 100.
        assertEquals(0.0, partyOf("9000000013").partyBalance!!, 0.001)
        assertEquals(setOf("SALE" to 100.0, "PAYMENT-IN" to 150.0), transactions("9000000013").toSet())
        val receipt = runBlocking { db.receiptDao().getAll() }.single { it.partyId == pid }
        assertEquals(150.0, receipt.receiptAmount, 0.001)
        assertNotNull(receipt.receiptDate)
        // the sale, the receipt and the payment-in all reach the cloud, with their stored ids
        fun mine(c: String) = FirebaseFirestore.getInstance().collection(c).whereEqualTo("createdBy", "910000000013").get().result.documents
        // Waits until both transactions and the one receipt have been uploaded under this number.
        assertTrue(idleUntil { mine("Transaction").size == 2 && mine("Receipt").size == 1 })
        val stored = runBlocking { db.transactionDao().findByPartyId(pid) }.map { it.typeCode to it.transactionId }.toSet()
        // The uploaded transactionId values must equal the ids stored locally, type by type.
        assertEquals(stored, mine("Transaction").map { it.get("typeCode") to (it.get("transactionId") as Number).toLong() }.toSet())
    }
}
