package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

// ===== HOLDER =====
class VodItemViewHolder(view: View) : RecyclerView.ViewHolder(view) { // Holder com ícone e título
    /**
     * Both views are looked up once, when the holder is created.
     */
    val iconView: ImageView = itemView.findViewById(R.id.imgChannelLogo) // ImageView do ícone
    val titleView: TextView = itemView.findViewById(R.id.txtChannelName) // TextView do título
}
