package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The "Séries" title row of a brand screen; [spanCount] is the screen's tag, which the span lookup does not read. */
class SeriesHeaderAdapter(private val spanCount: Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val title = "Séries"
    var selected: Boolean = false

    /**
     * When not selected the adapter reports zero items, which hides the header entirely in a
     * combined list.
     */
    override fun getItemCount(): Int = if (selected) 1 else 0

    fun show() = notifyItemInserted(0)

    fun hide() = notifyItemRemoved(0)

    fun setVisible(visible: Boolean) {
        if (selected == visible) return
        selected = visible
        if (visible) show() else hide()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val tv = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView

        // Ajuste visual do título
        tv.textSize = 18f
        // Padding is in raw pixels, so its visual size depends on screen density.
        tv.setPadding(24, 18, 24, 12)
        return HeaderVH(tv)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HeaderVH).tv.text = title
    }

    private class HeaderVH(val tv: TextView) : RecyclerView.ViewHolder(tv)
}
