/*
 * Holds a live channel row's name, logo, subtitle and share badge, and makes the row focusable in
 * touch mode as well, then attaches click and long-press listeners once per holder.
 */
package app.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.utils.WhatsAppClickListener

class LiveChannelViewHolder(
    adapter: ContentAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {

    val title: TextView = itemView.findViewById<TextView>(R.id.channel_name)
    val icon: ImageView = itemView.findViewById<ImageView>(R.id.channel_logo)
    val subtitle: TextView = itemView.findViewById<TextView>(R.id.subtitle)
    /**
     * Declared nullable so a layout without this id leaves it null instead of failing here.
     */
    val badge: ImageView? = itemView.findViewById<ImageView>(R.id.btn_share_whatsapp)

    init {
        view.setFocusable(true)
        view.setFocusableInTouchMode(true)
        view.setOnClickListener(WhatsAppClickListener(this, adapter, 1, view))
        view.setOnLongClickListener(LongPressListener(0))
    }

    companion object {
        /**
         * Fixed view type value 0 for this row kind.
         */
        const val viewType: Int = 0
    }
}
