/*
 * Lists the configured RD service devices by name in a RecyclerView and hands the tapped
 * AepsDeviceList to the listener. The adapter keeps the caller's list itself, so a caller that
 * changes that list must notify the adapter.
 */
package com.lordafen.aepssdk.ui.authenticate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.data.AepsDeviceList

class DeviceAdapter(
    private val context: Context,
    private val devices: ArrayList<AepsDeviceList>,
    private val deviceItemClickListener: OnDeviceItemClickListener
) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    interface OnDeviceItemClickListener {
        fun onDeviceSelected(device: AepsDeviceList)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.aepsDeviceName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.aeps_item_device, parent, false))

    override fun getItemCount() = devices.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        // name is nullable, and a device without one shows an empty row.
        holder.name.text = device.name
        // The click listener is set again on each bind, so a recycled row reports the device now
        // at its position.
        holder.itemView.setOnClickListener { deviceItemClickListener.onDeviceSelected(device) }
    }
}
