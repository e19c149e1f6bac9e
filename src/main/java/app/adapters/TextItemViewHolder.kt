/*
 * Holds a CategoryAdapter row's title and subtitle views. When the holder is created, it attaches
 * a MultiClickListener and a FocusChangeListener that both receive this holder and the adapter, so
 * rebinding never registers them again.
 */
package app.adapters

import app.ui.CategoryAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.FocusChangeListener
import com.example.unitv.R
import com.example.unitv.utils.MultiClickListener

class TextItemViewHolder(adapter: CategoryAdapter, view: android.view.View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.itemTitleTextView)
    val subtitleView: TextView = itemView.findViewById(R.id.itemSubtitleTextView)

    init {
        itemView.setOnClickListener(MultiClickListener(9, this, adapter))
        itemView.setOnFocusChangeListener(FocusChangeListener(5, this, adapter))
    }
}
