/*
 * Robolectric tests for the main shell, logout, the dashboard, the More grid, the date picker and
 * the sales order list, run against the app's real database and preferences. Each test seeds rows
 * through the DAOs inside runBlocking, starts an activity with setup(), drains the main looper,
 * and then checks views, preferences or the intents the screen started. Async screens are awaited
 * with idleUntil before anything is asserted. The @After reset empties the database so rows from
 * one test never reach the next.
 */
package com.drarorio.singlepos

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.drarorio.singlepos.activities.BusinessProfileActivity
import com.drarorio.singlepos.activities.CustomerListActivity
import com.drarorio.singlepos.activities.InvoiceActivity
import com.drarorio.singlepos.activities.MoreActivity
import com.drarorio.singlepos.activities.PrinterSettingsActivity
import com.drarorio.singlepos.activities.RestoreDataActivity
import com.drarorio.singlepos.activities.SalesOrderActivity
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.OrderHeader
import com.drarorio.singlepos.database.model.OrderItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Product
import com.drarorio.singlepos.fragments.AddSalesFragmentNew
import com.drarorio.singlepos.fragments.DashboardFragment
import com.drarorio.singlepos.fragments.DatePickerFragment
import com.drarorio.singlepos.fragments.MoreFragment
import com.drarorio.singlepos.fragments.PaymentInFragment
import com.drarorio.singlepos.fragments.ProductListFragment
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Issue 5: main shell, logout, dashboard, More grid, sales order list. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {

    /**
     * Getters, so each access reads MainApplication.instance again instead of capturing it once
     * when the test object is built.
     */
    private val app get() = MainApplication.instance
    private val prefs get() = app.preferenceUtil
    private val db get() = app.database!!
    /**
     * One day in milliseconds, 86,400,000; now - 10 * day places an invoice ten days back, outside
     * today and this week.
     */
    private val day = 24L * 3600 * 1000

    /**
     * Runs after every test, so the DAO rows each test inserts do not carry over into the next
     * one.
     */
    @After
    fun tearDown() = resetDatabase()

    /**
     * The five-second result of idleUntil is dropped here, so a timeout does not fail at this
     * point; it surfaces as the assertion that follows.
     */
    private fun waitUntil(check: () -> Boolean) {
        idleUntil(5000, check)
    }

    /**
     * Sends a real down/up pair to the row's centre, so the item's own click handling runs as it
     * would for a finger; the row must already be laid out or the !! throws.
     */
    private fun tap(rv: RecyclerView, position: Int) {
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        // Centre of the row, e.g. left 0 and width 480 gives x = 240.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
        // View posts the click on ACTION_UP, so the looper must be idled before the started intent
        // can be read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call removes one recorded intent and returns null once none are left, so consecutive
     * calls see consecutive launches.
     */
    private fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * orderId is always id * 10, so invoice 1 belongs to order 10; the sales order test relies on
     * this when it checks REFERENCE_ID.
     */
    private fun invoice(id: Long, party: String, total: Double, due: Double, date: Long) = InvoiceHeader().apply {
        invoiceId = id; orderId = id * 10; partyName = party; netTotal = total
        remainingAmount = due; invoiceDate = date.toString()
    }

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.current() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /**
     * Setting selectedItemId fires the navigation listener; idling lets the fragment transaction
     * commit before current() is read.
     */
    private fun MainActivity.select(itemId: Int) {
        findViewById<BottomNavigationView>(R.id.navView).selectedItemId = itemId
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun mainShellSwitchesTabs() {
        val main = startMain()
        assertEquals("Dashboard", main.findViewById<TextView>(R.id.lblTitle).text.toString())
        assertTrue(main.current() is DashboardFragment)
        // no symbol stored: derived from the locale (en-US), and the first upload is flagged done
        assertEquals("$", prefs.getString("CURRENCY_SYMBOL"))
        assertTrue(prefs.getBoolean("IS_DATA_PUSHED", false))
        // the update check asks the store on start (there is none here, so the request fails)
        assertTrue(idleUntil(5000) { ShadowLog.getLogsForTag("PlayCore").any { it.msg.contains("AppUpdateService : onError") } })

        // The list ends on the dashboard, so the title check after the loop confirms the shell
        // returns to its first tab.
        val tabs = listOf(R.id.navigation_add_sale to AddSalesFragmentNew::class.java,
            R.id.navigation_payment_in to PaymentInFragment::class.java,
            R.id.navigation_products to ProductListFragment::class.java,
            R.id.navigation_more to MoreFragment::class.java,
            R.id.navigation_dashboard to DashboardFragment::class.java)
        for ((item, fragment) in tabs) {
            main.select(item)
            assertTrue(fragment.isInstance(main.current()))
            // only the More tab shows the logout icon
            val right = main.findViewById<ImageView>(R.id.imgRightView).visibility
            // True only when the logout icon is visible exactly on the More tab and hidden on
            // every other tab.
            assertEquals(item == R.id.navigation_more, right == View.VISIBLE)
        }
        assertEquals("Dashboard", main.findViewById<TextView>(R.id.lblTitle).text.toString())
    }

    @Test
    fun logoutKeepsOnlyPhoneNumber() {
        // The preferences are seeded before the activity starts, so logout has values to clear.
        prefs.setString("PHONE_NUMBER", "9876543210")
        prefs.setBoolean("IS_LOGGED_IN", true)
        prefs.setString("BUSINESS_OBJECT", "{}")
        val main = startMain()
        main.select(R.id.navigation_more)
        main.findViewById<ImageView>(R.id.imgRightView).performClick()

        assertEquals("9876543210", prefs.getString("PHONE_NUMBER"))
        assertEquals(false, prefs.getBoolean("IS_LOGGED_IN", false))
        assertNull(prefs.getString("BUSINESS_OBJECT"))
        // Starting the shell stores "$" when no symbol is set (see the first test), so null here
        // shows logout removed it.
        assertNull(prefs.getString("CURRENCY_SYMBOL"))
        assertEquals(SignInActivity::class.java.name, nextStarted(main)!!.component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun dashboardShowsTotalsAndCharts() {
        // Set before start so the dashboard uses this symbol instead of deriving one from the
        // locale.
        prefs.setString("CURRENCY_SYMBOL", "₹")
        val now = System.currentTimeMillis()
        runBlocking {
            // Worked totals: today 100 (invoice 1 only), week 100 (invoice 2 is ten days old),
            // month 150 (both invoices).
            db.invoiceHeaderDao().insert(invoice(1, "Asha", 100.0, 0.0, now))
            db.invoiceHeaderDao().insert(invoice(2, "Ravi", 50.0, 0.0, now - 10 * day))
            // Balances -80 and 20; the dues tile is expected to show ₹ -80.00 in red, so Ravi's
            // positive 20 is not added to it.
            db.partyDao().insert(Party().apply { partyName = "Asha"; partyBalance = -80.0 })
            db.partyDao().insert(Party().apply { partyName = "Ravi"; partyBalance = 20.0 })
            db.productDao().insert(Product().apply { productName = "Tea" })
            // The generated order id is reused so that the Tea item belongs to this order; it
            // feeds the pie chart's single slice.
            val orderId = db.orderHeaderDao().insert(OrderHeader().apply { orderDate = now.toString(); netTotal = 100.0 })
            db.orderItemDao().insert(OrderItem().apply { this.orderId = orderId; productName = "Tea"; quantity = 3.0 })
        }
        val main = startMain()
        val view = main.current()!!.requireView()
        fun tile(id: Int) = view.findViewById<View>(id).findViewById<TextView>(R.id.txtValue)
        // The product count is used as the sign that the dashboard's background load has filled
        // the tiles.
        waitUntil { tile(R.id.totalProductsView).text == "1" }

        assertEquals("100.00", tile(R.id.todaySalesView).text.toString())
        assertEquals("100.00", tile(R.id.weekSalesView).text.toString())
        assertEquals("150.00", tile(R.id.monthSalesView).text.toString())
        assertEquals("₹", view.findViewById<View>(R.id.monthSalesView).findViewById<TextView>(R.id.lblRupeeSign).text.toString())
        assertEquals("2", tile(R.id.totalCustomersView).text.toString())
        assertEquals("₹ -80.00", tile(R.id.totalDuesView).text.toString())
        assertEquals(ContextCompat.getColor(main, R.color.red), tile(R.id.totalDuesView).currentTextColor)

        // The charts fill separately from the tiles, so the test waits again before reading their
        // data.
        waitUntil { view.findViewById<PieChart>(R.id.pieChartView).data != null }
        val bars = view.findViewById<BarChart>(R.id.barChartView).data!!.getDataSetByIndex(0).entries
        assertEquals(listOf(100f), bars.map { it.y })
        val slices = view.findViewById<PieChart>(R.id.pieChartView).data!!.getDataSetByIndex(0).entries
        assertEquals("Tea", slices.single().label)

        // tiles open their screens with the filter of the tile
        view.findViewById<View>(R.id.weekSalesView).performClick()
        // Reading this intent consumes it, so the next nextStarted call sees the dues tile's
        // launch.
        val week = nextStarted(main)!!
        assertEquals(SalesOrderActivity::class.java.name, week.component!!.className)
        assertEquals(Constants.SalesFilter.WEEK.name, week.getStringExtra("SALES_FILTER"))
        view.findViewById<View>(R.id.totalDuesView).performClick()
        assertTrue(nextStarted(main)!!.getBooleanExtra("DUE_CUSTOMERS", false))
    }

    @Test
    fun moreGridOpensScreensAndRefusesRestoreOffline() {
        val more = Robolectric.buildActivity(MoreActivity::class.java).setup().get()
        val grid = more.findViewById<RecyclerView>(R.id.rvMoreOptionGrid)
        // Five options whose positions 0 to 4 match the order of the screens listed below.
        assertEquals(5, grid.adapter!!.itemCount)
        assertTrue(more.findViewById<TextView>(R.id.txtVersion).text.startsWith("Version"))
        val cm = more.getSystemService(ConnectivityManager::class.java)
        // Replaces the active network's capabilities; INTERNET is added only when up, so
        // network(false) leaves a network without internet.
        fun network(up: Boolean) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { if (up) shadowOf(it).addCapability(NET_CAPABILITY_INTERNET) })
        network(true)
        val opens = listOf(CustomerListActivity::class.java, SalesOrderActivity::class.java,
            BusinessProfileActivity::class.java, PrinterSettingsActivity::class.java, RestoreDataActivity::class.java)
        // Each tap should start exactly one screen, and nextStarted consumes it before the next
        // tap.
        opens.forEachIndexed { position, screen ->
            tap(grid, position)
            assertEquals(screen.name, nextStarted(more)?.component?.className)
        }

        network(false)
        // Position 4 is the restore option; while offline it starts nothing and shows the
        // connection toast.
        tap(grid, 4)
        assertNull(nextStarted(more))
        assertEquals(more.getString(R.string.internet_connection_msg), ShadowToast.getTextOfLatestToast())

        // MoreActivity's logout icon goes back to sign-in
        more.findViewById<ImageView>(R.id.imgRightView).performClick()
        assertEquals(SignInActivity::class.java.name, nextStarted(more)?.component?.className)
        assertTrue(more.isFinishing)
    }

    @Test
    fun datePickerComesBackAfterRecreate() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Shown with a start value of 0 and a callback that does nothing; only the fragment's
        // survival is under test.
        DatePickerFragment(0L, { _, _, _, _ -> }).show(controller.get().supportFragmentManager, "DATE")
        shadowOf(Looper.getMainLooper()).idle()
        // Destroys and rebuilds the activity; finding the "DATE" tag afterwards shows the fragment
        // manager restored the dialog.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag("DATE") is DatePickerFragment)
    }

    @Test
    fun salesOrderFilterListsMatchingInvoices() {
        val now = System.currentTimeMillis()
        runBlocking {
            // Invoice 1 is today with 40 still due; invoice 2 is ten days old; invoice 3 is added
            // below at midnight + 1.
            db.invoiceHeaderDao().insert(invoice(1, "Asha", 100.0, 40.0, now))
            db.invoiceHeaderDao().insert(invoice(2, "Ravi", 50.0, 0.0, now - 10 * day))
            // made in the first millisecond after midnight: today, whatever the clock's milliseconds
            val midnight = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.timeInMillis
            db.invoiceHeaderDao().insert(invoice(3, "Gita", 30.0, 0.0, midnight + 1))
        }
        // The extra is added only for a non-null filter, so open(null) exercises the screen's
        // default listing.
        fun open(filter: Constants.SalesFilter?): SalesOrderActivity {
            val intent = Intent(app, SalesOrderActivity::class.java)
            filter?.let { intent.putExtra("SALES_FILTER", it.name) }
            return Robolectric.buildActivity(SalesOrderActivity::class.java, intent).setup().get()
        }
        fun SalesOrderActivity.rows(): RecyclerView {
            val rv = findViewById<RecyclerView>(R.id.rvOrderList)
            // Waits until every adapter item has a child view, so getChildAt can reach each row.
            waitUntil { rv.adapter != null && rv.childCount == rv.adapter!!.itemCount }
            return rv
        }

        val today = open(Constants.SalesFilter.TODAY)
        val rv = today.rows()
        assertEquals("Today", today.findViewById<AppCompatSpinner>(R.id.spinnerFilter).selectedItem)
        // Today matches invoices 1 and 3; invoice 2 is ten days old. Month and the default each
        // list all 3, and yesterday lists 0.
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals("Asha", rv.getChildAt(0).findViewById<TextView>(R.id.txtPartyName).text.toString())
        assertEquals("# 1", rv.getChildAt(0).findViewById<TextView>(R.id.txtOrderNumber).text.toString())
        assertTrue(rv.getChildAt(0).findViewById<TextView>(R.id.txtDueAmount).text.endsWith("40.00"))
        tap(rv, 0)
        val invoice = nextStarted(today)!!
        assertEquals(InvoiceActivity::class.java.name, invoice.component!!.className)
        // 10 is the orderId of invoice 1 (1 * 10), so the row opens the invoice by order id, not
        // by invoice id.
        assertEquals(10L, invoice.getSerializableExtra("REFERENCE_ID"))

        assertEquals(3, open(Constants.SalesFilter.MONTH).rows().adapter!!.itemCount)
        assertEquals(3, open(null).rows().adapter!!.itemCount)

        val yesterday = open(Constants.SalesFilter.YESTERDAY)
        // The empty view appears only after the async load finishes with no rows, so the test
        // waits for it.
        waitUntil { yesterday.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, yesterday.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(0, yesterday.findViewById<RecyclerView>(R.id.rvOrderList).adapter!!.itemCount)
    }
}
