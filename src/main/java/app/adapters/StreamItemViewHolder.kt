/*
 * Caches the title and icon views of a stream row, found once when the holder is created.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class StreamItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.stream_item_title)
    val icon: ImageView = view.findViewById(R.id.stream_item_icon)
}
