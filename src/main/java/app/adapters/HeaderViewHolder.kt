/*
 * Caches the header row's title view, found once when the holder is built.
 */
package app.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.header_title)
}
