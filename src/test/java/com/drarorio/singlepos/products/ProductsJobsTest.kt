/*
 * Drives the product screens end to end under Robolectric: the product list, search, adding,
 * save-and-new, editing and deleting, plus the add form's price rules and input checks. Tests seed
 * rows straight through the DAOs, build ProductListActivity or AddProductActivity, and poll the
 * main looper with waitUntil until the background loads settle. The list starts the form for a
 * result. openAddFrom builds the form from that exact intent, and giveBack returns the form's
 * result to the list, so later checks see the list as refreshed on that result. Firestore writes
 * are counted by querying documents whose createdBy equals this run's phone value, so separate
 * runs do not count each other's documents.
 */
package com.drarorio.singlepos.products

import com.drarorio.singlepos.idleUntil
import com.drarorio.singlepos.resetDatabase
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.AddProductActivity
import com.drarorio.singlepos.activities.ProductListActivity
import com.drarorio.singlepos.database.AppDatabase
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.TaxRate
import com.drarorio.singlepos.util.FirestoreUtil
import com.drarorio.singlepos.controls.EmptyView
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductsJobsTest {
    /**
     * System.nanoTime makes the phone value unique to this run. setUp stores it as PHONE_NUMBER
     * with a leading plus, while firestoreCount filters createdBy on the value without the plus.
     */
    private val phone = "91" + System.nanoTime()
    private val db get() = MainApplication.instance.database!!

    @Before
    fun setUp() {
        // The list formats prices with this symbol, giving row texts such as "Rs 25.50".
        MainApplication.instance.preferenceUtil.setString("CURRENCY_SYMBOL", "Rs")
        MainApplication.instance.preferenceUtil.setString("PHONE_NUMBER", "+$phone")
        // Setup waits up to 30 s for the seeded tax rates, which the form's tax picker needs; a
        // timeout fails the test.
        waitUntil(30_000) { runBlocking { db.taxRateDao().getAll() }.isNotEmpty() } // seeded on first open
    }

    @After
    fun tearDown() = resetDatabase()

    // --- helpers: wait, seed, read the list, fill the form, hand a result back to the list ---
    private fun waitUntil(millis: Long = 10_000, cond: () -> Boolean) {
        // Turns a false from idleUntil into a failed assertion with a "timed out" message.
        assertTrue("timed out", idleUntil(millis, cond))
    }

    /**
     * Inserts a product together with its inventory row. The purchase price is half the sale
     * price, and the opening stock is always 5, which the list shows as "5.0" and the edit form as
     * "5".
     */
    private fun seed(name: String, code: String = "", hsn: String = "", price: Double = 100.0, tax: Double = 0.0): Long =
        runBlocking {
            val id = db.productDao().insert(Product().apply {
                productName = name; productCode = code; hsn_sac_code = hsn
            })
            db.inventoryItemDao().insert(InventoryItem().apply {
                productId = id; sellPrice = price; mrp = price; purchasePrice = price / 2; openingStock = 5.0; taxPercentage = tax
            })
            id
        }

    private fun openList() = Robolectric.buildActivity(ProductListActivity::class.java).setup().get()

    /**
     * RecyclerView makes no child views until it is measured and laid out, so the list is laid out
     * at a fixed 480 by 3000 size. Each row then becomes its name, rate, code, HSN and stock
     * texts.
     */
    private fun rows(list: Activity): List<List<String>> {
        val rv = list.findViewById<RecyclerView>(R.id.rvProductList)
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 3000)
        return (0 until rv.childCount).map { i ->
            listOf(R.id.txtProductName, R.id.txtRate, R.id.txtProductCode, R.id.txtHSN, R.id.txtStock)
                .map { rv.getChildAt(i).findViewById<TextView>(it).text.toString() }
        }
    }

    private fun names(list: Activity) = rows(list).map { it[0] }

    /**
     * Calling rows first lays the list out so the child has bounds. A down and then an up at the
     * row's vertical middle count as a tap on that row.
     */
    private fun tapRow(list: Activity, index: Int) {
        rows(list)
        val rv = list.findViewById<RecyclerView>(R.id.rvProductList)
        val child = rv.getChildAt(index)
        val y = (child.top + child.bottom) / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    /** Starts the AddProductActivity the list asked for, with the list's own intent. */
    private fun openAddFrom(list: Activity): Pair<Intent, AddProductActivity> {
        // The list starts the form with startActivityForResult, so the intent is read from the
        // for-result record. That same intent object is later handed to receiveResult.
        val intent = shadowOf(list).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(AddProductActivity::class.java, intent).setup().get()
    }

    private fun giveBack(list: Activity, request: Intent, add: Activity) {
        // The result is handed back only after the form has finished itself.
        assertTrue(add.isFinishing)
        shadowOf(list).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)

    /**
     * Each field's old error is cleared first, so a later check sees only the error raised by the
     * next save; the stock field defaults to empty.
     */
    private fun fill(a: Activity, name: String, mrp: String, sale: String, purchase: String, stock: String = "") {
        mapOf(R.id.txtProductName to name, R.id.txtMRP to mrp, R.id.txtSaleRate to sale,
            R.id.txtPurchaseRate to purchase, R.id.txtStock to stock).forEach { (id, v) ->
            text(a, id).error = null
            text(a, id).text = v
        }
    }

    private fun pickTax(a: Activity, value: Double) {
        val txtTaxRate = a.findViewById<AutoCompleteTextView>(R.id.txtTaxRate)
        // the tax list loads on IO and a click hands the list loaded so far: click until it holds the rate
        waitUntil {
            txtTaxRate.performClick()
            txtTaxRate.adapter?.let { rates -> (0 until rates.count).any { (rates.getItem(it) as TaxRate).taxValue == value } } == true
        }
        // Idling lets the popup that the last click opened appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val dropDown = shadowOf(RuntimeEnvironment.getApplication()).latestListPopupWindow.listView!!
        val adapter = dropDown.adapter
        val index = (0 until adapter.count).first { (adapter.getItem(it) as TaxRate).taxValue == value }
        // Clicking the item in the popup's list runs the same selection path as a user's tap. The
        // field then shows the chosen TaxRate's toString text.
        dropDown.performItemClick(adapter.getView(index, null, dropDown), index, index.toLong())
        assertEquals(adapter.getItem(index).toString(), txtTaxRate.text.toString())
    }

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun firestoreCount(collection: String, key: String, value: Long): Int {
        // The value -1 marks a query that has not completed yet, and waitUntil polls until the
        // listener sets the real count.
        var count = -1
        shadowOf(Looper.getMainLooper()).idle() // lets the app's pending Firestore listeners run first
        FirebaseFirestore.getInstance().collection(collection).whereEqualTo("createdBy", phone)
            .whereEqualTo(key, value).get().addOnCompleteListener { count = it.result.documents.size }
        waitUntil { count >= 0 }
        return count
    }

    // --- jobs ---
    @Test
    fun productsList_emptyThenRows() {
        val empty = openList()
        // The empty view appears once the load over the empty table has finished.
        waitUntil { empty.findViewById<EmptyView>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(empty.getString(R.string.no_products),
            empty.findViewById<TextView>(R.id.txtEmptyData).text.toString())
        assertEquals(empty.getString(R.string.products), text(empty, R.id.lblTitle).text.toString())

        // The first list stays open. A second list is built after seeding so that it loads the new
        // row, which shows "-" for the empty code, 25.5 formatted as "Rs 25.50", and a stock of
        // 5.0.
        seed("Soap", hsn = "3401", price = 25.5)
        val list = openList()
        waitUntil { rows(list).isNotEmpty() }
        assertEquals(listOf(listOf("Soap", "Rs 25.50", "-", "3401", "5.0")), rows(list))
        assertEquals(View.GONE, list.findViewById<EmptyView>(R.id.emptyView).visibility)
    }

    @Test
    fun productsSearch_narrowsClearsAndHidesKeyboard() {
        seed("Apple Juice"); seed("Banana"); seed("Green Apple")
        val list = openList()
        waitUntil { rows(list).size == 3 }
        val searchView = list.findViewById<SearchView>(R.id.searchView)
        // Search ignores case and matches inside names, so "apple" finds both products that
        // contain it, and an empty query brings all three back.
        searchView.setQuery("apple", false)
        waitUntil { names(list).toSet() == setOf("Apple Juice", "Green Apple") }
        searchView.setQuery("", false)
        waitUntil { rows(list).size == 3 }

        searchView.setQuery("ban", false)
        waitUntil { names(list) == listOf("Banana") }
        val searchText = searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        val imm = list.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is shown first, so the later check proves that the close button both hid it
        // and cleared the text.
        imm.showSoftInput(searchText, 0)
        searchView.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn).performClick()
        waitUntil { rows(list).size == 3 }
        assertEquals("", searchText.text.toString())
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun addProduct_savesLocallyAndToFirestoreAndListShowsIt() {
        val list = openList()
        click(list, R.id.btnAddProduct)
        val (request, add) = openAddFrom(list)
        assertEquals(add.getString(R.string.add_item), text(add, R.id.lblTitle).text.toString())
        assertEquals(View.GONE, add.findViewById<View>(R.id.btnDelete).visibility)
        // idleUntil with a condition that is already true idles the main looper once, which lets
        // the form's posted work run.
        waitUntil { true }
        val txtTaxRate = add.findViewById<AutoCompleteTextView>(R.id.txtTaxRate)
        txtTaxRate.performClick()
        // Before any pick, the tax dropdown holds every seeded rate.
        assertEquals(runBlocking { db.taxRateDao().getAll() }.size, txtTaxRate.adapter.count)

        fill(add, "Tea", "120", "118", "90", "10")
        pickTax(add, 18.0)
        click(add, R.id.btnSave)
        waitUntil { add.isFinishing }
        assertEquals(add.getString(R.string.success_product_added), ShadowToast.getTextOfLatestToast())

        val product = runBlocking { db.productDao().getAll() }.single()
        val item = runBlocking { db.inventoryItemDao().get(product.productId) }!!
        assertEquals("Tea", product.productName)
        // The tea is saved at a sale rate of 118 with 18% tax and the default tax-included
        // setting. That splits into 100 plus 18, so the stored price with tax is 118 and the tax
        // amount is 18.
        assertEquals(118.0, item.sellPriceWithTax, 0.001)
        assertEquals(18.0, item.taxAmount, 0.001)
        assertEquals(10.0, item.openingStock, 0.001)
        // Each saved row also appears exactly once in Firestore, found by its local id.
        assertEquals(1, firestoreCount("Product", "productId", product.productId))
        assertEquals(1, firestoreCount("InventoryItem", "id", item.id))

        // Once the result is handed back, the list reloads and shows the new product at its price
        // with tax.
        giveBack(list, request, add)
        waitUntil { names(list) == listOf("Tea") }
        assertEquals("Rs 118.00", rows(list)[0][1])
    }

    @Test
    fun saveAndNew_keepsEveryProductAndListShowsThemOnBack() {
        val list = openList()
        click(list, R.id.btnAddProduct)
        val (request, add) = openAddFrom(list)
        waitUntil { true }
        fill(add, "Pen", "10", "9", "5")
        // Save-and-new stores the product and clears the form for the next one instead of
        // finishing.
        click(add, R.id.btnSaveAndNew)
        waitUntil { text(add, R.id.txtProductName).text.isEmpty() }
        assertEquals("", text(add, R.id.txtMRP).text.toString())
        fill(add, "Ink", "50", "45", "30")
        click(add, R.id.btnSaveAndNew)
        waitUntil { runBlocking { db.productDao().getAll() }.size == 2 }
        waitUntil { text(add, R.id.txtProductName).text.isEmpty() }

        // After two save-and-new rounds, the back arrow still finishes with RESULT_OK, and the
        // list then shows both products.
        click(add, R.id.imgLeftView)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals(2, runBlocking { db.inventoryItemDao().getAll() }.size)
        giveBack(list, request, add)
        waitUntil { names(list).toSet() == setOf("Pen", "Ink") }
    }

    @Test
    fun editProduct_fillsFormUpdatesAndListShowsChange() {
        val id = seed("Rice", code = "R1", price = 50.0, tax = 18.0)
        val list = openList()
        waitUntil { rows(list).size == 1 }
        tapRow(list, 0)
        val (request, edit) = openAddFrom(list)
        // Tapping a row passes the product's id as PRODUCT_ID. The form loads that product in the
        // background, and the title switches to the edit title once the load lands.
        assertEquals(id, request.getLongExtra("PRODUCT_ID", 0))
        waitUntil { text(edit, R.id.lblTitle).text.toString() == edit.getString(R.string.edit_item) }
        assertEquals("Rice", text(edit, R.id.txtProductName).text.toString())
        assertEquals("R1", text(edit, R.id.txtProductCode).text.toString())
        // Stored doubles appear as they print ("50.0", "18.0"), but the stock appears as a whole
        // number ("5").
        assertEquals("50.0", text(edit, R.id.txtSaleRate).text.toString())
        assertEquals("5", text(edit, R.id.txtStock).text.toString())
        assertEquals("18.0", text(edit, R.id.txtTaxRate).text.toString())
        // Edit mode shows the delete button and hides save-and-new, the reverse of the add form.
        assertEquals(View.VISIBLE, edit.findViewById<View>(R.id.btnDelete).visibility)
        assertEquals(View.GONE, edit.findViewById<View>(R.id.btnSaveAndNew).visibility)

        text(edit, R.id.txtSaleRate).text = "45"
        click(edit, R.id.btnSave)
        waitUntil { edit.isFinishing }
        assertEquals(edit.getString(R.string.success_product_updated), ShadowToast.getTextOfLatestToast())
        // The update changes the existing row rather than inserting another, and the tax
        // percentage stays 18 because only the sale rate was changed.
        assertEquals(1, runBlocking { db.productDao().getAll() }.size)
        val item = runBlocking { db.inventoryItemDao().get(id) }!!
        assertEquals(45.0, item.sellPrice, 0.001)
        assertEquals(18.0, item.taxPercentage, 0.001)
        giveBack(list, request, edit)
        waitUntil { rows(list).firstOrNull()?.get(1) == "Rs 45.00" }
    }

    @Test
    fun deleteProduct_afterConfirmationRemovesEverywhere() {
        seed("Salt"); val id = seed("Sugar")
        // The seeded rows are written to Firestore directly, so the delete has remote copies to
        // remove.
        FirestoreUtil.saveObjectToFirestore("Product", runBlocking { db.productDao().findProductById(id) })
        FirestoreUtil.saveObjectToFirestore("InventoryItem", runBlocking { db.inventoryItemDao().get(id) })
        assertEquals(1, firestoreCount("Product", "productId", id))
        val list = openList()
        waitUntil { rows(list).size == 2 }
        tapRow(list, names(list).indexOf("Sugar"))
        val (request, edit) = openAddFrom(list)
        waitUntil { edit.findViewById<View>(R.id.btnDelete).visibility == View.VISIBLE }
        val inventoryId = runBlocking { db.inventoryItemDao().get(id) }!!.id
        assertEquals(1, firestoreCount("InventoryItem", "id", inventoryId))
        // Delete asks first, and only the yes button in the confirmation dialog removes anything.
        click(edit, R.id.btnDelete)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(edit.getString(R.string.delete_product),
            dialog.findViewById<TextView>(R.id.txtAlertMessage).text.toString())
        dialog.findViewById<Button>(R.id.btnYes).performClick()
        waitUntil { edit.isFinishing }

        // Both the inventory row and the product row are removed, locally and in Firestore, and
        // the other seeded product is kept. The form's result carries PRODUCT_DELETED.
        assertNull(runBlocking { db.inventoryItemDao().get(id) })
        assertEquals(listOf("Salt"), runBlocking { db.productDao().getAll() }.map { it.productName })
        assertEquals(0, firestoreCount("Product", "productId", id))
        assertEquals(0, firestoreCount("InventoryItem", "id", inventoryId))
        assertTrue(shadowOf(edit).resultIntent.getBooleanExtra("PRODUCT_DELETED", false))
        giveBack(list, request, edit)
        waitUntil { names(list) == listOf("Salt") }

        // a product with no inventory row is deleted on its own
        val pepper = runBlocking { db.productDao().insert(Product().apply { productName = "Pepper" }) }
        // The form is built directly with a PRODUCT_ID extra, without going through the list.
        val lone = Robolectric.buildActivity(AddProductActivity::class.java,
            Intent(list, AddProductActivity::class.java).putExtra("PRODUCT_ID", pepper)).setup().get()
        waitUntil { lone.findViewById<View>(R.id.btnDelete).visibility == View.VISIBLE }
        click(lone, R.id.btnDelete)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnYes).performClick()
        waitUntil { lone.isFinishing }
        assertEquals(listOf("Salt"), runBlocking { db.productDao().getAll() }.map { it.productName })
        assertTrue(shadowOf(lone).resultIntent.getBooleanExtra("PRODUCT_DELETED", false))
    }

    // --- rules the jobs rest on ---
    @Test
    fun priceRules_taxIncludedOrAdded_discountIsMrpMinusSaleRate() {
        val add = Robolectric.buildActivity(AddProductActivity::class.java).setup().get()
        waitUntil { true }
        fill(add, "Oil", "118", "118", "90")
        pickTax(add, 18.0)
        // getBillingItem reads the form into an item without saving. With tax included, a sale
        // rate of 118 at 18% splits into 100 plus 18 tax, so the price with tax stays 118.
        var item = add.getBillingItem()
        assertTrue(item.taxIncluded)
        assertEquals(118.0, item.sellPriceWithTax, 0.001)
        assertEquals(18.0, item.taxAmount, 0.001)

        fill(add, "Oil", "120", "100", "90")
        // With tax excluded, 100 plus 18% gives 118 with tax and 18 tax. The discount is MRP minus
        // sale rate, 120 − 100 = 20, and its rate is 20 / 120 × 100 ≈ 16.667.
        add.findViewById<RadioGroup>(R.id.rgTaxIncludeExclude).check(R.id.rbWithoutTaxes)
        item = add.getBillingItem()
        assertFalse(item.taxIncluded)
        assertEquals(118.0, item.sellPriceWithTax, 0.001)
        assertEquals(18.0, item.taxAmount, 0.001)
        assertEquals(20.0, item.discountAmount, 0.001)
        assertEquals(16.667, item.discountRate, 0.0001)
    }

    @Test
    fun inputChecks_eachShowsItsErrorAndSavesNothing() {
        val add = Robolectric.buildActivity(AddProductActivity::class.java).setup().get()
        // Each case fills name, MRP, sale rate and purchase rate, and names the field and the
        // error a save must set. Per field, the checks run empty, then ".", then zero. Two
        // cross-field rules follow: a sale rate above the MRP (130 > 120) fails, and a purchase
        // rate above the sale rate (110 > 100) fails. A sale rate equal to the MRP passes, as the
        // price-rules test shows.
        val cases = listOf(
            listOf("", "120", "100", "90") to (R.id.txtProductName to R.string.error_empty_product_name),
            listOf("A", "", "100", "90") to (R.id.txtMRP to R.string.error_empty_mrp),
            listOf("A", ".", "100", "90") to (R.id.txtMRP to R.string.error_invalid_mrp),
            listOf("A", "0", "100", "90") to (R.id.txtMRP to R.string.error_mrp_0),
            listOf("A", "120", "", "90") to (R.id.txtSaleRate to R.string.error_empty_rate),
            listOf("A", "120", ".", "90") to (R.id.txtSaleRate to R.string.error_invalid_rate),
            listOf("A", "120", "0", "90") to (R.id.txtSaleRate to R.string.error_sell_rate_0),
            listOf("A", "120", "100", "") to (R.id.txtPurchaseRate to R.string.error_empty_rate),
            listOf("A", "120", "100", ".") to (R.id.txtPurchaseRate to R.string.error_invalid_purchase_rate),
            listOf("A", "120", "100", "0") to (R.id.txtPurchaseRate to R.string.error_purchase_rate_0),
            listOf("A", "120", "130", "90") to (R.id.txtSaleRate to R.string.error_invalid_sell_rate),
            listOf("A", "120", "100", "110") to (R.id.txtPurchaseRate to R.string.error_invalid_purchase_rate_sale),
        )
        for ((values, expected) in cases) {
            fill(add, values[0], values[1], values[2], values[3])
            click(add, R.id.btnSave)
            // Passing the case's values as the message makes a failing assertion name the case
            // that broke.
            assertEquals(values.toString(), add.getString(expected.second), text(add, expected.first).error?.toString())
        }
        // Runs any work the saves posted before checking that none of them finished the form or
        // stored a product.
        waitUntil { true }
        assertFalse(add.isFinishing)
        assertTrue(runBlocking { db.productDao().getAll() }.isEmpty())
    }
}
