/*
 * Holds one card's imgIcon and txtName views, found once when the holder is built, so
 * StreamCardAdapter can bind without further lookups.
 */
package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class VodStreamViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView
    val title: TextView

    init {
        this.icon = view.findViewById(R.id.imgIcon)
        this.title = view.findViewById(R.id.txtName)
    }
}
