/*
 * Keeps a category row's text view and, when the holder is built, attaches click and key listeners
 * made from the adapter, this holder and the mode values 11 and 6.
 */
package app.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.KeyClickListener
import com.example.unitv.R
import com.example.unitv.utils.MultiClickListener

class CategoryViewHolder(
    adapter: ContentAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {

    val title: TextView = itemView.findViewById<TextView>(R.id.text)

    init {
        view.setOnClickListener(MultiClickListener(11, adapter, this))
        view.setOnKeyListener(KeyClickListener(6, adapter, this))
    }
}
