/*
 * Lists Bluetooth devices in cell_printer_list rows, each showing a Bluetooth icon and the
 * device's name, or its address when the name is empty. Taps on a row's btnSetDefault view go to
 * an optional IDeviceItemClickListener, along with this adapter and the device at that row.
 */
package com.drarorio.singlepos.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarorio.singlepos.R
import com.drarorio.singlepos.models.BLTDevice

class BLTDeviceAdapter(
    private val deviceList: List<BLTDevice>
) : RecyclerView.Adapter<BLTDeviceAdapter.DeviceViewHolder>() {

    private var itemClickListener: IDeviceItemClickListener? = null

    fun setItemClickListener(listener: IDeviceItemClickListener?) {
        itemClickListener = listener
    }

    /**
     * Starts at -1, which matches no row; every assignment rebinds all rows through
     * notifyDataSetChanged.
     */
    var selectedIndex = -1
        set(position) {
            field = position
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {

        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val contactView = inflater.inflate(R.layout.cell_printer_list, parent, false)
        return DeviceViewHolder(contactView)
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {

        val device: BLTDevice = deviceList[position]
        // The !! throws if a BLTDevice has no bluetoothDevice, so every entry must carry one;
        // TextUtils.isEmpty treats a null name like an empty one.
        var bluetoothName = device.bluetoothDevice!!.name
        if (TextUtils.isEmpty(bluetoothName)) {
            // Fall back to the MAC address when the device has no name
            bluetoothName = device.bluetoothDevice!!.address
        }
        holder.txtDeviceName.text = bluetoothName
        holder.imgDevice.setImageResource(R.drawable.ic_bluetooth)
        holder.btnSetDefault.setOnClickListener {
            // The safe call drops taps made before setItemClickListener is given a listener, or
            // after the listener is cleared with null.
            itemClickListener?.onDeviceItemClicked(this, deviceList[position])
        }
    }

    override fun getItemCount(): Int = deviceList.size


    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgDevice: ImageView = itemView.findViewById(R.id.imgDevice)
        var txtDeviceName: TextView = itemView.findViewById(R.id.txtDeviceName)
        var txtDeviceStatus: TextView = itemView.findViewById(R.id.txtDeviceStatus)
        var btnSetDefault: TextView = itemView.findViewById(R.id.btnSetDefault)
    }

    interface IDeviceItemClickListener {
        fun onDeviceItemClicked(adapter: BLTDeviceAdapter, bltDevice: BLTDevice)
    }

}
