/*
 * Keeps one title view and the owning ContentAdapter, whose selectedPosition the mode-2 bind
 * reads.
 */
package app.adapters

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class VodCategoryViewHolder(val adapter: ContentAdapter, view: android.view.View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.channelTextView)
}
