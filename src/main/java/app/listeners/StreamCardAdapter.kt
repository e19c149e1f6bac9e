/*
 * Binds cards for either VodStream items (viewType 0) or Series items (any other viewType); the
 * constructor fixes one kind for the whole adapter. Each bind puts the trimmed name in the title
 * and loads the icon or cover with Picasso, using ic_broken as placeholder and error image. It
 * also attaches focus, click and key listeners that carry the item and this adapter. After
 * replacing items, callers call notifyDataSetChanged themselves.
 */
package app.listeners

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.MultiClickListener
import com.squareup.picasso.Picasso

/**
 * items must hold only VodStream when viewType is 0 and only Series otherwise, or the casts in
 * onBindViewHolder throw ClassCastException.
 */
class StreamCardAdapter(
    var items: List<Any?>,
    @JvmField
    val onItemSelected: Function1<*, *>,
    @JvmField
    val onItemFocused: Function1<*, *>,
    val viewType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        // Both branches return items.size, so the count does not depend on viewType.
        return if (viewType == 0) items.size else items.size
    }

    /**
     * Both kinds inflate the same layout; only the holder type differs, and it must match the cast
     * in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The branch uses the adapter's viewType field, not the parameter, because getItemViewType
        // is not overridden and passes 0 for every item.
        return if (this.viewType == 0) {
            val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_settings_fragment, parent, false)
            VodStreamViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_settings_fragment, parent, false)
            VodItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (this.viewType == 0) {
            val vodHolder = holder as VodStreamViewHolder
            val vodStream = items[position] as VodStream

            val streamIcon = vodStream.streamIcon
            val rawName = vodStream.name
            val name = rawName.trim()
            vodHolder.title.setText(name ?: "")

            val icon = vodHolder.icon
            // Null, empty or the literal text "null" count as no icon. The pending Picasso request
            // is cancelled so a recycled view does not later show its previous item's image.
            if (streamIcon == null || streamIcon.length == 0 || streamIcon.equals("null", ignoreCase = true)) {
                Picasso.get().cancelRequest(icon)
                icon.setImageResource(R.drawable.ic_broken)
            } else {
                val loader = Picasso.get().load(streamIcon)
                loader.placeholder(R.drawable.ic_broken)
                loader.error(R.drawable.ic_broken)
                loader.fit()
                loader.centerCrop()
                loader.into(icon, null)
            }

            val itemView = vodHolder.itemView
            itemView.setFocusable(true)
            itemView.setFocusableInTouchMode(true)
            // The series branch passes different numbers to these same listener classes, so each
            // number stays paired with its item type.
            itemView.setOnFocusChangeListener(FocusChangeListener(1, this, vodStream))
            itemView.setOnClickListener(MultiClickListener(6, this, vodStream))
            itemView.setOnKeyListener(KeyClickListener(3, this, vodStream))
            return
        }

        val seriesHolder = holder as VodItemViewHolder
        val series = items[position] as Series
        val cover = series.cover
        val rawSeriesName = series.name
        val seriesName = rawSeriesName.trim()
        seriesHolder.titleView.setText(seriesName)
        // Unlike the stream branch, a cover made only of whitespace also counts as missing.
        val isBlank = cover.isNullOrBlank()
        val icon2 = seriesHolder.iconView

        if (isBlank || cover.equals("null", ignoreCase = true)) {
            Picasso.get().cancelRequest(icon2)
            icon2.setImageResource(R.drawable.ic_broken)
        } else {
            val seriesLoader = Picasso.get().load(cover)
            seriesLoader.placeholder(R.drawable.ic_broken)
            seriesLoader.error(R.drawable.ic_broken)
            seriesLoader.fit()
            seriesLoader.centerCrop()
            seriesLoader.into(icon2, null)
        }

        val seriesItemView = seriesHolder.itemView
        seriesItemView.setFocusable(true)
        seriesItemView.setFocusableInTouchMode(true)
        seriesItemView.setOnFocusChangeListener(FocusChangeListener(2, this, series))
        seriesItemView.setOnClickListener(MultiClickListener(7, this, series))
        seriesItemView.setOnKeyListener(KeyClickListener(4, this, series))
    }
}
