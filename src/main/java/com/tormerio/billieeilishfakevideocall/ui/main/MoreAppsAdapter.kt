/*
 * RecyclerView adapter over a fixed list of more-apps entries. Each row is one item_text TextView,
 * and its click opens the Play Store details page built from the entry's package name.
 */
package com.tormerio.billieeilishfakevideocall.ui.main

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormerio.billieeilishfakevideocall.R
import com.tormerio.billieeilishfakevideocall.model.MoreApps

/**
 * Lists the apps by name; a tap opens that app's store page.
 */
class MoreAppsAdapter(private val apps: ArrayList<MoreApps.MoreAppsItem>) :
    RecyclerView.Adapter<MoreAppsAdapter.ViewHolder>() {

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)

    /**
     * The cast requires item_text's root to be a TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = apps[position]
        holder.name.text = app.name
        holder.name.setOnClickListener {
            // The clicked view's context starts the activity, so the adapter keeps no context of
            // its own.
            it.context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=${app.packageName}")
                )
            )
        }
    }

    override fun getItemCount() = apps.size
}
