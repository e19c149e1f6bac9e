/*
 * Shows one list that mixes header rows, VOD streams and series, with one holder class for each
 * kind. getItemViewType turns each item into a code. onCreateViewHolder inflates the layout for
 * that code, and onBindViewHolder casts the holder and the item back using the same code, so these
 * three mappings must stay in step. Clicks on streams and on series go to the two callbacks passed
 * to the constructor.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listeners.DefaultFocusListener
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class MixedContentAdapter(
    val onStreamClick: Function1<VodStream, Unit>,
    val onSeriesClick: Function1<Series, Unit>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items may be HeaderItem, VodStream or Series in any order; assigning this list calls no
     * notify method here.
     */
    var items: List<Any> = emptyList()

    override fun getItemCount(): Int = items.size

    /**
     * Codes are 0 for a header, 1 for a stream and 2 for a series; any other item type throws
     * here, before a holder is created.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is HeaderItem -> 0
        is VodStream -> 1
        is Series -> 2
        else -> throw IllegalArgumentException("Tipo de item desconhecido na posição $position")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder) {
            when (itemViewType) {
                0 -> {
                    val h = this as HeaderViewHolder
                    val headerItem = items[position] as HeaderItem
                    h.title.text = headerItem.title
                }
                1 -> {
                    val h = this as StreamItemViewHolder
                    val streamItem = items[position] as VodStream
                    h.title.text = streamItem.name
                    Glide.with(h.icon).load(streamItem.streamIcon).into(h.icon)
                    // A recycled stream view gets new listeners on every bind, replacing those
                    // tied to the item it showed before.
                    with(h.itemView) {
                        setOnClickListener { onStreamClick(streamItem) }
                        isFocusable = true
                        isFocusableInTouchMode = true
                        setOnFocusChangeListener(DefaultFocusListener(4))
                        // The key listener keeps the position from this bind, not a live adapter
                        // position.
                        setOnKeyListener(StreamKeyListener(h, position))
                    }
                }
                2 -> {
                    val h = this as SeriesViewHolder
                    val seriesItem = items[position] as Series
                    h.title.text = seriesItem.name
                    Glide.with(h.icon).load(seriesItem.cover).into(h.icon)
                    // Series rows get only a click listener, unlike stream rows.
                    h.itemView.setOnClickListener { onSeriesClick(seriesItem) }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> HeaderViewHolder(inflater.inflate(R.layout.item_header, parent, false))
            1 -> StreamItemViewHolder(inflater.inflate(R.layout.item_stream, parent, false))
            2 -> SeriesViewHolder(inflater.inflate(R.layout.item_series, parent, false))
            else -> throw IllegalArgumentException("viewType inválido: $viewType")
        }
    }
}
