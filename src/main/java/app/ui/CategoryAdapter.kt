package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CategoryItem
import app.adapters.TextItemViewHolder
import com.example.unitv.R

/** The category list of a screen: one row a category, the chosen one marked; choosing one calls [onItemSelected]. */
class CategoryAdapter(
    @JvmField var list: List<CategoryItem>,
    @JvmField val onItemSelected: (CategoryItem) -> Unit,
) : RecyclerView.Adapter<TextItemViewHolder>() {
    @JvmField var selectedPosition: Int = 0
    @JvmField var recyclerView: RecyclerView? = null

    var items: List<CategoryItem>
        get() = list
        set(value) { list = value }

    /** The row shown as chosen. */
    @JvmField var selectedIndex: Int = 0
    /**
     * Setting selected keeps selectedIndex and selectedPosition equal; writing either field
     * directly lets them drift apart.
     */
    var selected: Int
        get() = selectedIndex
        set(value) { selectedIndex = value; selectedPosition = value }

    fun updateCategories(categories: List<CategoryItem>) {
        list = categories
        // A selection past the end of the new list falls back to the first row; an empty list
        // still gets 0.
        if (selectedPosition >= categories.size) selectedPosition = 0
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TextItemViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: TextItemViewHolder, position: Int) {
        holder.titleView.text = list[position].categoryName
        holder.itemView.isSelected = position == selectedPosition
        // Each row is made focusable so the remote can reach it.
        holder.itemView.isFocusable = true
    }

    override fun getItemCount() = list.size
}
