/*
 * Exercises the add-sale area end to end under Robolectric, hosting the real fragments and
 * activities and driving them through their views rather than calling their logic directly. Before
 * each test, `seed` stores a currency symbol, one party with a negative balance and one product
 * with its inventory prices; after each test, `resetDatabase` runs. The helpers cover the steps a
 * device would do: hosting a fragment, picking from an autocomplete dropdown, marshalling intents
 * between screens and laying out a recycler row. Cart hand-offs go through `parceled`, so each
 * receiving screen works on copies. Most checks wait on the main looper with `idleUntil`, because
 * searches and saves finish asynchronously.
 */
package com.drarorio.singlepos

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.drarorio.singlepos.activities.CartProductListActivity
import com.drarorio.singlepos.activities.InvoiceActivity
import com.drarorio.singlepos.database.model.BillingItem
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.fragments.AddItemFragment
import com.drarorio.singlepos.fragments.AddSalesFragment
import com.drarorio.singlepos.fragments.AddSalesFragmentNew
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 1-4, 6, 7 of the add-sale area, driven through the screens as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class SaleJobsTest {
    /**
     * The application is cast to `MainApplication`, so these tests only run with that class
     * configured as the Robolectric application.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * A getter rather than a stored value, so each use reads whatever database
     * `MainApplication.instance` holds at that moment, including after the database is reset
     * between tests.
     */
    private val db get() = MainApplication.instance.database!!
    private fun str(id: Int) = app.getString(id)

    @Before
    fun seed() { runBlocking {
        // The currency symbol shows up later as the "Rs " prefix on the invoice total in job 6.
        MainApplication.instance.preferenceUtil.setString("CURRENCY_SYMBOL", "Rs")
        // A balance of -150 is shown as "-150.00" in red on the add-sale screen, and as a previous
        // due of 150.00 in the cart.
        db.partyDao().insert(Party().apply { partyName = "Asha"; mobileNumber = "9876543210"; partyBalance = -150.0 })
        // The id returned by the insert links the inventory row below to this product.
        val pid = db.productDao().insert(Product().apply { productName = "Sugar" })
        db.inventoryItemDao().insert(InventoryItem().apply {
            // These prices drive job 2: an MRP of 50 less a 10% discount (5.00) gives a rate of
            // 45; with no tax, the price with tax is also 45.
            productId = pid; mrp = 50.0; sellPrice = 45.0; sellPriceWithTax = 45.0
            discountRate = 10.0; discountAmount = 5.0; openingStock = 10.0; taxPercentage = 0.0
        })
    } }

    @After
    fun dropDatabase() = resetDatabase()

    /**
     * Hosts the fragment in a plain activity that is already set up, so its view exists as soon as
     * this returns.
     */
    private fun <F : Fragment> host(fragment: F): Pair<AppCompatActivity, F> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // `commitNow` runs the transaction synchronously; with a plain `commit`, `requireView()`
        // in `v` would throw until the looper ran.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /** Types, waits for the suggestions, and picks the first one as a tap in the dropdown does:
     *  the dropdown writes the item's text into the field, then tells the item-click listener.
     *  A query that finishes before its coroutine suspends runs the text's search at once, ahead
     *  of the click; [clickFirst] delivers the click first so a pick doesn't hang on that timing. */
    private fun pick(view: AutoCompleteTextView, text: String, clickFirst: Boolean = false) {
        view.setText(text)
        idleUntil { (view.adapter?.count ?: 0) > 0 }
        // The `ListView` is never attached to a window; it exists only because the click listener
        // expects an `AdapterView` that shares the dropdown's adapter.
        val list = ListView(view.context).apply { adapter = view.adapter }
        if (clickFirst) view.onItemClickListener.onItemClick(list, null, 0, 0)
        // Writes the first suggestion's text into the field, as the dropdown does, so the search
        // for that exact text also runs.
        view.setText(list.adapter.getItem(0).toString())
        if (!clickFirst) view.onItemClickListener.onItemClick(list, null, 0, 0)
        // Drains the main looper so whatever the click or the text change posted has run before
        // the caller checks the form.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** An Intent as the receiving screen gets it on a device: marshalled, so its extras are copies. */
    private fun parceled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // The parcel has to be rewound to position 0 after writing, or `createFromParcel` would
        // read from the end and find nothing.
        parcel.setDataPosition(0)
        // The parcel is recycled only after the new Intent has been built from it.
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    private fun row(rv: RecyclerView, position: Int, id: Int): View {
        // Idles first so the RecyclerView lays out its rows; a row that is not bound yet gives a
        // null holder, and the `!!` then throws.
        shadowOf(Looper.getMainLooper()).idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /**
     * Sell price and price with tax both equal the MRP, with no tax, so a line's total is quantity
     * times MRP: two at 30 gives 60.
     */
    private fun item(name: String, qty: Double, mrp: Double) = BillingItem().apply {
        productName = name; quantity = qty; this.mrp = mrp; sellPrice = mrp; sellPriceWithTax = mrp; taxPercentage = 0.0
    }

    @Test
    fun job1_findCustomer_listsPartiesAndShowsBalance() {
        val (_, f) = host(AddSalesFragmentNew())
        val mobile = f.v<AutoCompleteTextView>(R.id.txtMobileNumber)
        // A partial number is enough for the suggestion list, shown as "number - name".
        mobile.setText("98765")
        assertTrue(idleUntil { (mobile.adapter?.count ?: 0) > 0 })
        assertEquals("9876543210 - Asha", mobile.adapter.getItem(0).toString())
        // Typing the full number fills in the customer name and reveals the balance and
        // add-product areas.
        mobile.setText("9876543210")
        assertTrue(idleUntil { f.v<TextView>(R.id.txtCustomerName).text.toString() == "Asha" })
        assertEquals(View.VISIBLE, f.v<View>(R.id.balanceView).visibility)
        assertEquals("-150.00", f.v<TextView>(R.id.txtBalance).text.toString())
        assertEquals(app.getColor(R.color.red), f.v<TextView>(R.id.txtBalance).currentTextColor)
        assertEquals(View.VISIBLE, f.v<View>(R.id.addProductView).visibility)
        // the filters keep 10 characters at most and refuse a span with a sign in it
        mobile.setText("98765432101234")
        assertEquals("9876543210", mobile.text.toString())
        mobile.setText("98765-43210")
        assertEquals("", mobile.text.toString())
    }

    @Test
    fun job2_pickProduct_fillsFormAndRecomputes() {
        val (_, f) = host(AddSalesFragmentNew())
        // Only `txtProductName` is picked; the customer is left empty, so the form fills from the
        // product alone.
        pick(f.v(R.id.txtProductName), "Sug")
        assertTrue(idleUntil { f.v<EditText>(R.id.txtMRP).text.toString() == "50.00" })
        assertEquals("45.00", f.v<EditText>(R.id.txtRate).text.toString())
        assertEquals("1", f.v<EditText>(R.id.txtQuantity).text.toString())
        assertEquals("5.00", f.v<EditText>(R.id.txtDiscountAmount).text.toString())
        assertEquals("45.00", f.v<TextView>(R.id.txtTotalAmount).text.toString())
        // Changing the quantity to 2 rescales the discount amount at the same 10%: subtotal 2 × 50
        // = 100, discount 10, total 90.
        f.v<EditText>(R.id.txtQuantity).setText("2")
        assertEquals("10.00", f.v<EditText>(R.id.txtDiscountAmount).text.toString())
        assertEquals("100.00", f.v<TextView>(R.id.txtSubtotal).text.toString())
        assertEquals("90.00", f.v<TextView>(R.id.txtTotalAmount).text.toString())
        // A typed discount amount works back to the rate: 20 of 100 is 20.0%, the unit rate
        // becomes 50 − 10 = 40, and 2 × 40 gives 80.
        f.v<EditText>(R.id.txtDiscountAmount).setText("20")
        assertEquals("20.0", f.v<EditText>(R.id.txtDiscountRate).text.toString())
        assertEquals("40.00", f.v<EditText>(R.id.txtRate).text.toString())
        assertEquals("80.00", f.v<TextView>(R.id.txtTotalAmount).text.toString())
    }

    @Test
    fun job3_addToCart_checksAndAcceptsHandTypedProduct() {
        val (_, f) = host(AddSalesFragmentNew())
        val save = f.v<Button>(R.id.btnSave)
        // With every field empty, one Save marks each of the four required fields with its own
        // error at the same time.
        save.performClick()
        assertEquals(str(R.string.error_empty_mobile_number), f.v<EditText>(R.id.txtMobileNumber).error)
        assertEquals(str(R.string.error_empty_product_name), f.v<EditText>(R.id.txtProductName).error)
        assertEquals(str(R.string.error_invalid_qty), f.v<EditText>(R.id.txtQuantity).error)
        assertEquals(str(R.string.error_empty_mrp), f.v<EditText>(R.id.txtMRP).error)
        // The second round is invalid in three ways: a five-digit mobile number, a name that
        // starts with a digit, and a discount of 20 against an MRP of 10.
        f.v<EditText>(R.id.txtMobileNumber).setText("90000")
        f.v<EditText>(R.id.txtCustomerName).setText("1Ravi")
        f.v<EditText>(R.id.txtProductName).setText("Handmade Soap")
        f.v<EditText>(R.id.txtQuantity).setText("1")
        f.v<EditText>(R.id.txtMRP).setText("10")
        f.v<EditText>(R.id.txtDiscountAmount).setText("20")
        save.performClick()
        assertEquals(str(R.string.error_invalid_mobile_number), f.v<EditText>(R.id.txtMobileNumber).error)
        assertEquals(str(R.string.error_invalid_customer_name), f.v<EditText>(R.id.txtCustomerName).error)
        assertEquals(str(R.string.error_invalid_mrp_rate), f.v<EditText>(R.id.txtDiscountAmount).error)
        f.v<EditText>(R.id.txtMobileNumber).setText("9000000001")
        f.v<EditText>(R.id.txtCustomerName).setText("Ravi")
        // Clearing the discount removes the last error; the product is typed by hand and never
        // picked, and it is still accepted.
        f.v<EditText>(R.id.txtDiscountAmount).setText("")
        save.performClick()
        assertEquals("1", f.v<TextView>(R.id.txtCartBadgeCount).text.toString())
        assertEquals(View.VISIBLE, f.v<View>(R.id.relCartView).visibility)
        // After an item goes into the cart, the product field is cleared for the next entry.
        assertEquals("", f.v<EditText>(R.id.txtProductName).text.toString())
    }

    @Test
    fun job4_cart_editsRowsAndReturnsListToAddSale() {
        val (host, f) = host(AddSalesFragmentNew())
        // Picking the customer first sets the party whose balance the cart later shows as a
        // previous due.
        pick(f.v(R.id.txtMobileNumber), "98765")
        pick(f.v(R.id.txtProductName), "Sug")
        idleUntil { f.v<EditText>(R.id.txtMRP).text.isNotEmpty() }
        // The first Save waits until the MRP is filled; if it were still empty, the Sugar row
        // would be refused with an error.
        f.v<Button>(R.id.btnSave).performClick()
        f.v<EditText>(R.id.txtProductName).setText("Soap")
        f.v<EditText>(R.id.txtQuantity).setText("1")
        f.v<EditText>(R.id.txtMRP).setText("30")
        f.v<Button>(R.id.btnSave).performClick()
        // Tapping the cart area starts the cart screen for a result; the host keeps that request
        // so the result can be delivered back below.
        f.v<View>(R.id.relCartView).performClick()
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(-150.0, started.intent.getDoubleExtra("PARTY_BALANCE", 0.0), 0.0)
        // The cart is built from a marshalled copy of the intent, as on a device, so edits in the
        // cart never reach the fragment's own list objects.
        val cart = Robolectric.buildActivity(CartProductListActivity::class.java, parceled(started.intent)).setup().get()
        val rv = cart.v<RecyclerView>(R.id.rvItemList)
        assertEquals(2, rv.adapter!!.itemCount)
        // Sugar 50 less 5 + Soap 30 = 75; previous due 150 -> payable and received 225
        assertEquals("225.00", cart.v<EditText>(R.id.txtReceivedAmount).text.toString())
        val prev = cart.v<View>(R.id.previousDueAmountView)
        assertEquals(str(R.string.previous_due_amount), prev.findViewById<TextView>(R.id.lblAmount).text.toString())
        assertEquals("150.00", prev.findViewById<TextView>(R.id.txtAmount).text.toString())
        // Row 0 is Sugar: one more at 45 takes the total quantity from 2 to 3 and the received
        // amount from 225 to 270.
        row(rv, 0, R.id.ivPlus).performClick()
        assertEquals("3", cart.v<TextView>(R.id.txtTotalQty).text.toString())
        assertEquals("270.00", cart.v<EditText>(R.id.txtReceivedAmount).text.toString())
        // Two taps on minus leave the total quantity at 2, not 1, so the second tap does not take
        // Sugar below a quantity of 1.
        row(rv, 0, R.id.ivMinus).performClick()
        row(rv, 0, R.id.ivMinus).performClick()
        assertEquals("2", cart.v<TextView>(R.id.txtTotalQty).text.toString())
        // 500 is more than the 225 payable, and the field shows an error for it.
        cart.v<EditText>(R.id.txtReceivedAmount).setText("500")
        assertEquals(str(R.string.error_invalid_received_amount), cart.v<EditText>(R.id.txtReceivedAmount).error)
        // Removal asks for confirmation first; only the dialog's Yes button drops the row.
        row(rv, 0, R.id.btnRemove).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnYes).performClick()
        assertEquals(1, rv.adapter!!.itemCount)
        // Going back returns `RESULT_OK` with the edited list, which the host receives as a
        // parcelled copy; the badge then counts the one remaining item.
        cart.onBackPressed()
        val result = shadowOf(cart)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        shadowOf(host).receiveResult(started.intent, result.resultCode, parceled(result.resultIntent))
        assertEquals("1", f.v<TextView>(R.id.txtCartBadgeCount).text.toString())
    }

    @Test
    fun job6_invoiceScreen_showsInvoiceAndSharesOnWhatsApp() {
        // The country code becomes the "+91" prefix of the phone number in the share link checked
        // at the end.
        MainApplication.instance.preferenceUtil.setString("COUNTRY_CODE", "91")
        MainApplication.instance.preferenceUtil.setString("BUSINESS_OBJECT",
            """{"businessName":"Corner Store","businessAddress":"1 Main Rd","mobileNumber":"9111111111","gstNumber":"GST123"}""")
        // Registers the package with the shadow package manager, so a lookup for it succeeds and
        // the share button can show.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        // an invoice that is not there: sharing it does nothing
        val missing = Robolectric.buildActivity(InvoiceActivity::class.java,
            Intent(app, InvoiceActivity::class.java).putExtra("REFERENCE_ID", -1L)).setup().get()
        // Lets the lookup for reference -1 finish before the share button is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        missing.v<Button>(R.id.btnWhatsapp).performClick()
        assertNull(shadowOf(missing).nextStartedActivity)
        // The cart is opened directly with one item (2 × 30 = 60), without the add-sale screen.
        val cart = Robolectric.buildActivity(CartProductListActivity::class.java, Intent(app, CartProductListActivity::class.java)
            .putExtra("CUSTOMER_MOBILE", "9876543210").putExtra("CUSTOMER_NAME", "Asha")
            .putExtra("BILLING_ITEM_LIST", arrayListOf(item("Soap", 2.0, 30.0)))).setup().get()
        cart.v<Button>(R.id.btnSave).performClick()
        var next: Intent? = null
        // Saving writes the order asynchronously and then starts the invoice screen, so the test
        // waits until that start appears.
        assertTrue(idleUntil { next = shadowOf(cart).nextStartedActivity; next != null })
        val orderId = next!!.getLongExtra("REFERENCE_ID", 0)
        val invoice = Robolectric.buildActivity(InvoiceActivity::class.java, next).setup().get()
        assertTrue(idleUntil { invoice.v<TextView>(R.id.txtCustomerName).text.toString() == "Asha" })
        assertEquals("Corner Store", invoice.v<TextView>(R.id.txtStoreName).text.toString())
        assertEquals(orderId.toString(), invoice.v<TextView>(R.id.txtInvoiceNumber).text.toString())
        // The total combines the seeded currency symbol with the 60.00 from the single line.
        assertEquals("Rs 60.00", invoice.v<TextView>(R.id.txtTotalAmount).text.toString())
        assertEquals(1, invoice.v<RecyclerView>(R.id.rvItemList).adapter!!.itemCount)
        assertEquals(View.VISIBLE, invoice.v<View>(R.id.btnWhatsapp).visibility)
        invoice.v<Button>(R.id.btnWhatsapp).performClick()
        val share = shadowOf(invoice).nextStartedActivity.data.toString()
        // The link's text is URL-encoded, so spaces in the business name appear as %20.
        assertTrue(share, share.startsWith("https://api.whatsapp.com/send?phone=+919876543210&text="))
        assertTrue(share.contains("Corner%20Store"))
    }

    @Test
    fun job7_olderAddSaleScreen_addsItemsInDialogAndSaves() {
        // The stored phone number, without its "+", is the `createdBy` value the Firestore query
        // at the end filters on.
        MainApplication.instance.preferenceUtil.setString("PHONE_NUMBER", "+910000000007")
        val (host, f) = host(AddSalesFragment())
        pick(f.v(R.id.txtMobileNumber), "98765")
        assertEquals("Asha", f.v<TextView>(R.id.txtCustomerName).text.toString())
        f.v<Button>(R.id.btnAddItem).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The add-item dialog is found through the fragment manager by its tag once the looper has
        // run the show transaction.
        val dialog = f.parentFragmentManager.findFragmentByTag("ADD_ITEM") as AddItemFragment
        // The dialog's search can finish before its coroutine suspends, so the click goes first
        // here; see `pick`.
        pick(dialog.v(R.id.txtProductName), "Sug", clickFirst = true)
        // a product from the list has its prices locked
        val mrp = dialog.v<EditText>(R.id.txtMRP)
        idleUntil { mrp.text.toString() == "50.00" && !mrp.isEnabled }
        assertEquals("50.00 locked", mrp.text.toString() + if (mrp.isEnabled) " unlocked" else " locked")
        val name = dialog.v<AutoCompleteTextView>(R.id.txtProductName)
        // The adapter is kept so the test can see the dialog replace it after "Save and new"
        // resets the form.
        val picked = name.adapter
        dialog.v<Button>(R.id.btnSaveAndNew).performClick()
        // A new adapter shows the form was reset for the next item.
        assertTrue(idleUntil { name.adapter !== picked })
        val before = name.adapter
        name.setText("Soap")
        // Typing a name that is not in the list swaps the adapter again and unlocks the MRP field
        // for hand entry.
        assertTrue(idleUntil { name.adapter !== before && dialog.v<EditText>(R.id.txtMRP).isEnabled })
        dialog.v<EditText>(R.id.txtQuantity).setText("2")
        // a lone "." is no MRP: a discount typed against it and Save are taken without a crash
        dialog.v<EditText>(R.id.txtMRP).setText(".")
        dialog.v<EditText>(R.id.txtDiscountAmount).setText("5")
        dialog.v<Button>(R.id.btnSave).performClick()
        // The "." is rejected as an empty MRP, not parsed as a number.
        assertEquals(str(R.string.error_empty_mrp), dialog.v<EditText>(R.id.txtMRP).error)
        dialog.v<EditText>(R.id.txtDiscountAmount).setText("")
        dialog.v<EditText>(R.id.txtMRP).setText("30")
        dialog.v<Button>(R.id.btnSave).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, f.v<RecyclerView>(R.id.rvItemList).adapter!!.itemCount)
        // 45 + 60 = 105 plus the previous due 150
        assertEquals("255.00", f.v<TextView>(R.id.txtNetAmount).text.toString())
        // Receiving exactly the 105 for the items leaves the party's balance at -150, which the
        // database check below confirms.
        f.v<EditText>(R.id.txtReceivedAmount).setText("105")
        f.v<Button>(R.id.btnSave).performClick()
        var next: Intent? = null
        assertTrue(idleUntil { next = shadowOf(host).nextStartedActivity; next != null })
        assertEquals(InvoiceActivity::class.java.name, next!!.component!!.className)
        val orderId = next!!.getLongExtra("REFERENCE_ID", 0)
        runBlocking {
            assertEquals(2, db.invoiceItemDao().findByOrderId(orderId)!!.size)
            // The balance is unchanged because the received amount covered only this sale, not the
            // previous due.
            assertEquals(-150.0, db.partyDao().findByMobileNumber("9876543210")!!.partyBalance!!, 0.001)
            assertNotNull(db.productDao().findProducts("Soap").firstOrNull())
        }
        // the new product's cloud copy carries its stored id
        val soapId = runBlocking { db.productDao().findProducts("Soap").first().productId }
        // Waits for the cloud write, matching on `createdBy` and on the Soap `productId` equal to
        // the local row's id.
        assertTrue(idleUntil { FirebaseFirestore.getInstance().collection("Product").whereEqualTo("createdBy", "910000000007")
            .get().result.documents.any { it.get("productName") == "Soap" && (it.get("productId") as Number).toLong() == soapId } })
    }
}
