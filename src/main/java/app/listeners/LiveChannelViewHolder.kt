package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/**
 * The initials view is layered over the icon, so both stay visible together.
 */
class LiveChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) { // Holder da grade de canais com cards compactos
    val iconView: ImageView = itemView.findViewById(R.id.imgChannelCardIcon) // ImageView com o logo ou capa do canal
    val nameView: TextView = itemView.findViewById(R.id.txtChannelCardName) // TextView com o nome principal do canal
    val initialsView: TextView = itemView.findViewById(R.id.txtChannelCardInitials) // TextView com as iniciais/fallback visual
}
