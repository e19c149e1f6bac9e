package app.listeners

import android.view.LayoutInflater
import android.view.ViewGroup
import A3.m_2
import I1.Q_2
import I1.p0_2
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.MultiClickListener
import h3.w_2

/**
 * Binds one of two row kinds: viewType 0 treats items as VodStream, any other value treats them as
 * Series.
 */
class StreamCardAdapter(
    var items: List<Any?>,
    val onItemSelected: (Any?) -> Unit,
    val onItemFocused: (Any?) -> Unit,
    val viewType: Int
) : Q_2() {

    /**
     * Both branches return the same count.
     */
    override fun c(): Int {
        return if (viewType == 0) items.size else items.size
    }

    /**
     * Both kinds inflate the same layout; only the holder type differs, and it must match the cast
     * in l.
     */
    override fun n(parent: ViewGroup, viewType: Int): p0_2 {
        return if (this.viewType == 0) {
            val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_settings_fragment, parent, false)
            VodStreamViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_settings_fragment, parent, false)
            VodItemViewHolder(view)
        }
    }

    /**
     * A mismatch between viewType and the item class throws ClassCastException here.
     */
    override fun l(holder: p0_2, position: Int) {
        if (this.viewType == 0) {
            val vodHolder = holder as VodStreamViewHolder
            val vodStream = items[position] as VodStream

            val streamIcon = vodStream.streamIcon
            val rawName = vodStream.name
            // A null name becomes an empty title instead of failing.
            val name = if (rawName != null) m_2.G0(rawName).toString() else null
            vodHolder.title.setText(name ?: "")

            val icon = vodHolder.icon
            // Empty, null or the literal text "null" (any case) shows the broken-image icon
            // without a network load.
            if (streamIcon == null || streamIcon.length == 0 || streamIcon.equals("null", ignoreCase = true)) {
                icon.setImageResource(R.drawable.ic_broken)
            } else {
                // The same broken icon serves as placeholder and error image, so failed loads look
                // like missing ones.
                val loader = w_2.e().f(streamIcon)
                loader.e(R.drawable.ic_broken)
                loader.c(R.drawable.ic_broken)
                loader.c = true
                loader.a()
                loader.d(icon, null)
            }

            val itemView = vodHolder.a
            itemView.setFocusable(true)
            itemView.setFocusableInTouchMode(true)
            // Focus, click and key listeners are reattached on every bind because holders are
            // recycled and would otherwise keep a previous item.
            itemView.setOnFocusChangeListener(FocusChangeListener(1, this, vodStream))
            itemView.setOnClickListener(MultiClickListener(6, this, vodStream))
            itemView.setOnKeyListener(KeyClickListener(3, this, vodStream))
            return
        }

        val seriesHolder = holder as VodItemViewHolder
        val series = items[position] as Series
        val cover = series.cover
        val rawName2 = series.name
        // Unlike the VodStream branch, the name is used with no null check.
        val name2 = m_2.G0(rawName2).toString()
        seriesHolder.v.setText(name2)
        val isBlank = m_2.q0(cover)
        val icon2 = seriesHolder.u

        // Mirrors the VodStream icon rules: blank or "null" covers skip loading.
        if (isBlank || cover.equals("null", ignoreCase = true)) {
            icon2.setImageResource(R.drawable.ic_broken)
        } else {
            val loader2 = w_2.e().f(cover)
            loader2.e(R.drawable.ic_broken)
            loader2.c(R.drawable.ic_broken)
            loader2.c = true
            loader2.a()
            loader2.d(icon2, null)
        }

        val itemView2 = seriesHolder.a
        itemView2.setFocusable(true)
        itemView2.setFocusableInTouchMode(true)
        itemView2.setOnFocusChangeListener(FocusChangeListener(2, this, series))
        itemView2.setOnClickListener(MultiClickListener(7, this, series))
        itemView2.setOnKeyListener(KeyClickListener(4, this, series))
    }
}
