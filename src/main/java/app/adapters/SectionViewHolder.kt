/*
 * Caches a section row's title, subtitle and background layout views when the holder is created,
 * and keeps the ServerListAdapter that created it. It sets no content or listeners itself.
 */
package app.adapters

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class SectionViewHolder(val adapter: ServerListAdapter, view: android.view.View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.sectionTitleTextView)
    val subtitleView: TextView = itemView.findViewById(R.id.sectionSubtitleTextView)
    val container: LinearLayout = itemView.findViewById(R.id.backgroundLayout)
}
