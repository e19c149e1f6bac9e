/*
 * Binds a list of VOD streams to poster rows, loading each poster with Picasso and showing a
 * resume bar from saved playback values. Callers replace the whole list through update or
 * submitList. submitList defers the update while the attached RecyclerView is computing layout.
 * Each bound row passes its stream to onMovieClick when clicked.
 */
package app.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listeners.DefaultFocusListener
import com.example.unitv.R
import com.example.unitv.models.VodStream
import com.squareup.picasso.Picasso

class VodStreamAdapter(
    val onMovieClick: (VodStream) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole, with no diffing, so every update redraws all rows.
     */
    var streams: List<VodStream> = emptyList()

    fun update(list: List<VodStream>) {
        streams = list
        notifyDataSetChanged()
    }

    fun refresh() = notifyDataSetChanged()

    /**
     * Stays null until the adapter is attached, and in that case submitList updates at once.
     */
    private var list: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        list = recyclerView
    }

    /**
     * [update] for a list that may be in a layout pass (a focus change during it picks a category):
     * the new items then reach it once the pass ends.
     */
    fun submitList(items: List<VodStream>) {
        val view = list
        if (view != null && view.isComputingLayout) view.post { update(items) } else update(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        VodViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_vod_stream, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as VodViewHolder
        val vod = streams[position]
        holder.title.text = vod.name
        val raw = vod.streamIcon.trim()
        // A blank icon or the literal text "null" skips loading and cancels any pending request,
        // so a recycled row doesn't later receive an older poster.
        if (raw.isEmpty() || raw.equals("null", ignoreCase = true)) {
            Picasso.get().cancelRequest(holder.poster)
            holder.poster.setImageResource(R.drawable.ic_photo_camera)
        } else {
            try {
                // fit waits until the view has a measured size, and RGB_565 uses less memory per
                // pixel than the default ARGB_8888.
                Picasso.get().load(raw)
                    .placeholder(R.drawable.ic_photo_camera)
                    .error(R.drawable.ic_photo_camera)
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.poster, null)
            } catch (_: IllegalArgumentException) {
                // Any IllegalArgumentException while building the request falls back to the same
                // placeholder icon.
                holder.poster.setImageResource(R.drawable.ic_photo_camera)
            }
        }
        val context = holder.itemView.context
        if (context != null) {
            // Saved playback position and duration, shown as a percentage
            val prefs = context.getSharedPreferences("vod_resume", Context.MODE_PRIVATE)
            val pos = prefs.getLong("vod_${vod.streamId}", 0L)
            val dur = prefs.getLong("vod_dur_${vod.streamId}", 0L)
            holder.progress.run {
                if (pos > 0 && dur > 0) {
                    // For example, pos 30000 and dur 120000 give 25. A tiny nonzero position still
                    // shows 1, and a position past the duration caps at 100.
                    val pct = (pos.toDouble() / dur * 100.0).toInt().coerceIn(1, 100)
                    visibility = View.VISIBLE
                    max = 100
                    progress = pct
                } else {
                    // Hidden when either saved value is missing, which reads as 0, or is negative.
                    visibility = View.GONE
                    progress = 0
                }
            }
        }
        // Listeners are set again on every bind because holders are recycled for other streams.
        holder.itemView.setOnFocusChangeListener(DefaultFocusListener(6))
        holder.itemView.setOnClickListener { onMovieClick(vod) }
    }

    override fun getItemCount(): Int = streams.size
}
