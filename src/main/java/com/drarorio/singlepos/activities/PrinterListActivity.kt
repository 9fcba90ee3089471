/*
 * Lets the user choose a Bluetooth printer and saves it to preferences. It lists devices found by
 * discovery, starts pairing for an unpaired device that is tapped, and returns a paired one at
 * once. onCreate sets up the list and a broadcast receiver, then checks permissions or requests
 * them. checkForBluetooth starts discovery directly when Bluetooth is on, or after the enable
 * prompt through onActivityResult. The receiver adds each newly found device to bluetoothDevices,
 * which the list displays. A BOND_BONDED broadcast for a listed device marks it paired and returns
 * it as the result.
 */
package com.drarorio.singlepos.activities

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.drarorio.singlepos.BaseNavigationActivity
import com.drarorio.singlepos.MainApplication
import com.drarorio.singlepos.R
import com.drarorio.singlepos.adapter.BLTDeviceAdapter
import com.drarorio.singlepos.controls.EmptyRecyclerView
import com.drarorio.singlepos.models.BLTDevice
import com.drarorio.singlepos.util.PermissionUtil

class PrinterListActivity : BaseNavigationActivity() {
    /**
     * Request code that onActivityResult matches to recognise the enable-Bluetooth prompt.
     */
    private val REQUEST_ENABLE_BLUETOOTH = 1005

    private var rvAvailableDevices: EmptyRecyclerView? = null
    private var bltDeviceAdapter: BLTDeviceAdapter? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private val TAG = "PrinterListActivity"
    /**
     * Handed to BLTDeviceAdapter at creation. The receiver only appends to it and then tells the
     * list to refresh.
     */
    private val bluetoothDevices: MutableList<BLTDevice> = mutableListOf()
    /**
     * Snapshot of bonded devices, retaken every time discovery starts. A device bonded after the
     * snapshot is marked paired only through BOND_BONDED.
     */
    private var pairedDevices: MutableList<BluetoothDevice> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(getString(R.string.printer_list))
        setLeftIcon(R.drawable.ic_back)


        rvAvailableDevices = findViewById(R.id.rvAvailableDevices)

        rvAvailableDevices?.setEmptyStatePlaceHolder(0, getString(R.string.no_bluetooth_devices))

        rvAvailableDevices?.run {
            setLayoutManager(LinearLayoutManager(this@PrinterListActivity))
            addItemDecoration(DividerItemDecoration(this@PrinterListActivity, DividerItemDecoration.VERTICAL))
            setPullToRefreshEnable(false)
            setEmptyStatePlaceHolder(0, getString(R.string.no_bluetooth_devices))
        }

        bltDeviceAdapter = BLTDeviceAdapter(bluetoothDevices)

        rvAvailableDevices?.setAdapter(bltDeviceAdapter)

        // The receiver is registered before any discovery can start, so ACTION_FOUND broadcasts
        // from the first scan are not missed.
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        registerReceiver(mReceiver, filter)


