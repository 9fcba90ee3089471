/*
 * Serializable holder pairing a Bluetooth device with its paired flag.
 */
package com.drarorio.singlepos.models

import android.bluetooth.BluetoothDevice
import java.io.Serializable

class BLTDevice: Serializable {
    var bluetoothDevice: BluetoothDevice? = null
    var isPaired: Boolean = false
}
