/*
 * Drives a RecyclerView whose rows are all one kind, fixed by the constructor used: LogicalChannel
 * rows (mode 0), LiveStream rows (1), VodCategory rows (2) or plain strings (3). Each constructor
 * stores a mode, a listener and a starting selectedPosition, and onCreateViewHolder and
 * onBindViewHolder branch on that mode rather than on a per-row view type. setItems replaces the
 * list; in modes 0 and 1 it diffs the lists and carries the selection over by name or id. selectAt
 * moves the selection, rebinds the old and new rows and hands the chosen item to the listener. A
 * "fav_changed" payload refreshes favorite badges alone.
 */
package app.adapters

import app.listeners.FocusChangeListener
import app.listeners.FocusHandler
import app.ui2.KidsSelectionHandler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.VodCategory
import com.example.unitv.utils.DispatchCallback
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.WhatsAppClickListener

class ContentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kind for the whole adapter, set once by the constructor. Every branch below switches on
     * it, and the casts there fail if items hold a different type for this mode.
     */
    val viewType: Int
    /**
     * Renames the generated JVM setter so it does not clash with the setItems(List) function
     * below, which has the same signature. Assigning the property directly skips diffing and
     * change notifications.
     */
    @set:JvmName("assignItems")
    var items: List<Any?>
    /**
     * Its parameter type depends on the constructor used. selectAt casts it unchecked and passes
     * it the selected item, so each item must be of the type that listener accepts.
     */
    val listener: Function1<*, *>
    /**
     * Index of the highlighted row, or -1 for none. Modes 0 and 1 start at -1 and modes 2 and 3
     * start at 0, and every bind compares the row's position with it.
     */
    @JvmField
    var selectedPosition = 0

    /**
     * Mode 3 receives its strings up front and leaves stable ids off, so it starts with row 0
     * selected and uses the default item id.
     */
    constructor(items: List<Any?>, listener: DispatchCallback) : super() {
        this.viewType = 3
        this.items = items
        this.listener = listener
    }

    /**
     * Mode 0 starts empty; channels arrive through setItems, and the stable ids come from
     * getItemId.
     */
    constructor(listener: Function1<LogicalChannel, Unit>) : super() {
        this.viewType = 0
        this.items = emptyList()
        this.listener = listener
        this.selectedPosition = -1
        setHasStableIds(true)
    }

    /** A chosen channel of the list (one row a stream). */
    fun interface StreamClick {
        fun invoke(stream: LiveStream)
    }

    /**
     * Wraps the fun interface in a lambda so that listener is a Function1 as in the other modes,
     * and selectAt can invoke it the same way.
     */
    constructor(listener: StreamClick) : super() {
        this.viewType = 1
        this.items = emptyList()
        this.listener = { stream: LiveStream -> listener.invoke(stream) }
        this.selectedPosition = -1
        setHasStableIds(true)
    }

    /**
     * Mode 2 keeps the default selectedPosition of 0, so the first category is highlighted once
     * items arrive.
     */
    constructor(listener: KidsSelectionHandler) : super() {
        this.viewType = 2
        this.items = emptyList()
        this.listener = listener
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 2) items.size else items.size
            } else {
                items.size
            }
        } else {
            items.size
        }
    }

    /**
     * Supplies stable ids per mode. Mode 0 hashes displayName, so channels with equal names get
     * equal ids; mode 1 uses streamId; mode 2 parses categoryId, so "12" gives 12 while a
     * non-numeric id at position 4 gives 4.
     */
    override fun getItemId(position: Int): Long {
        return when (viewType) {
            0 -> (items[position] as LogicalChannel).displayName.hashCode().toLong()
            1 -> (items[position] as LiveStream).streamId.toLong()
            2 -> {
                val id = (items[position] as VodCategory).categoryId
                id.toLongOrNull() ?: position.toLong()
            }
            else -> super.getItemId(position)
        }
    }

    /**
     * Ignores the viewType argument and inflates by this.viewType, so every row gets the holder
     * type of the adapter's mode. Modes 0 and 1 share layout item_2 but get different holders.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_2, parent, false)
                view.setFocusable(true)
                view.setFocusableInTouchMode(true)
                LiveChannelViewHolder(this, view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_2, parent, false)
                view.setFocusable(true)
                view.setFocusableInTouchMode(true)
                StreamViewHolder(this, view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_3, parent, false)
                VodCategoryViewHolder(this, view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_4, parent, false)
                CategoryViewHolder(this, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val viewHolder = holder as LiveChannelViewHolder
                val logicalChannel = items[position] as LogicalChannel
                // The icon comes from the first stream. A channel with no streams gets the
                // placeholder icon and an empty name for the quality check.
                val firstStream = logicalChannel.streams.firstOrNull()

                val title = logicalChannel.displayName
                viewHolder.title.text = title

                val streamTitle = logicalChannel.streams.firstOrNull()?.name.orEmpty()
                val upperTitle = streamTitle.uppercase()
                // The order of checks matters because "FHD" contains "HD", so FHD is tested first.
                // For example, "News FHD" gives FHD, "Film UHD" gives HD, and a name matching none
                // of them, or an empty name, gives AO VIVO.
                val qualityLabel = when {
                    upperTitle.contains("FHD") -> "FHD"
                    upperTitle.contains("HD") -> "HD"
                    upperTitle.contains("SD") -> "SD"
                    upperTitle.contains("H265") -> "H265"
                    else -> "AO VIVO"
                }
                val streamCount = logicalChannel.streams.size
                // With 3 streams labelled HD the subtitle reads "HD · 3 opções"; a single stream
                // shows only the label.
                val subtitle = if (streamCount > 1) "$qualityLabel · $streamCount opções" else qualityLabel

                val subtitleView = viewHolder.subtitle
                subtitleView.text = subtitle
                subtitleView.visibility = if (subtitleView.text.isNullOrBlank()) View.GONE else View.VISIBLE

                val imageUrl = firstStream?.streamIcon
                val iconView = viewHolder.icon
                val itemView = viewHolder.itemView

                // Blank or missing icon URLs use the local placeholder instead of a Glide request,
                // and a pending request of the recycled row is cleared, so it never keeps an old image.
                if (imageUrl.isNullOrBlank()) {
                    Glide.with(itemView.context).clear(iconView)
                    iconView.setImageResource(R.drawable.image_2)
                } else {
                    Glide.with(itemView.context).load(imageUrl).centerInside().dontAnimate().into(iconView)
                }

                // The selected state is redrawn from selectedPosition on every bind, which is why
                // selectAt and setItems notify rows instead of changing views directly.
                itemView.setSelected(position == selectedPosition)
                itemView.setOnFocusChangeListener(FocusChangeListener(3, this, viewHolder))

                // Holders without a badge view return here. Everything above is already bound, so
                // this early return skips only the favorite state.
                val favBadge = viewHolder.badge ?: return
                val context = itemView.context
                val streams = logicalChannel.streams
                // The channel counts as favorite if any of its streams is stored in FavoritesStore
                // under its streamId as a string.
                val hasFav = streams.any { stream ->
                    FavoritesStore.isFavorite(context, stream.streamId.toString())
                }
                favBadge.visibility = if (hasFav) View.VISIBLE else View.GONE
                favBadge.contentDescription = if (hasFav) "Canal favorito" else "Canal não favorito"
                return
            }
            1 -> {
                val viewHolder = holder as StreamViewHolder
                val liveStream = items[position] as LiveStream

                val streamTitle = liveStream.name
                viewHolder.titleView.text = streamTitle

                val subtitle = "Categoria ID: " + liveStream.categoryId
                viewHolder.subtitleView.text = subtitle

                val imageUrl = liveStream.streamIcon
                val iconView = viewHolder.iconView
                val itemView = viewHolder.itemView

                if (imageUrl.isNullOrBlank()) {
                    Glide.with(itemView.context).clear(iconView)
                    iconView.setImageResource(R.drawable.image_2)
                } else {
                    Glide.with(itemView.context).load(liveStream.streamIcon).centerInside().dontAnimate().into(iconView)
                }

                itemView.setSelected(position == selectedPosition)
                itemView.setOnFocusChangeListener(FocusChangeListener(4, this, viewHolder))

                // As in mode 0, a row without the badge view stops here, after title, icon and
                // focus handling are bound. Here the favorite check covers only this single
                // stream's id.
                val favBadge = viewHolder.favoriteIcon ?: return
                val context = itemView.context
                val hasFav = FavoritesStore.isFavorite(context, liveStream.streamId.toString())
                favBadge.visibility = if (hasFav) View.VISIBLE else View.GONE
                favBadge.contentDescription = if (hasFav) "Canal favorito" else "Canal não favorito"
                return
            }
            2 -> {
                val viewHolder = holder as VodCategoryViewHolder
                val vodCategory = items[position] as VodCategory

                val categoryName = vodCategory.categoryName
                viewHolder.titleView.text = categoryName

                // Reads the selection through the holder's adapter, which onCreateViewHolder set
                // to this adapter. The focus and click listeners are created on every bind so that
                // they capture this row's VodCategory.
                val isSelected = position == viewHolder.adapter.selectedPosition
                val itemView = viewHolder.itemView
                itemView.setSelected(isSelected)
                itemView.setOnFocusChangeListener(FocusHandler(viewHolder.adapter, viewHolder, 1, vodCategory))
                itemView.setOnClickListener(WhatsAppClickListener(viewHolder.adapter, viewHolder, 3, vodCategory))
                return
            }
            else -> {
                val viewHolder = holder as CategoryViewHolder
                // Mode 3 rows are plain strings shown with a "Temp. " prefix, so "2" becomes
                // "Temp. 2". SeasonFocusListener captures the position at bind time.
                val categoryName = items[position] as String

                val title = "Temp. $categoryName"
                viewHolder.title.text = title

                val isSelected = position == selectedPosition
                val itemView = viewHolder.itemView
                itemView.setSelected(isSelected)
                itemView.setOnFocusChangeListener(SeasonFocusListener(position, this))
                return
            }
        }
    }

    /**
     * In modes 0 and 1, a "fav_changed" payload updates only the badge visibility, with no text or
     * image rebinding. An empty payload list or any other payload falls back to a full bind. Modes
     * 2 and 3 use the default implementation, which performs a full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        when (viewType) {
            0 -> if (payloads.contains("fav_changed")) {
                val rowHolder = holder as LiveChannelViewHolder
                val item = items[position] as LogicalChannel
                val favBadge = rowHolder.badge ?: return
                val context = rowHolder.itemView.context
                val hasFav = item.streams.any { FavoritesStore.isFavorite(context, it.streamId.toString()) }
                favBadge.visibility = if (hasFav) View.VISIBLE else View.GONE
            } else {
                onBindViewHolder(holder, position)
            }
            1 -> if (payloads.contains("fav_changed")) {
                val rowHolder = holder as StreamViewHolder
                val item = items[position] as LiveStream
                val favBadge = rowHolder.favoriteIcon ?: return
                val context = rowHolder.itemView.context
                val hasFav = FavoritesStore.isFavorite(context, item.streamId.toString())
                favBadge.visibility = if (hasFav) View.VISIBLE else View.GONE
            } else {
                onBindViewHolder(holder, position)
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Equivalent to calling selectAt with this adapter, so a position of -1 is ignored here too.
     */
    fun setSelected(position: Int) = selectAt(position, this)

    /**
     * In modes 0 and 1, the diff is computed while items still holds the old list, since
     * DiffCallback receives this adapter. It is dispatched only after items and selectedPosition
     * are updated, so the rows it rebinds see the new state.
     */
    fun setItems(newItems: List<Any?>) {
        when (viewType) {
            0 -> {
                val diffCallback = DiffCallback(this, newItems, 0)
                // Remembers the selected channel by displayName. getOrNull yields null for -1 or
                // an out-of-range index, and then nothing carries over. If "News" was at position
                // 5 and sits at position 2 in the new list, selectedPosition becomes 2; if it is
                // gone, it stays -1.
                val currentSelectedTitle = (items.getOrNull(selectedPosition) as LogicalChannel?)?.displayName
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                items = newItems
                selectedPosition = -1
                if (currentSelectedTitle != null) {
                    val newIdx = newItems.indexOfFirst { (it as LogicalChannel).displayName == currentSelectedTitle }
                    if (newIdx >= 0) selectedPosition = newIdx
                }
                diffResult.dispatchUpdatesTo(this)
            }
            1 -> {
                val diffCallback = DiffCallback(this, newItems, 1)
                // Same carry-over as mode 0, matched by streamId instead of displayName.
                val currentSelectedId = (items.getOrNull(selectedPosition) as LiveStream?)?.streamId
                val diffResult = DiffUtil.calculateDiff(diffCallback)
                items = newItems
                selectedPosition = -1
                if (currentSelectedId != null) {
                    val newIdx = newItems.indexOfFirst { (it as LiveStream).streamId == currentSelectedId }
                    if (newIdx >= 0) selectedPosition = newIdx
                }
                diffResult.dispatchUpdatesTo(this)
            }
            // Categories and season labels hold no streams to match: the list is taken whole and
            // its first row selected.
            else -> {
                items = newItems
                selectedPosition = 0
                // Rebinds every row, so no diff is computed in these modes.
                notifyDataSetChanged()
            }
        }
    }

    /** The kids categories (mode 2): the list is taken whole and its first row selected. */
    fun submitList(categories: List<VodCategory>) = setItems(categories)

    companion object {
        @JvmStatic
        fun selectAt(position: Int, adapter: ContentAdapter) {
            // A position of -1 means no selection and returns without calling the listener. Any
            // other index must exist in items, or the lookup below throws.
            if (position == -1) return
            val oldSelection = adapter.selectedPosition
            adapter.selectedPosition = position
            // Both the old and new rows are rebound so their selected state is redrawn. Selecting
            // the current row again notifies it twice and still calls the listener.
            adapter.notifyItemChanged(oldSelection)
            adapter.notifyItemChanged(adapter.selectedPosition)
            val item = adapter.items[position]
            // Called after the notifications, with the item at the new position.
            @Suppress("UNCHECKED_CAST") (adapter.listener as (Any?) -> Unit).invoke(item)
        }
    }
}
