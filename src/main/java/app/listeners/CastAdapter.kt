package app.listeners

import android.os.Build
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.SimpleCallback
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.models.CastMember
import com.example.unitv.models.EpgListing
import app.adapters.CardViewHolder
import images.ImageLoader
import recycler.AdapterWrapper
import recycler.ConcatAdapterState
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * One adapter class serves three modes. For modes 0 and 1, data holds a List. For mode 2, it holds
 * a ConcatAdapterState. Every override casts data according to mode.
 */
class CastAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    var data: Any? = null

    // 0: EPG listings, 1: cast members, 2: concatenation of other adapters
    val mode: Int

    /**
     * Mode 1 starts with an empty cast list, so getItemCount works at once. Mode 0 leaves data
     * null, so data must be set before the list asks for a count.
     */
    constructor(mode: Int) {
        this.mode = mode
        when (mode) {
            1 -> data = emptyList<CastMember>()
        }
    }

    /**
     * Each sub-adapter is wrapped and appended in array order, so global positions follow that
     * order.
     */
    constructor(adapters: Array<out RecyclerView.Adapter<RecyclerView.ViewHolder>>) {
        mode = 2
        val adapterList = adapters.asList()
        val state = ConcatAdapterState(this)
        data = state
        for (adapter in adapterList) {
            val position = state.wrappers
            // The index always equals the current wrapper count, which means each wrapper is
            // appended at the end.
            val index = position.size
            if (index < 0 || index > position.size) {
                throw IndexOutOfBoundsException("Index must be between 0 and ${position.size}. Given:$index")
            }
            // When isolateMode is 1, stable ids are off and sub-adapter ids only trigger a
            // warning. Any other mode requires every sub-adapter to have stable ids, or it throws
            // IllegalArgumentException.
            if (state.isolateMode == 1) {
                if (adapter.hasStableIds()) {
                    Log.w(
                        "ConcatAdapter",
                        "Stable ids in the adapter will be ignored as the ConcatAdapter is configured not to have stable ids"
                    )
                }
            } else {
                require(adapter.hasStableIds()) {
                    "All sub adapters must have stable ids when stable id mode is ISOLATED_STABLE_IDS or SHARED_STABLE_IDS"
                }
            }
            // The same adapter instance passed twice is added only once, because the comparison is
            // by identity.
            if (!position.any { it.adapter === adapter }) {
                val bridge = state.idStorage.lookup
                val viewTypeStorage = state.storage
                val wrapper = AdapterWrapper(adapter, state, viewTypeStorage, bridge)
                position.add(index, wrapper)
                // A sub-adapter added while RecyclerViews are already attached gets the same
                // attach callbacks. Cleared weak references are skipped.
                for (ref in state.attachedRecyclerViews) {
                    ref.get()?.let(adapter::onAttachedToRecyclerView)
                }
                // The insertion is announced at the wrapper's global offset. For example, after
                // wrappers of 3 and 5 items, a 4-item adapter is announced as 4 items at position
                // 8. Empty adapters send no notification.
                if (wrapper.itemCount > 0) {
                    val total = state.offsetOf(wrapper)
                    val count = wrapper.itemCount
                    state.notifier.notifyItemRangeInserted(total, count)
                }
                state.onWrappersChanged()
            }
        }
        // Stable ids are advertised exactly when the sub-adapters were required to have them.
        setHasStableIds(state.isolateMode != 1)
    }

    /**
     * The holder-to-wrapper record is filled in onBindViewHolder, so recycling a holder that was
     * not bound here throws IllegalStateException. The entry is removed after delegating, so the
     * map does not keep recycled holders.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (mode) {
            2 -> {
                val store = data as ConcatAdapterState
                val record = store.wrapperByHolder
                val wrapper = record[holder]
                checkNotNull(wrapper) { "Cannot find wrapper for $holder, seems like it is not bound by this adapter: $store" }
                wrapper.adapter.onViewRecycled(holder)
                record.remove(holder)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        when (mode) {
            2 -> (data as ConcatAdapterState).wrapperFor(holder).adapter.onViewDetachedFromWindow(holder)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (mode) {
            2 -> (data as ConcatAdapterState).wrapperFor(holder).adapter.onViewAttachedToWindow(holder)
        }
    }

    /**
     * This uses the same lookup as recycling. The sub-adapter's answer is returned, and the
     * holder's entry is dropped either way.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        when (mode) {
            2 -> {
                val store = data as ConcatAdapterState
                val record = store.wrapperByHolder
                val wrapper = record[holder]
                checkNotNull(wrapper) { "Cannot find wrapper for $holder, seems like it is not bound by this adapter: $store" }
                return wrapper.adapter.onFailedToRecycleView(holder).also { record.remove(holder) }
            }

            else -> return super.onFailedToRecycleView(holder)
        }
    }

    /**
     * The walk runs backwards so removeAt does not shift entries not yet visited. Cleared
     * references found on the way are pruned, and the walk stops at the first entry for this
     * RecyclerView.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        when (mode) {
            2 -> {
                val store = data as ConcatAdapterState
                val attachedViews = store.attachedRecyclerViews
                var i = attachedViews.size - 1
                while (i >= 0) {
                    val value = attachedViews[i]
                    when (value.get()) {
                        null -> attachedViews.removeAt(i)
                        recyclerView -> {
                            attachedViews.removeAt(i)
                            break
                        }
                    }

                    i--
                }
                // Every sub-adapter is told of the detach, even when the RecyclerView was not in
                // the list.
                for (wrapper in store.wrappers) {
                    wrapper.adapter.onDetachedFromRecyclerView(recyclerView)
                }
            }
        }
    }

    /**
     * A repeated attach of the same RecyclerView returns early, so each sub-adapter gets
     * onAttachedToRecyclerView once per RecyclerView.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        when (mode) {
            2 -> {
                val store = data as ConcatAdapterState
                val attachedViews = store.attachedRecyclerViews
                for (ref in attachedViews) {
                    if (ref.get() === recyclerView) return
                }
                attachedViews.add(WeakReference(recyclerView))
                for (wrapper in store.wrappers) {
                    wrapper.adapter.onAttachedToRecyclerView(recyclerView)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (mode) {
            2 -> {
                val store = data as ConcatAdapterState
                // lookupFor maps a global position to a wrapper and a local position. The wrapper
                // is expected to be non-null for any position below getItemCount.
                val lookup = store.lookupFor(position)
                val wrapper = lookup.wrapper!!
                val localPosition = lookup.localPosition
                val localType = wrapper.adapter.getItemViewType(localPosition)
                val viewType = wrapper.viewTypes
                // Local types are mapped to global ones, so equal local types from different
                // sub-adapters stay distinct. A local type seen for the first time takes the next
                // shared number, recorded both ways and against its owner, so onCreateViewHolder
                // can route it back.
                val globalIndex = viewType.localToGlobal.indexOfKey(localType)
                val globalType = if (globalIndex > -1) {
                    viewType.localToGlobal.valueAt(globalIndex)
                } else {
                    val typeStorage = viewType.storage
                    val newType = typeStorage.nextType
                    typeStorage.nextType = newType + 1
                    typeStorage.wrappersByType.put(newType, viewType.owner)
                    viewType.localToGlobal.put(localType, newType)
                    viewType.globalToLocal.put(newType, localType)
                    newType
                }
                // The lookup is reset and parked in cachedLookup for the next lookupFor call. The
                // same reset follows every lookup in this class.
                lookup.valid = false
                lookup.wrapper = null
                lookup.localPosition = -1
                store.cachedLookup = lookup
                globalType
            }

            else -> super.getItemViewType(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return when (mode) {
            2 -> {
                val store = data as ConcatAdapterState
                val lookup = store.lookupFor(position)
                val wrapper = lookup.wrapper!!
                val localPosition = lookup.localPosition
                wrapper.adapter.getItemId(localPosition)
                lookup.valid = false
                lookup.wrapper = null
                lookup.localPosition = -1
                store.cachedLookup = lookup
                -1L
            }

            else -> super.getItemId(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                // This cast throws ClassCastException if a holder of another type reaches this
                // mode.
                holder as GuideSectionViewHolder
                val listing = (data as List<*>)[position] as EpgListing
                // Timestamps are in seconds, so they are multiplied by 1000 for Date. A stop time
                // of 0 or less shows "--:--". For example, in UTC, start 3600 with no stop gives
                // "01:00 - --:--".
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                val horario =
                    sdf.format(Date(listing.startTimestamp * 1000L)) + " - " + (if (listing.stopTimestamp > 0L) sdf.format(
                        Date(listing.stopTimestamp * 1000L)
                    ) else "--:--")
                holder.titleView.text = horario
                holder.subtitleView.text = cleanText(listing.title)
                val description = cleanText(listing.description)
                // Descriptions that are blank after cleaning show the fixed fallback text.
                holder.statusView.text = if (!description.isBlank()) description else "Sem descrição"
                val itemView = holder.itemView
                // Rows are made focusable, including in touch mode, so key navigation can land on
                // them.
                itemView.isFocusable = true
                itemView.isFocusableInTouchMode = true
            }

            1 -> {
                holder as CardViewHolder
                val castMember = (data as List<*>)[position] as CastMember
                holder.subtitleView.text = castMember.name
                // Splitting is on single spaces, and the empty pieces left by repeated spaces are
                // filtered out. An empty name gives "?", and one word gives its first two letters.
                // Several words give the first letters of the first and last word, so "john ronald
                // smith" gives "JS".
                val parts = castMember.name.trim().split(" ")
                    .filter { !it.isBlank() }
                val initials = when {
                    parts.isEmpty() -> "?"
                    parts.size == 1 -> parts.first().take(2).uppercase()
                    else -> "${parts.first().first()}${parts.last().first()}"
                        .uppercase()
                }
                holder.titleView.text = initials
                val profileUrl = castMember.profileUrl?.trim() ?: ""
                val iconView = holder.iconView
                // Without a profile URL, the image view is hidden and cleared, so a recycled
                // holder does not keep an earlier picture. The initials view stays visible in both
                // branches.
                if (profileUrl.isBlank()) {
                    iconView.visibility = View.GONE
                    holder.titleView.visibility = View.VISIBLE
                    iconView.setImageDrawable(null)
                } else {
                    iconView.visibility = View.VISIBLE
                    holder.titleView.visibility = View.VISIBLE
                    // The same drawable serves as both placeholder and error image.
                    val loader = ImageLoader.instance().load(profileUrl)
                    loader.placeholder(2131231058)
                    loader.error(2131231058)
                    loader.fit()
                    loader.centreCrop = true
                    loader.into(iconView, SimpleCallback(holder, 25))
                }
            }

            else -> {
                val store = data as ConcatAdapterState
                val lookup = store.lookupFor(position)
                val wrapper = lookup.wrapper!!
                // The holder is recorded against its wrapper before delegating. Recycling, attach
                // and detach, and position lookups all read this record.
                store.wrapperByHolder[holder] = wrapper
                val localPosition = lookup.localPosition
                wrapper.adapter.onBindViewHolder(holder, localPosition)
                lookup.valid = false
                lookup.wrapper = null
                lookup.localPosition = -1
                store.cachedLookup = lookup
            }
        }
    }

    override fun getItemCount(): Int {
        return when (mode) {
            0 -> {
                val list = data as List<*>
                list.size
            }

            1 -> {
                val list = data as List<*>
                list.size
            }

            else -> {
                // The total is the sum of the sub-adapter counts, recomputed on every call.
                val store = data as ConcatAdapterState
                val wrappers = store.wrappers
                var total = 0
                for (wrapper in wrappers) {
                    total += wrapper.itemCount
                }
                total
            }
        }
    }

    /**
     * Modes 0 and 1 ignore viewType and always inflate a single layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(2131558510, parent, false)
                GuideSectionViewHolder(view)
            }

            1 -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(2131558507, parent, false)
                CardViewHolder(view)
            }

            else -> {
                val store = data as ConcatAdapterState
                // Global types come from getItemViewType. An unknown type throws
                // IllegalArgumentException. A type whose wrapper lacks it in globalToLocal throws
                // IllegalStateException.
                val adapterWrapper = store.storage.wrappersByType.get(viewType)
                requireNotNull(adapterWrapper) {
                    "Cannot find the wrapper for global view type $viewType"
                }
                val viewTypes = adapterWrapper.viewTypes
                val typeIndex = viewTypes.globalToLocal.indexOfKey(viewType)
                check(typeIndex >= 0) {
                    "requested global type $viewType does not belong to the adapter:${viewTypes.owner.adapter}"
                }
                val typeValue = viewTypes.globalToLocal.valueAt(typeIndex)
                adapterWrapper.adapter.onCreateViewHolder(parent, typeValue)
            }
        }
    }

    /**
     * This returns -1 when the holder was not bound through this adapter.
     */
    override fun findRelativeAdapterPositionIn(
        adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>,
        viewHolder: RecyclerView.ViewHolder,
        localPosition: Int
    ): Int {
        return when (mode) {
            2 -> {
                val store = data as ConcatAdapterState
                val wrapper = store.wrapperByHolder[viewHolder]
                if (wrapper == null) {
                    -1
                } else {
                    // Subtracting the wrapper's offset gives the position inside the sub-adapter;
                    // for example, offset 8 and position 10 give 2. A result outside the
                    // sub-adapter's count means its data changed without a notify call.
                    val offset = localPosition - store.offsetOf(wrapper)
                    val wrapperAdapter = wrapper.adapter
                    val count = wrapperAdapter.getItemCount()
                    if (offset < 0 || offset >= count) {
                        throw IllegalStateException(
                            StringBuilder().apply {
                                append("Detected inconsistent adapter updates. The local position of the view holder maps to ")
                                    .append(offset)
                                    .append(" which is out of bounds for the adapter with size ")
                                    .append(count)
                                    .append(".Make sure to immediately call notify methods in your adapter when you change the backing data")
                                    .append("viewHolder:")
                                    .append(viewHolder)
                                    .append("adapter:")
                                    .append(adapter)
                            }.toString()
                        )
                    } else {
                        wrapperAdapter.findRelativeAdapterPositionIn(adapter, viewHolder, offset)
                    }
                }
            }

            else -> super.findRelativeAdapterPositionIn(adapter, viewHolder, localPosition)
        }
    }

    companion object {
        // Decodes text that looks like Base64, then strips HTML markup
        @JvmStatic
        fun cleanText(text: String?): String {
            // Null or blank input returns an empty string.
            if (text.isNullOrBlank()) return ""
            var clean = text.trim()
            val len = clean.length
            // Decoding is tried only when the trimmed length is a multiple of 4 and every
            // character is a Base64 character or a line break.
            if (len % 4 == 0) {
                val matcher = Pattern.compile("^[A-Za-z0-9+/=\\r\\n]+").matcher(clean)
                if (matcher.matches()) {
                    // If decoding fails, the trimmed input is kept. Decoded bytes are read as
                    // UTF-8.
                    try {
                        val decoded = Base64.decode(clean, 0)
                        clean = String(decoded, Charsets.UTF_8)
                    } catch (e: Exception) {
                    }
                }
            }
            try {
                // API 24 and later use FROM_HTML_MODE_LEGACY, and older versions use the
                // single-argument overload. Tags are dropped and entities decoded. Any failure
                // leaves the text unchanged.
                clean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(clean, Html.FROM_HTML_MODE_LEGACY).toString().trim()
                } else {
                    Html.fromHtml(clean).toString().trim()
                }
            } catch (e: Exception) {
            }
            return clean
        }
    }
}
