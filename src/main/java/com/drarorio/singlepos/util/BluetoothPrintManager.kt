/*
 * Checks Bluetooth availability, finds a paired device and opens an RFCOMM socket to a printer by
 * MAC address. The connect runs on a new thread and writes the shared bluetoothSocket field. It
 * then posts 1 or 0 to a Handler, which tells the listener on the calling thread either success
 * with that socket or failure with null.
 */
package com.drarorio.singlepos.util

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast
import com.drarorio.singlepos.R
import java.io.IOException
import java.util.UUID

class BluetoothPrintManager(private val activity: Activity):
        BasePrintManager(activity) {
       private val TAG = "BluetoothPrintManager"
       private val REQUEST_ENABLE_BLUETOOTH = 1005

    /**
     * Returns true only when an adapter exists and is enabled. A disabled adapter launches the
     * system enable prompt with request code 1005 and still returns false, so callers retry after
     * the activity result.
     */
    fun checkForBluetooth(bluetoothAdapter: BluetoothAdapter?): Boolean {

               var result = false

               if (bluetoothAdapter == null) {

                       Log.d(TAG, "Device doesn't support Bluetooth")
                       Toast.makeText(activity, activity.getString(R.string.bluetooth_not_supported), Toast.LENGTH_SHORT).show()

               } else if (!bluetoothAdapter.isEnabled) {

                       Log.d(TAG, "Bluetooth is not Enabled")
                       val enableBTIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                       activity.startActivityForResult(enableBTIntent, REQUEST_ENABLE_BLUETOOTH)

               } else {
                       result = true
               }

               return result
       }

       /**
        * Replaced on each connect attempt, and the listener receives this same instance on
        * success.
        */
       var bluetoothSocket: BluetoothSocket? = null

    fun connectBluetoothPrinter(
        bluetoothAdapter: BluetoothAdapter,
        printerMac: String?,
        listener: PrintManagerUtil.IPrintConnectionListener
    ) {
        val bluetoothDevice = bluetoothAdapter.getRemoteDevice(printerMac)
        // Handler() binds to the Looper of the thread that constructs it, so this method must be
        // called from a thread that has one, usually the main thread.
        val printerConnectHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if(msg.what == 0){
                    listener.onPrinterConnection(false, null)
                }else{
                    listener.onPrinterConnection(true, bluetoothSocket)
                }
            }
        }

        Thread(Runnable {
            try {
                bluetoothSocket = bluetoothDevice
                    .createRfcommSocketToServiceRecord(
                        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))

                bluetoothAdapter.cancelDiscovery()
                bluetoothSocket?.connect()
                printerConnectHandler.sendEmptyMessage(1)
            } catch (mEx: IOException) {
                // The failed socket is closed, so no attempt leaves one open.
                runCatching { bluetoothSocket?.close() }
                printerConnectHandler.sendEmptyMessage(0)
            }
        }).start()
    }

    /**
     * First bonded device in set order, or null when there is no adapter or no pairing.
     */
    fun getPairedBluetoothDevice(bluetoothAdapter: BluetoothAdapter?):BluetoothDevice?{
        return bluetoothAdapter?.bondedDevices?.toList()?.firstOrNull()
    }
}
