/*
 * Routes bill and receipt printing to a BluetoothPrintManager, which is created only for the
 * Bluetooth connection type. Every method delegates through a safe call, so for other connection
 * types the checks return null and connecting or printing does nothing. Print methods take an
 * already open BluetoothSocket, write through its output stream and then close it, one job per
 * socket.
 */
package com.drarorio.singlepos.util

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import com.drarorio.singlepos.constants.Constants
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.Party
import java.io.IOException

class ThermalPrintManager(
    activity: Activity,
    connectionType: Constants.ConnectionType,
    printerSize: Constants.PrinterSize
) {
    /**
     * Stays null unless the constructor sees ConnectionType.BLUETOOTH, and nothing reassigns it
     * afterwards.
     */
    private var bluetoothPrintManager: BluetoothPrintManager? = null

    init {
        if (connectionType == Constants.ConnectionType.BLUETOOTH) {
            bluetoothPrintManager = BluetoothPrintManager(activity)
            // The size is set once here, so every later bill and receipt uses the size given at
            // construction.
            bluetoothPrintManager?.setPrinterSize(printerSize)
        }
    }

    /**
     * Returns null rather than false when no Bluetooth manager exists, so callers must handle null
     * separately.
     */
    fun checkForBluetooth(bluetoothAdapter: BluetoothAdapter?): Boolean? {
        return bluetoothPrintManager?.checkForBluetooth(bluetoothAdapter)
    }

    fun getPairedDevice(bluetoothAdapter: BluetoothAdapter?): BluetoothDevice?{
        return bluetoothPrintManager?.getPairedBluetoothDevice(bluetoothAdapter)
    }

    fun connectBluetoothPrinter(
        bluetoothAdapter: BluetoothAdapter,
        printerMac: String?,
        listener: PrintManagerUtil.IPrintConnectionListener
    ) {
        bluetoothPrintManager?.connectBluetoothPrinter(bluetoothAdapter,printerMac,listener)
    }

    fun printBillViaBluetooth(
        bluetoothSocket: BluetoothSocket,
        business: Business,
        customer: Party,
        itemList: List<InvoiceItem>,
        invoiceNumber: String,
        invoiceDate: String,
        netAmount: Double,
        pendingAmount: Double,
        discountAmount: Double,
        printCompletedListener: PrintManagerUtil.IPrintCompletedListener?
    ) {
        // Reading outputStream and printing are both inside the try, so an IOException from either
        // is only logged and never reaches the caller.
        try {
            bluetoothPrintManager?.printBill(
                bluetoothSocket.outputStream,
                business,
                customer,
                itemList,
                invoiceNumber,
                invoiceDate,
                netAmount,
                pendingAmount,
                discountAmount,
                printCompletedListener
            )
            // Runs even when no Bluetooth manager exists, closing the socket without printing.
            bluetoothSocket.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun printReceiptViaBluetooth(
        bluetoothSocket: BluetoothSocket,
        business: Business,
        customer: Party,
        receiptNumber: String,
        receiptDate:String,
        receiptAmount: Double,
        printCompletedListener: PrintManagerUtil.IPrintCompletedListener?
    ) {
        try {
            bluetoothPrintManager?.printReceipt(
                bluetoothSocket.outputStream,
                business,
                customer,
                receiptNumber,
                receiptDate,
                receiptAmount,
                printCompletedListener
            )
            // As with bills, the socket cannot be reused for another print after this.
            bluetoothSocket.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
