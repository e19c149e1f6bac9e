/*
 * Caches the title and cover image views of a series row, so binding needs no new view lookups.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class SeriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.series_item_title)
    val icon: ImageView = view.findViewById(R.id.series_item_icon)
}
