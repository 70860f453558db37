/*
 * Shows the menu titles in a RecyclerView and reports a tap as the title string, so the receiver
 * must compare it with the same string resources that convertToMainMenu used.
 */
package com.lordafen.aepssdk.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.data.MainMenu

class MenuAdapter(
    private val context: Context,
    private val menus: ArrayList<MainMenu>,
    private val menuItemClickListener: OnMenuItemClickListener
) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {

    interface OnMenuItemClickListener {
        fun onMenuClick(title: String)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.aepsMenuTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.aeps_item_menu, parent, false))

    override fun getItemCount() = menus.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val menu = menus[position]
        holder.title.text = menu.title
        // The title is the only key, so the listener cannot tell two items with the same title
        // apart.
        holder.itemView.setOnClickListener { menuItemClickListener.onMenuClick(menu.title) }
    }
}
