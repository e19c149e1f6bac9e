/*
 * Holds an item row's title, logo image and progress bar, each looked up once by id when the
 * holder is created.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById<TextView>(R.id.item_title)
    val icon: ImageView = itemView.findViewById<ImageView>(R.id.item_logo)
    val progress: ProgressBar = itemView.findViewById<ProgressBar>(R.id.progress)
    /**
     * Returns the same ImageView as icon, not a separate view.
     */
    val cover get() = icon
}
