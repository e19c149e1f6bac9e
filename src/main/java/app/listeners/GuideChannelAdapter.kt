/*
 * Feeds a RecyclerView of guide channels, binding each GuideChannelItem's name, a
 * guide-availability label and a Glide-loaded logo, and tracks one selected row. setItems replaces
 * the list and clears the selection, while selectPosition and selectByName move the selection and
 * pass the old and new positions to PairedSelectionAction. The RecyclerView is held from attach to
 * detach so that focusFirst and the deferred refresh can reach it. Each bound row gets focus,
 * click and key listeners that receive its holder and this adapter.
 */
package app.listeners

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.utils.MultiClickListener

class GuideChannelAdapter(
    @JvmField
    val focusHandler: EpgItemClickHandler,
    @JvmField
    val clickHandler: EpgItemClickHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @set:JvmName("assignItems")
    @JvmField
    var items: List<GuideChannelItem> = emptyList()
    /**
     * NO_POSITION means no row is selected; only selectPosition and setItems change this value.
     */
    var selectedPosition: Int = RecyclerView.NO_POSITION
        private set

    private var recyclerView: RecyclerView? = null

    init {
        setHasStableIds(true)
    }

    /**
     * The id is the display name's hash, so two items with equal names, or with colliding hashes,
     * share one stable id.
     */
    override fun getItemId(position: Int): Long = items[position].displayName.hashCode().toLong()

    fun selectPosition(position: Int) {
        // Ignoring NO_POSITION lets selectByName pass the -1 from indexOfFirst for an unknown
        // name, and reselecting the current row does nothing.
        if (position == RecyclerView.NO_POSITION || position == selectedPosition) {
            return
        }

        val previousSelectedPosition = selectedPosition
        selectedPosition = position

        val action = PairedSelectionAction(previousSelectedPosition, this, position)

        // Durante o cálculo de layout a atualização é adiada para a próxima passagem
        val rv = recyclerView
        // Deferred through post while the list computes its layout, as the comment above states, so the refresh does
        // not run during the layout pass.
        if (rv != null && rv.isComputingLayout) {
            rv.post { action() }
        } else {
            action()
        }
    }

    fun setItems(list: List<GuideChannelItem>) {
        items = list
        // The old selected index would not point to the same channel in the new list, so the
        // selection is cleared.
        selectedPosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    /** An unknown name selects nothing. */
    fun selectByName(name: String) = selectPosition(items.indexOfFirst { it.displayName == name })

    /**
     * If row 0 has no bound view holder, for example because it is scrolled off screen, nothing
     * gets focus.
     */
    fun focusFirst() {
        recyclerView?.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The reference is cleared only when the detaching list is the one held.
        if (this.recyclerView === recyclerView) {
            this.recyclerView = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_epg_channel, parent, false)
        return GuideChannelViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as GuideChannelViewHolder
        val channel = items[position]
        val firstStream = channel.streams.firstOrNull()

        vh.nameView.text = channel.displayName

        // A channel counts as having guide data when any of its streams has a non-blank
        // epgChannelId.
        val hasEpg = channel.streams.any { !it.epgChannelId.isNullOrBlank() }
        vh.epgView.text = if (hasEpg) "Programação disponível" else "Sem epg_channel_id"

        val isSelected = position == selectedPosition
        vh.itemView.isSelected = isSelected

        val iconUrl = firstStream?.streamIcon.orEmpty()
        // A blank URL or the literal text "null" clears any Glide request on the view, so a
        // recycled row cannot later receive an earlier logo, and then shows the placeholder.
        if (iconUrl.isBlank() || iconUrl.equals("null", ignoreCase = true)) {
            Glide.with(vh.itemView.context).clear(vh.logoView)
            vh.logoView.setImageResource(R.drawable.ic_media)
        } else {
            Glide.with(vh.itemView.context)
                .load(iconUrl)
                .centerInside()
                .dontAnimate()
                .into(vh.logoView)
        }

        vh.itemView.setOnFocusChangeListener(FocusChangeListener(0, vh, this))
        vh.itemView.setOnClickListener(MultiClickListener(3, vh, this))
        vh.itemView.setOnKeyListener(KeyClickListener(1, vh, this))
    }
}
