/*
 * Takes invoice or receipt data from an Activity and sends it to a Bluetooth thermal printer. Each
 * entry point reads the printer size from preferences, builds a ThermalPrintManager and checks
 * Bluetooth through it. With no saved printer address, it offers to open PrinterSettingsActivity.
 * Otherwise it shows a loading indicator and connects asynchronously; the connection listener
 * clears the indicator and either passes the socket to the matching print method or shows a
 * "printer not available" dialog. Both functions follow this same sequence and differ only in the
 * final print call and the data it carries.
 */
package com.drarorio.singlepos.util

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.drarorio.singlepos.BaseActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.activities.PrinterSettingsActivity
import com.drarorio.singlepos.constants.Constants.ConnectionType
import com.drarorio.singlepos.constants.Constants.PrinterSize
import com.drarorio.singlepos.constants.Constants.PrinterType
import com.drarorio.singlepos.database.model.Business
import com.drarorio.singlepos.database.model.InvoiceItem
import com.drarorio.singlepos.database.model.Party

class PrintManagerUtil {
    companion object {
        /**
         * Prints a sales bill and returns before printing finishes, because the work continues in
         * the connection callback. When a printer address is saved, context must also be a
         * BaseActivity.
         */
        fun printBill(
            context: Activity,
            business: Business,
            customer: Party,
            itemList: List<InvoiceItem>,
            invoiceNumber: String,
            invoiceDate: String,
            netAmount: Double,
            pendingAmount: Double,
            discountAmount: Double,
            printCompletedListener: IPrintCompletedListener?,
            printerSettingsLauncher: ActivityResultLauncher<Intent>?
        ) {

            // The saved size code is matched against PrinterSize values below. If none matches,
            // printerSize is null and the non-null assertion at the ThermalPrintManager
            // constructor throws, so the preference must hold a valid code.
            val selectedPrinterSize =
                MainApplication.instance.preferenceUtil.getInt("PRINTER_SIZE", PrinterSize.TWO_INCH.value)
            // Type and connection are fixed values, so the condition below always holds and only
            // the thermal Bluetooth path runs.
            val printerType = PrinterType.THERMAL
            val connectionType = ConnectionType.BLUETOOTH
            val printerSize = PrinterSize.values().firstOrNull { it.value == selectedPrinterSize }

            if (printerType == PrinterType.THERMAL && connectionType == ConnectionType.BLUETOOTH) {
                val printManager =
                    ThermalPrintManager(context, connectionType, printerSize!!)
                val bluetoothAdapter =
                    (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                // Comparing with true means a false or null result ends this method here, with no
                // further action taken in it.
                if (printManager.checkForBluetooth(bluetoothAdapter) == true) {
                    val bluetoothMacAddress =
                        MainApplication.instance.preferenceUtil.getString("PRINTER_MAC_ADDRESS")
                    // With no saved printer address, the user is offered a shortcut to printer
                    // settings. The launcher is optional, so a null launcher makes the Settings
                    // button do nothing, and Cancel passes null as its handler. Printing is not
                    // retried after settings close.
                    if (bluetoothMacAddress == null) {
                        AlertUtil.showConfirmationDialog(
                            context,
                            context.getString(R.string.printer_not_configured_message),
                            context.getString(R.string.settings),
                            context.getString(R.string.cancel),
                            { _ ->
                                printerSettingsLauncher?.launch(
                                    Intent(
                                        context,
                                        PrinterSettingsActivity::class.java
                                    )
                                )
                            }, null)
                    } else {
                        (context as BaseActivity).showLoading()
                        // context must be a BaseActivity or the cast throws. The loading indicator
                        // shown just before this call is cleared only in the callback, so every
                        // connection outcome must invoke it.
                        printManager.connectBluetoothPrinter(
                            bluetoothAdapter,
                            bluetoothMacAddress,
                            object : IPrintConnectionListener {
                                override fun onPrinterConnection(
                                    isConnected: Boolean,
                                    bluetoothSocket: BluetoothSocket?
                                ) {
                                    // Dismissed before branching, so the indicator clears on both
                                    // success and failure.
                                    context.dismissLoading()
                                    if (isConnected) {
                                        // The socket is asserted non-null only on the connected
                                        // branch, relying on the listener delivering a socket
                                        // whenever isConnected is true.
                                        printManager.printBillViaBluetooth(
                                            bluetoothSocket!!,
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
                                    } else {
                                        // A failed connection only shows a message; nothing is
                                        // retried and the completion listener is not passed on.
                                        AlertUtil.showDialog(
                                            context,
                                            context.getString(R.string.printer_not_available)
                                        )
                                    }
                                }
                            })
                    }

                }
            }
        }

        /**
         * Same flow as printBill, but for a payment receipt, so any change to settings or
         * connection handling has to be made in both functions.
         */
        fun printReceipt(
            context: Activity,
            business: Business,
            customer: Party,
            receiptNumber: String,
            receiptDate: String,
            receiptAmount: Double,
            printCompletedListener: IPrintCompletedListener?,
            printerSettingsLauncher: ActivityResultLauncher<Intent>?
        ) {
            val selectedPrinterSize =
                MainApplication.instance.preferenceUtil.getInt("PRINTER_SIZE", PrinterSize.TWO_INCH.value)
            val printerType = PrinterType.THERMAL
            val connectionType = ConnectionType.BLUETOOTH
            // Same precondition as in printBill: the stored size must match a PrinterSize value,
            // or the assertion below throws.
            val printerSize = PrinterSize.values().firstOrNull { it.value == selectedPrinterSize }

            if (printerType == PrinterType.THERMAL && connectionType == ConnectionType.BLUETOOTH) {
                val printManager =
                    ThermalPrintManager(context, connectionType, printerSize!!)
                val bluetoothAdapter =
                    (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                if (printManager.checkForBluetooth(bluetoothAdapter) == true) {
                    val bluetoothMacAddress =
                        MainApplication.instance.preferenceUtil.getString("PRINTER_MAC_ADDRESS")
                    if (bluetoothMacAddress == null) {
                        AlertUtil.showConfirmationDialog(
                            context,
                            context.getString(R.string.printer_not_configured_message),
                            context.getString(R.string.settings),
                            context.getString(R.string.cancel),
                            { _ ->
                                printerSettingsLauncher?.launch(
                                    Intent(
                                        context,
                                        PrinterSettingsActivity::class.java
                                    )
                                )
                            }, null)
                    } else {
                        (context as BaseActivity).showLoading()
                        printManager.connectBluetoothPrinter(
                            bluetoothAdapter,
                            bluetoothMacAddress,
                            object : IPrintConnectionListener {
                                override fun onPrinterConnection(
                                    isConnected: Boolean,
                                    bluetoothSocket: BluetoothSocket?
                                ) {
                                    context.dismissLoading()
                                    if (isConnected) {
                                        // A receipt carries only its number, date and amount, with
                                        // no item list or totals.
                                        printManager.printReceiptViaBluetooth(
                                            bluetoothSocket!!,
                                            business,
                                            customer,
                                            receiptNumber,
                                            receiptDate,
                                            receiptAmount,
                                            printCompletedListener
                                        )
                                    } else {
                                        AlertUtil.showDialog(
                                            context,
                                            context.getString(R.string.printer_not_available)
                                        )
                                    }
                                }
                            })
                    }

                }
            }
        }
    }

    /**
     * Passed through to the ThermalPrintManager print methods; this class never calls it itself.
     */
    interface IPrintCompletedListener {
        fun onPrintCompleted()
    }

    /**
     * Implemented inline by both print functions, which read the socket only when isConnected is
     * true.
     */
    interface IPrintConnectionListener {
        fun onPrinterConnection(isConnected: Boolean, bluetoothSocket: BluetoothSocket?)
    }
}