        // The Bluetooth check runs now only when scan, connect and fine-location permissions are
        // all granted; otherwise it waits for onRequestPermissionsResult.
        if (checkBluetoothPermissions()) {
            checkForBluetooth()
        } else {
            PermissionUtil.requestPermissions(this, arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION), PermissionUtil.BLUETOOTH_PERMISSION_REQUEST_CODE)
        }

        registerEvents()
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_printer_list

    override fun onDestroy() {
        super.onDestroy()
        // Registered in onCreate; no Bluetooth callbacks reach this screen once it is gone.
        unregisterReceiver(mReceiver)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The user turned Bluetooth on at the system prompt, so the scan can start.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            startBluetoothDiscovery()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // In this branch only fine location at index 0 is checked.
        if (requestCode == PermissionUtil.LOCATION_PERMISSION_REQUEST_CODE) {
            if (permissions.getOrNull(0) == Manifest.permission.ACCESS_FINE_LOCATION && grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED)
                checkForBluetooth()
        } else if (requestCode == PermissionUtil.BLUETOOTH_PERMISSION_REQUEST_CODE) {
            // Indexes 0, 1 and 2 follow the order requested in onCreate: scan, connect, location.
            // An interrupted request delivers empty arrays, which grant nothing.
            val scanPermission = permissions.getOrNull(0) == Manifest.permission.BLUETOOTH_SCAN && grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED
            val connectPermission = permissions.getOrNull(1) == Manifest.permission.BLUETOOTH_CONNECT && grantResults.getOrNull(1) == PackageManager.PERMISSION_GRANTED
            val locationPermission = permissions.getOrNull(2) == Manifest.permission.ACCESS_FINE_LOCATION && grantResults.getOrNull(2) == PackageManager.PERMISSION_GRANTED

            // On Android 12 and later all three permissions are needed; earlier versions need only
            // location. For example, on Android 12 a result of granted, denied, granted makes
            // connectPermission false, and nothing starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (scanPermission && connectPermission && locationPermission) {
                    checkForBluetooth()
                }
            } else {
                if (locationPermission)
                    checkForBluetooth()
            }
        }
    }

    private fun checkLocationPermission(): Boolean {
        return PermissionUtil.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun checkBluetoothPermissions(): Boolean {
        if (PermissionUtil.isPermissionGranted(this, Manifest.permission.BLUETOOTH_SCAN) &&
            PermissionUtil.isPermissionGranted(this, Manifest.permission.BLUETOOTH_CONNECT) &&
            PermissionUtil.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return true
        }
        return false
    }

    private fun checkForBluetooth() {
        // The adapter is fetched here rather than in onCreate, so until this runs bluetoothAdapter
        // is null and discovery calls do nothing.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // With no adapter, nothing is scanned and the list keeps showing its empty placeholder.
        if (bluetoothAdapter == null) {
            Log.d(TAG, "Device doesn't support Bluetooth")
        } else {
            if (bluetoothAdapter!!.isEnabled) {
                startBluetoothDiscovery()
            } else {
                Log.d(TAG, "Bluetooth is not Enabled")
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                // Asks the user to turn Bluetooth on; onActivityResult starts discovery once on.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH)
            }
        }
    }

    /**
     * A running scan is cancelled first. The bonded snapshot is refreshed before startDiscovery,
     * so ACTION_FOUND compares against the current bonded set.
     */
    private fun startBluetoothDiscovery() {
        bluetoothAdapter?.run {
            if (isDiscovering)
                cancelDiscovery()

            pairedDevices = getPairedDevices()

            startDiscovery()
        }
    }

    private fun stopBluetoothDiscovery() {
        bluetoothAdapter?.cancelDiscovery()
    }

    private fun getPairedDevices(): MutableList<BluetoothDevice> {
        val devices = mutableListOf<BluetoothDevice>()
        // Called only from startBluetoothDiscovery inside bluetoothAdapter?.run, so the adapter is
        // non-null here; the bonded set is copied into a new list.
        bluetoothAdapter?.bondedDevices!!.forEach {
            devices.add(it)
        }
        return devices
    }

    private fun isPairedDevice(device: BluetoothDevice): Boolean {
        // BluetoothDevice equality compares hardware addresses, so a freshly reported device
        // object still matches its bonded entry.
        return pairedDevices.contains(device)
    }

    private fun registerEvents() {
        // Tapping an unpaired device only starts bonding; the screen returns it later when
        // BOND_BONDED arrives. A paired device is returned immediately.
        bltDeviceAdapter?.setItemClickListener(object : BLTDeviceAdapter.IDeviceItemClickListener {
            override fun onDeviceItemClicked(
                adapter: BLTDeviceAdapter,
                bltDevice: BLTDevice
            ) {
                if (bltDevice != null && !bltDevice.isPaired)
                    pairDevice(bltDevice.bluetoothDevice!!)
                else
                    sendResultToBack(bltDevice!!)
            }
        })
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Adapter-level actions such as DISCOVERY_FINISHED carry no EXTRA_DEVICE, so device
            // can be null for them.
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

            when (intent.action) {
                // When discovery finds a device
                BluetoothDevice.ACTION_FOUND -> {
                    var foundDevice: BLTDevice? = null

                    // Scans the list for the same device, so a printer reported twice in one scan
                    // is added once; the second report only refreshes the list.
                    for (bltDevice in bluetoothDevices) {
                        if (bltDevice.bluetoothDevice == device) {
                            foundDevice = bltDevice
                            break
                        }
                    }

                    if (foundDevice == null) {
                        val isPaired = isPairedDevice(device!!)
                        val bltDevice = BLTDevice()
                        bltDevice.bluetoothDevice = device
                        bltDevice.isPaired = isPaired

                        bluetoothDevices.add(bltDevice)
                    }

                    rvAvailableDevices?.notifyDataSetChanged()
                }
                BluetoothDevice.ACTION_ACL_CONNECTED -> {

                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {

                }
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    dismissLoading()
                }
                BluetoothDevice.ACTION_PAIRING_REQUEST -> {
                   dismissLoading()
                }
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    when (device?.bondState) {
                        BluetoothDevice.BOND_NONE -> {

                        }

                        BluetoothDevice.BOND_BONDING -> {

                        }

                        // Only a device already in the list is updated. Bonding with it finishes
                        // the screen with that device as the result.
                        BluetoothDevice.BOND_BONDED -> {
                            var foundDevice: BLTDevice? = null

                            for (bltDevice in bluetoothDevices) {
                                if (bltDevice.bluetoothDevice == device) {
                                    foundDevice = bltDevice
                                    break
                                }
                            }

                            foundDevice?.run {
                                isPaired = true
                                rvAvailableDevices?.notifyDataSetChanged()
                                sendResultToBack(this)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * createBond is looked up by reflection and invoked. True means only that the call did not
     * throw; the bonding outcome arrives later as ACTION_BOND_STATE_CHANGED. Any exception is
     * logged and gives false.
     */
    private fun pairDevice(device: BluetoothDevice): Boolean {
        try {
            val method = device.javaClass.getMethod("createBond")
            method.invoke(device)
            return true
        } catch (e: Exception) {
            Log.e("pairDevice()", e.message.toString())
            return false
        }
    }

    private fun unPairDevice(device: BluetoothDevice): Boolean {
        try {
            val method = device.javaClass.getMethod("removeBond")
            method.invoke(device)
            return true
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
            return false
        }
    }

    /**
     * Stores the device address and name under PRINTER_MAC_ADDRESS and PRINTER_NAME; either is
     * null if bluetoothDevice is null. RESULT_OK carries no data intent, so the caller must read
     * the choice from preferences.
     */
    private fun sendResultToBack(bltDevice: BLTDevice) {
        MainApplication.instance.preferenceUtil.setString("PRINTER_MAC_ADDRESS", bltDevice.bluetoothDevice?.address)
        MainApplication.instance.preferenceUtil.setString("PRINTER_NAME", bltDevice.bluetoothDevice?.name)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
