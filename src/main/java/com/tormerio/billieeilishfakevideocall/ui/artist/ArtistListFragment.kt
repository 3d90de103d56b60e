/*
 * Base class for the artist tabs; each subclass only picks the activity a tap opens. When the view
 * exists it fetches the configuration on the view's lifecycle scope. The first item's videos
 * become artists that all share that item's single image URL, and a list adapter shows them. A tap
 * starts the target activity with the artist parcelled as the extra.
 */
package com.tormerio.billieeilishfakevideocall.ui.artist

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.tormerio.billieeilishfakevideocall.R
import com.tormerio.billieeilishfakevideocall.model.ArtistApi
import com.tormerio.billieeilishfakevideocall.util.RetrofitBuilder
import kotlinx.coroutines.launch

/**
 * A tab listing the artists of the remote configuration; a tap opens [target] with that artist as
 * the "artist" extra.
 */
abstract class ArtistListFragment(private val target: Class<out Activity>) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_artists, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment_artists root must be a RecyclerView, or this cast throws.
        val list = view as RecyclerView
        // The view lifecycle scope cancels the request when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val response = RetrofitBuilder(RetrofitBuilder.CONFIG_SERVER).buildRetrofit().getConfiguration()
                // An unsuccessful response has no body and an empty array has no first item; both
                // lead to an empty list rather than an error.
                val item = response.body()?.firstOrNull()
                // Null videos and videos without artistName are dropped. For example, names A,
                // null and B give two artists, both carrying the item's imageAllUrl.
                val artists = item?.videos.orEmpty().mapNotNull { it?.artistName }
                    .map { ArtistApi(it, item?.imageAllUrl) }
                list.adapter = ArtistAdapter(artists)
            } catch (e: Exception) {
                // Errors such as an unreachable server are only logged, and the list keeps no
                // adapter.
                Log.d("ArtistListFragment", "getConfiguration: ${e.message}")
            }
        }
    }

    private inner class ArtistAdapter(private val artists: List<ArtistApi>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * item_text's root is the TextView itself, which onBindViewHolder relies on when it casts
         * itemView.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_text, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val artist = artists[position]
            (holder.itemView as TextView).text = artist.name
            holder.itemView.setOnClickListener {
                // The artist is parcelled into the extra, so the target receives an equal copy.
                startActivity(Intent(requireContext(), target).putExtra("artist", artist))
            }
        }

        override fun getItemCount() = artists.size
    }
}
