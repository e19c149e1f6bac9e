/*
 * Gives DiffUtil the list sizes and item comparisons between the adapter's current items and a
 * replacement list.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel

/**
 * Compares the adapter's current items with a new list;
 * mode 0 matches logical channels by display name, other modes live streams by id.
 */
class DiffCallback(
    val adapter: RecyclerView.Adapter<*>,
    val list: List<Any?>,
    val diffMode: Int
) : DiffUtil.Callback() {

    /**
     * In both modes the old size comes from ContentAdapter items, so the adapter must be a
     * ContentAdapter or the cast throws ClassCastException.
     */
    override fun getOldListSize(): Int = when (diffMode) {
        0 -> (adapter as ContentAdapter).items.size
        else -> (adapter as ContentAdapter).items.size
    }

    override fun getNewListSize(): Int = when (diffMode) {
        0 -> this.list.size
        else -> this.list.size
    }

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean = when (diffMode) {
        0 -> {
            // Mode 0 casts every compared item in both lists to LogicalChannel, so any other item
            // type in the lists throws here.
            val old = (adapter as ContentAdapter).items[oldPos] as LogicalChannel
            val new = this.list[newPos] as LogicalChannel
            old.displayName == new.displayName
        }
        else -> {
            val old = (adapter as ContentAdapter).items[oldPos] as LiveStream
            val new = this.list[newPos] as LiveStream
            old.streamId == new.streamId
        }
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean = when (diffMode) {
        // Compares with equals, so whether a matched item is rebound depends on how the model
        // classes define equals.
        0 -> (adapter as ContentAdapter).items[oldPos] == this.list[newPos]
        else -> (adapter as ContentAdapter).items[oldPos] == this.list[newPos]
    }
}
