/*
 * Tests for printer settings, Bluetooth printer discovery and bonding, the permission and enable
 * prompts, and the bytes sent to the printer for an invoice and a receipt. Before each test the
 * Bluetooth and location permissions are granted and the shadow adapter is enabled; after each
 * test the database is reset. Printing is observed through the shadow RFCOMM socket for the
 * printer's MAC. printerOutput must be called before printing so its reader thread is already
 * draining the socket; the function it returns blocks until the app closes the stream or 15
 * seconds pass.
 */
package com.drarorio.singlepos

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarorio.singlepos.activities.InvoiceActivity
import com.drarorio.singlepos.activities.PrinterListActivity
import com.drarorio.singlepos.activities.ReceiptActivity
import com.drarorio.singlepos.activities.PrinterSettingsActivity
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.InvoiceHeader
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.Party
import com.drarorio.singlepos.database.model.Receipt
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.io.IOException
import java.util.UUID
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class PrintingJobsTest {
    /**
     * A getter, so each access casts the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val prefs get() = app.preferenceUtil
    /**
     * Read through the system BluetoothManager each time; the shadow adapter is where tests set
     * enabled state, bonded devices and discovery.
     */
    private val adapter: BluetoothAdapter
        get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    private val mac = "00:11:22:33:AA:BB"

    /**
     * Every test starts with permissions granted and Bluetooth on; tests that need a denied
     * permission or a disabled adapter change that themselves.
     */
    @Before
    fun grant() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(adapter).setEnabled(true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /**
     * Reads the alert text of the most recent dialog; it throws if no dialog has been shown.
     */
    private fun dialogMessage(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtAlertMessage).text.toString()

    /** The printer's socket, with a reader that collects what the app writes to it. */
    private fun socket(): BluetoothSocket = adapter.getRemoteDevice(mac)
        .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))

    /**
     * The sink yields whatever the app writes to the socket; the reader thread's readBytes returns
     * only when that stream is closed.
     */
    private fun printerOutput(): () -> String {
        val sink = shadowOf(socket()).outputStreamSink
        var bytes: ByteArray? = null
        val reader = thread { bytes = sink.readBytes() }
        return {
            val end = System.currentTimeMillis() + 15000
            // The main looper is pumped every 20 ms while the reader runs, because the print flow
            // needs it to make progress; the wait stops after 15 s.
            while (reader.isAlive && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
            idle()
            // ISO-8859-1 maps each byte to one character, so byte-level layout survives; an empty
            // string is returned if nothing arrived.
            String(bytes ?: ByteArray(0), Charsets.ISO_8859_1)
        }
    }

    /**
     * Polls every 20 ms for up to 5 s and never fails; a missed condition shows up in the next
     * assertion.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
    }

    private fun business() = Business().apply {
        businessName = "Corner Shop"; businessAddress = "12 Market Road"; mobileNumber = "9876500000"
    }

    private fun customer() = Party().apply { partyName = "Asha Rao"; mobileNumber = "9123456789" }

    /**
     * The tax percentage is always 5 whatever is passed; only taxAmount comes from the argument.
     */
    private fun item(name: String, qty: Double, price: Double, tax: Double) = InvoiceItem().apply {
        productName = name; quantity = qty; sellPrice = price; taxPercentage = 5.0; taxAmount = tax
    }

    @Test
    fun printerSettingsStoreEachChange() {
        // A stored printer name should appear as the default printer label when the screen opens.
        prefs.setString("PRINTER_NAME", "BT-58")
        val activity = Robolectric.buildActivity(PrinterSettingsActivity::class.java).setup().get()
        // No PRINTER_SIZE is stored yet, so the 2-inch option is expected to be selected.
        assertTrue(activity.view<RadioButton>(R.id.radioButton2Inch).isChecked)
        assertEquals("BT-58", activity.view<TextView>(R.id.txtDefaultPrinter).text.toString())

        activity.view<RadioButton>(R.id.radioButton3Inch).performClick()
        activity.view<View>(R.id.switchPrintHSN).performClick()
        val copies = activity.view<View>(R.id.printCopyCounter)
        // Three taps on the copies counter are expected to leave PRINT_COPY at 3.
        repeat(3) { copies.findViewById<View>(R.id.imgQtyPlus).performClick() }
        val lines = activity.view<View>(R.id.printLinesCounter)
        lines.findViewById<View>(R.id.imgQtyPlus).performClick()
        // One step up and one step down; the stored line count is expected to end at 4.
        lines.findViewById<View>(R.id.imgQtyMinus).performClick()
        // Each change is written as it happens, so all four values can be read back without any
        // save button.
        assertEquals(3, prefs.getInt("PRINTER_SIZE", 0))
        assertEquals(true, prefs.getBoolean("PRINT_HSN", false))
        assertEquals(3, prefs.getInt("PRINT_COPY", 0))
        assertEquals(4, prefs.getInt("LINES_AT_PRINT_END", 0))

        activity.view<View>(R.id.switchPrintNotes).performClick()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.notesView).visibility)
        val notes = activity.view<EditText>(R.id.txtNotes)
        // Saving empty notes must set an error on the field instead of storing anything.
        activity.view<View>(R.id.btnEdit).performClick()
        assertEquals(activity.getString(R.string.error_empty_notes), notes.error)
        notes.setText("Goods once sold are not taken back")
        activity.view<View>(R.id.btnEdit).performClick()
        assertEquals("Goods once sold are not taken back", prefs.getString("NOTES"))
        assertEquals(true, prefs.getBoolean("PRINT_NOTES", false))
        // After a successful save the notes field is disabled.
        assertTrue(!notes.isEnabled)

        // Tapping the default printer opens the printer list for a result, which the list returns
        // after a printer is chosen.
        activity.view<View>(R.id.defaultPrinterContainer).performClick()
        assertEquals(PrinterListActivity::class.java.name,
            shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
    }

    private fun found(activity: Activity, device: BluetoothDevice) {
        // Delivered through the activity so its registered discovery receiver gets it once the
        // looper is idled.
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        idle()
    }

    private fun rows(activity: Activity): RecyclerView {
        val rv = activity.view<View>(R.id.rvAvailableDevices).findViewById<RecyclerView>(R.id.recyclerView)
        // The list has no real window here; a fixed 480x800 layout creates the view holders that
        // findViewHolderForAdapterPosition needs.
        rv.measure(0, 0); rv.layout(0, 0, 480, 800)
        return rv
    }

    private fun setDefault(rv: RecyclerView, position: Int) =
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.btnSetDefault).performClick()

    @Test
    fun choosePairedPrinterStoresItAndReturnsOk() {
        val printer = adapter.getRemoteDevice(mac)
        shadowOf(printer).setName("BT-58")
        shadowOf(adapter).setBondedDevices(setOf(printer))
        val controller = Robolectric.buildActivity(PrinterListActivity::class.java).setup()
        val activity = controller.get()
        // Discovery is expected to start as soon as the screen opens.
        assertTrue(adapter.isDiscovering)
        found(activity, printer)
        found(activity, adapter.getRemoteDevice("00:11:22:33:AA:CC"))
        found(activity, printer)
        val rv = rows(activity)
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals("BT-58", rv.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.txtDeviceName).text.toString())
        setDefault(rv, 0)
        assertEquals(mac, prefs.getString("PRINTER_MAC_ADDRESS"))
        assertEquals("BT-58", prefs.getString("PRINTER_NAME"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        // gone, the screen hears no more Bluetooth broadcasts
        controller.pause().stop().destroy()
        assertFalse(shadowOf(app).hasReceiverForIntent(Intent(BluetoothDevice.ACTION_FOUND)))
    }

    @Test
    fun unpairedPrinterIsBondedFirst() {
        val controller = Robolectric.buildActivity(PrinterListActivity::class.java).setup()
        val activity = controller.get()
        val printer = adapter.getRemoteDevice(mac)
        // Makes createBond succeed on the shadow device, so the bond state turns BONDED.
        shadowOf(printer).setCreatedBond(true)
        found(activity, printer)
        setDefault(rows(activity), 0)
        assertEquals(BluetoothDevice.BOND_BONDED, printer.bondState)
        // Still open: saving waits for the bond-state broadcast rather than for createBond.
        assertTrue(!activity.isFinishing)
        // Once the bond-state broadcast arrives, the printer is saved and RESULT_OK is set.
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer))
        idle()
        assertEquals(mac, prefs.getString("PRINTER_MAC_ADDRESS"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun printerListAsksForPermissionsAndBluetooth() {
        // With BLUETOOTH_SCAN denied, opening the list must request permissions with the shared
        // request code.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN)
        var activity = Robolectric.buildActivity(PrinterListActivity::class.java).setup().get()
        assertEquals(PermissionUtilCode, shadowOf(activity).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        // Permission granted but adapter off: the screen must ask for Bluetooth to be enabled, for
        // a result.
        shadowOf(adapter).setEnabled(false)
        activity = Robolectric.buildActivity(PrinterListActivity::class.java).setup().get()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // the user turns Bluetooth on at the prompt: the scan starts
        shadowOf(adapter).setEnabled(true)
        // Feeding back RESULT_OK with the adapter now enabled is expected to start discovery.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(adapter.isDiscovering)
    }

    private val PermissionUtilCode = com.drarorio.singlepos.util.PermissionUtil.BLUETOOTH_PERMISSION_REQUEST_CODE

    /** An invoice for two items (order 7) and a receipt (5) for the customer, as checkout and payment-in save them. */
    private fun seed() = runBlocking {
        // The business is stored as Gson JSON under BUSINESS_OBJECT; the bill's header lines are
        // expected to match it.
        prefs.setString("BUSINESS_OBJECT", Gson().toJson(business()))
        val db = app.database!!
        val partyId = db.partyDao().insert(customer())
        db.invoiceHeaderDao().insert(InvoiceHeader().apply {
            // Invoice 17 belongs to order 7; the invoice screen is opened with the order id.
            // netTotal 220 = 2 × 50 + 1 × 120.
            invoiceId = 17; orderId = 7; this.partyId = partyId; netTotal = 220.0
            invoiceDate = "1746075000000"
        })
        // Both items are tied to order 7 and invoice 17, so loading by order finds them.
        db.invoiceItemDao().insertAll(listOf(item("Tea", 2.0, 50.0, 5.0), item("Sugar 1kg", 1.0, 120.0, 6.0))
            .onEach { it.orderId = 7; it.invoiceId = 17 })
        db.receiptDao().insert(Receipt().apply {
            // Receipt 5 for 1250; the receipt screen is opened with this receipt id.
            receiptId = 5; this.partyId = partyId; receiptAmount = 1250.0; receiptDate = "1746162000000"
        })
    }

    @After
    fun dropDatabase() = resetDatabase()

    /** Opens the invoice of order 7 as checkout does, and taps print once it has loaded. */
    private fun printInvoice(): InvoiceActivity {
        seed()
        val activity = Robolectric.buildActivity(InvoiceActivity::class.java,
            Intent(app, InvoiceActivity::class.java).putExtra("REFERENCE_ID", 7L)).setup().get()
        // The customer name is the sign that the invoice has loaded; tapping print earlier could
        // act on an empty invoice.
        waitFor { activity.view<TextView>(R.id.txtCustomerName).text.toString() == "Asha Rao" }
        activity.view<View>(R.id.btnPrintInvoice).performClick()
        return activity
    }

    @Test
    fun printsTheInvoiceOnTheDefaultPrinter() {
        prefs.setString("PRINTER_MAC_ADDRESS", mac)
        // Two copies, so the bill is expected to contain the "TAX INVOICE" title twice.
        prefs.setInt("PRINT_COPY", 2)
        // Started before printing so the reader is already draining the socket when the app
        // writes.
        val received = printerOutput()
        val activity = printInvoice()
        val bill = received()
        assertEquals(2, Regex("TAX INVOICE").findAll(bill).count())
        assertTrue(bill.contains("Corner Shop\n12 Market Road\n"))
        assertTrue(bill.contains("Invoice No - 17\n"))
        assertTrue(bill.contains("Asha Rao"))
        assertTrue(bill.contains("ITEM        QTY   RATE    DISC      AMOUNT\n"))
        // Worked line: quantity 2.0 × rate 50.00 with no discount gives 100.00.
        assertTrue(bill.contains("Tea       2.0    50.00    0.00      100.00\n"))
        assertTrue(bill.contains("Sugar 1kg\n"))
        assertTrue(bill.contains("GST@5%        6.00\n"))
        // Total quantity 2 + 1 = 3.0; the subtotal is 220.00.
        assertTrue(bill.contains("TOTAL QTY:  3.0   SUB TOTAL:      220.00\n"))
        assertTrue(bill.contains("Two Hundred Twenty Only\n"))
        assertEquals(activity.getString(R.string.success_invoice_printed), ShadowToast.getTextOfLatestToast())
        // After a successful print the screen finishes and shows the success toast.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun invoiceWithoutPrinterOffersSettings() {
        // No printer MAC is stored, so printing must show the not-configured dialog; its Yes
        // button opens printer settings for a result.
        val activity = printInvoice()
        idle()
        assertEquals(activity.getString(R.string.printer_not_configured_message), dialogMessage())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        assertEquals(PrinterSettingsActivity::class.java.name,
            shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
    }

    @Test
    fun unreachablePrinterIsReported() {
        prefs.setString("PRINTER_MAC_ADDRESS", mac)
        shadowOf(socket()).setConnectException(IOException("no route"))
        socket().close() // the shadow socket throws the set exception from connect() once closed
        val activity = printInvoice()
        // The failed connection is reported asynchronously, so the test waits for the alert to
        // appear.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.txtAlertMessage) != null }
        assertEquals(activity.getString(R.string.printer_not_available), dialogMessage())
        // The screen stays open after a failed print.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun printsTheReceipt() {
        prefs.setString("PRINTER_MAC_ADDRESS", mac)
        val received = printerOutput()
        seed()
        val activity = Robolectric.buildActivity(ReceiptActivity::class.java, Intent(app, ReceiptActivity::class.java)
            .putExtra("RECEIPT_TYPE", "RECEIPT").putExtra("REFERENCE_ID", 5L)).setup().get()
        waitFor { activity.view<TextView>(R.id.txtCustomerName).text.toString() == "Asha Rao" }
        activity.view<View>(R.id.btnPrintReceipt).performClick()
        val receipt = received()
        // The receipt title line is expected exactly once.
        assertEquals(1, Regex("RECEIPT\n").findAll(receipt).count())
        assertTrue(receipt.contains("Receipt No - 5\n"))
        assertTrue(receipt.contains("1250.00"))
        assertTrue(receipt.contains("One Thousand Two Hundred Fifty Only"))
        assertEquals(activity.getString(R.string.success_receipt_printed), ShadowToast.getTextOfLatestToast())
    }
}
