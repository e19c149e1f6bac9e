/*
 * Holds one action row's image, title and subtitle views and wires two clicks when the holder is
 * created: the whole row and its action button each get an ActionClickListener built with this
 * holder and the adapter.
 */
package app.adapters

import app.listeners.HomeContentAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class ActionViewHolder(adapter: HomeContentAdapter, view: android.view.View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = itemView.findViewById(R.id.action_image_view)
    val titleView: TextView = itemView.findViewById(R.id.action_title_text_view)
    val subtitleView: TextView = itemView.findViewById(R.id.action_subtitle_text_view)

    // The same views under the names the channel rows bind.
    val name get() = titleView
    val options get() = subtitleView
    val logo get() = imageView

    init {
        val actionButton: TextView = itemView.findViewById(R.id.action_button)
        itemView.setFocusable(true)
        itemView.setFocusableInTouchMode(true)
        // The row passes 0 and the button passes 1, which is the only thing that tells the two
        // listeners apart. The button is looked up only for this wiring and is not kept as a
        // field.
        itemView.setOnClickListener(ActionClickListener(this, adapter, 0))
        actionButton.setOnClickListener(ActionClickListener(this, adapter, 1))
    }
}
