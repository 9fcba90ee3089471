/*
 * Checks the Room database the app opens at start: the seeded lookup tables, and the DAO queries
 * for parties, receipts, products, order items and invoice items, along with the view models that
 * wrap those DAOs. Every test reaches the database through MainApplication.instance. A @Before
 * wait lets the first-create seeding finish, and an @After hook drops the singleton so the next
 * test gets a fresh file. Suspend DAO calls run inside runBlocking, and the blocking lookups run
 * on Dispatchers.IO.
 */
package com.drarorio.singlepos.database

import com.drarorio.singlepos.resetDatabase
import android.os.Looper
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.database.model.InventoryItem
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.database.model.Receipt
import com.drarorio.singlepos.viewmodel.PaymentViewModel
import com.drarorio.singlepos.viewmodel.ProductViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DatabaseJobsTest {

    /**
     * A getter, not a stored value: after resetDatabase drops the singleton, each access fetches
     * the instance that is current now, and the !! fails the test if none is open.
     */
    private val db get() = MainApplication.instance.database!!
    /**
     * JUnit builds a new instance of this class for each test, so each test gets its own view
     * model.
     */
    private val productViewModel = ProductViewModel()

    // MainApplication's start opened the database; its first-create callback seeds on IO. Waits
    // (up to 5 s) until the last seeded table is filled, so each test starts from a seeded file.
    @Before
    fun awaitSeedRows() {
        val end = System.currentTimeMillis() + 5000
        // Timing out does not fail here; a test that then finds too few rows fails on its own
        // assertions. Idling the main looper between polls lets posted work run.
        while (runBlocking { db.transactionTypeDao().getAll() }.size < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @After
    fun dropDatabase() = resetDatabase()

    @Test
    fun freshInstallOpensDatabaseWithSeedRows() = runBlocking {
        val states = db.stateDao().getAll()
        // The expected counts are 36 states, 6 business types, 8 categories, five tax rates and
        // two transaction types. Sorting the tax values keeps the check independent of row order.
        assertEquals(36, states.size)
        assertTrue(states.any { it.stateCode == "27" && it.stateName == "Maharashtra" })
        assertEquals(6, productViewModel.getBusinessTypes()!!.size)
        assertEquals(8, productViewModel.getBusinessCategories()!!.size)
        assertEquals(listOf(0.0, 5.0, 12.0, 18.0, 28.0), productViewModel.getTaxList()!!.map { it.taxValue }.sorted())
        assertEquals(setOf("SALE", "PAYMENT-IN"), db.transactionTypeDao().getAll().map { it.typeCode }.toSet())
    }

    // The lookups block, so they run off the main thread, as the app would call them.
    @Test
    fun lookupsByNameAndCodeMatchExactly() = runBlocking(Dispatchers.IO) {
        assertEquals("27", db.stateDao().findByName("Maharashtra")?.stateCode)
        assertEquals("GST 18%", db.taxRateDao().findByCode("18")?.taxName)
        assertEquals("Sale", db.transactionTypeDao().findByCode("SALE")?.typeName)
        // "_" and another case are plain characters here, not a wildcard and a case-blind match
        assertNull(db.transactionTypeDao().findByCode("PAYMENT_IN"))
        assertNull(db.businessCategoryDao().findByName("grocery"))
    }

    @Test
    fun partyIsFoundByMobilePartOfNameAndCountedAsDue() = runBlocking {
        val dao = db.partyDao()
        val party = Party().apply { partyName = "Ramesh Kumar"; mobileNumber = "9876543210" }
        // As AddCustomerActivity saves: an update that changes no row means a new party.
        assertEquals(0, dao.update(party))
        // insert returns the new row id, and it is copied into pid so the later update and lookups
        // target this row.
        party.pid = dao.insert(party)
        dao.insert(Party().apply { partyName = "Sita"; mobileNumber = "9123400000"; partyBalance = 10.0 })

        assertEquals(party.pid, dao.findByMobileNumber("9876543210")!!.pid)
        assertEquals("Ramesh Kumar", dao.findByPartyId(party.pid!!).partyName)
        // The search ignores case and matches inside the name, and the same call also matches part
        // of the mobile number; the second party matches neither query.
        assertEquals(listOf("Ramesh Kumar"), productViewModel.getPartiesByNameOrMobile("ramesh")!!.map { it.partyName })
        assertEquals(listOf("Ramesh Kumar"), productViewModel.getPartiesByNameOrMobile("98765")!!.map { it.partyName })
        assertEquals(listOf("9876543210"), productViewModel.getPartiesMobileNumber("6543")!!)
        // Neither party counts as due yet: one has a balance of 10 and the other keeps its
        // default.
        assertTrue(dao.getAllDueCustomers()!!.isEmpty())

        // A negative balance makes the party due. findDueParty then matches "Kum" inside that
        // party's name but skips the second party, whose balance is positive.
        party.partyBalance = -250.0
        assertEquals(1, dao.update(party))
        assertEquals(listOf(party.pid), dao.getAllDueCustomers()!!.map { it.pid })
        assertEquals(listOf(party.pid), dao.findDueParty("Kum")!!.map { it.pid })
        assertTrue(dao.findDueParty("Sita")!!.isEmpty())
    }

    @Test
    fun receiptsAreNumberedOneTwo() = runBlocking {
        val dao = db.receiptDao()
        // BaseActivity and BaseSalePaymentFragment number a receipt as the last number plus one.
        val first = dao.getLastReceiptNumber() + 1
        // On an empty table the last number reads as 0, so the first receipt gets 0 + 1 = 1.
        assertEquals(1L, first)
        dao.insert(Receipt().apply { receiptId = first; partyId = 7; receiptAmount = 150.0; receiptDate = "1700000000000" })
        val second = dao.getLastReceiptNumber() + 1
        assertEquals(2L, second)
        dao.insert(Receipt().apply { receiptId = second; partyId = 7; receiptAmount = 20.5 })

        // findById takes the receipt number, and the date comes back as the same string it was
        // stored as.
        val stored = dao.findById(1)
        assertEquals(7L, stored.partyId)
        assertEquals(150.0, stored.receiptAmount, 0.0)
        assertEquals("1700000000000", stored.receiptDate)
        assertEquals(listOf(1L, 2L), dao.getAll().map { it.receiptId })
    }

    @Test
    fun productIsListedWithItsInventoryPriceAndStock() = runBlocking {
        val rice = Product().apply { productName = "Basmati Rice"; hsn_sac_code = "1006" }
        rice.productId = db.productDao().insert(rice)
        db.productDao().insert(Product().apply { productName = "Salt" })
        // Only the first product gets an inventory row; the second one exercises listing a product
        // that has none.
        productViewModel.insertInventoryItemList(listOf(InventoryItem().apply {
            productId = rice.productId; sellPrice = 80.0; mrp = 90.0; openingStock = 25.0; taxPercentage = 5.0
        }))

        // getAllProducts joins each product with its inventory values. Keying the result by name
        // lets the checks reach each product regardless of row order.
        val items = productViewModel.getAllProducts()!!.associateBy { it.productName }
        assertEquals(80.0, items.getValue("Basmati Rice").sellPrice, 0.0)
        assertEquals(25.0, items.getValue("Basmati Rice").openingStock, 0.0)
        assertEquals("1006", items.getValue("Basmati Rice").hsn_sac_code)
        // A product without an inventory row is still listed, with zero price and stock.
        assertEquals(0.0, items.getValue("Salt").sellPrice, 0.0)
        // findProduct matches a fragment inside the name, and getProductsByName ignores case, so
        // "rice" finds the rice product but not the salt.
        assertEquals(listOf("Basmati Rice"), db.productDao().findProduct("mati").map { it.productName })
        assertEquals(listOf(rice.productId), productViewModel.getProductsByName("rice")!!.map { it.productId })

        rice.productName = "Brown Rice"
        assertEquals(1, db.productDao().update(rice))
        assertEquals("Brown Rice", productViewModel.getProductById(rice.productId)!!.productName)
    }

    @Test
    fun orderAndInvoiceItemsRoundTripAndRankTopSellers() = runBlocking {
        fun item(name: String, qty: Double) = OrderItem().apply { orderId = 3; productName = name; quantity = qty; sellPrice = 10.0 }
        val ids = productViewModel.insertOrderItemList(listOf(item("Rice", 2.0), item("Oil", 1.0), item("Sugar", 4.0)))!!
        assertEquals(3, ids.size)
        productViewModel.insertOrderItem(item("Rice", 3.0))
        assertEquals(listOf("Rice", "Oil", "Sugar", "Rice"), db.orderItemDao().findByOrderId(3)!!.map { it.productName })

        // Top sellers sum quantity per product name across rows: Rice 2 + 3 = 5 ranks first and
        // Sugar 4 second, while the limit of 2 drops Oil at 1.
        val top = db.orderItemDao().findTopSellingItems(2)!!.map { it!!.productName to it.quantity }
        assertEquals(listOf("Rice" to 5.0, "Sugar" to 4.0), top)

        PaymentViewModel().insertInvoiceItemList(listOf(InvoiceItem().apply {
            invoiceId = 1; orderId = 3; productName = "Rice"; quantity = 5.0; taxIncluded = false
        }))
        val invoiceItems = db.invoiceItemDao().findByOrderId(3)!!
        assertEquals(1L, invoiceItems.single().invoiceId)
        // The false taxIncluded flag is read back as false after the round trip.
        assertEquals(false, invoiceItems.single().taxIncluded)
    }

    @Test
    fun viewModelsReturnNullForMissingValues() = runBlocking {
        // Null input yields null from the view models rather than an exception, and an unknown
        // mobile number yields no party.
        assertNull(productViewModel.insertParty(null))
        assertNull(PaymentViewModel().insertOrderHeader(null))
        assertNull(productViewModel.getProductsByName(null))
        assertNull(db.partyDao().findByMobileNumber("0000000000"))
    }
}
