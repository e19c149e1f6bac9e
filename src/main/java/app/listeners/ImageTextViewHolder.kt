/*
 * Looks up the logo image and name text of a row once, when the holder is created, so binding can
 * reuse them.
 */
package app.listeners

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class ImageTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val logoImage: ImageView = itemView.findViewById(R.id.image_text_logo)
    val nameText: TextView = itemView.findViewById(R.id.image_text_name)
}
