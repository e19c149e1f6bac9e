package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/** A home menu entry: its icon and its title. */
class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once per holder; the layout must contain both menu_title and menu_icon.
     */
    val title: TextView = view.findViewById(R.id.menu_title)
    val icon: ImageView = view.findViewById(R.id.menu_icon)
}
