/*
 * Lists the server's RD devices in a RecyclerView by their app package name and passes the tapped
 * AepsDeviceList to the listener. It keeps the caller's list itself, so changes to that list need
 * a notify call on the adapter.
 */
package com.lordafen.scandata

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class DeviceAdapter(
    private val context: Context,
    private val devices: ArrayList<AepsDeviceList>,
    private val listener: OnDeviceItemClickListener
) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    interface OnDeviceItemClickListener {
        fun onDeviceSelected(device: AepsDeviceList)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvScanDeviceName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scan_device, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = devices[position]
        // These devices have no name field, so the package is the row label, and a null package
        // shows an empty row.
        holder.name.text = device.rdservicepackage
        holder.itemView.setOnClickListener { listener.onDeviceSelected(device) }
    }

    override fun getItemCount(): Int = devices.size
}
