package app.listeners

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ActionViewHolder
import app.adapters.ItemViewHolder
import app.adapters.ProgressViewHolder
import app.adapters.SeriesClickListener
import com.bumptech.glide.Glide
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import androidx.core.content.ContextCompat
import com.example.unitv.models.Episode
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.Series
import com.example.unitv.utils.ContinueWatching
import com.example.unitv.utils.MultiClickListener
import org.json.JSONObject

/**
 * The viewType given at construction picks the layout and binding for every row; the RecyclerView
 * viewType argument is ignored. Items must match that type: 0 HomeMenuItem, 1 SettingMenuItem, 2
 * Episode, 3 LogicalChannel, any other value Series. A mismatch fails its cast.
 */
class HomeContentAdapter(var _items: List<Any>, @JvmField val clickHandler: Function1<*, *>, val viewType: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> _items.size
            1 -> _items.size
            2 -> _items.size
            3 -> _items.size
            else -> _items.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val menuHolder = holder as MenuViewHolder
                val item = _items[position] as HomeMenuItem
                menuHolder.title.text = item.title
                val icon = menuHolder.icon
                icon.setImageResource(item.iconRes)
                // The kids icon keeps its own colours. Every other icon is tinted.
                val isKids = item.id == "kids"
                val updatedItem = menuHolder.itemView
                if (isKids) {
                    icon.imageTintList = null
                    icon.clearColorFilter()
                } else {
                    icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(updatedItem.context, 2131100426))
                }
                updatedItem.isFocusable = true
                updatedItem.isFocusableInTouchMode = true
                updatedItem.setOnClickListener(MultiClickListener(4, this, item))
                updatedItem.setOnKeyListener(KeyClickListener(2, this, item))
            }
            1 -> {
                val thumbHolder = holder as ThumbViewHolder
                val settingMenuItems = _items[position] as SettingMenuItem
                thumbHolder.title.text = settingMenuItems.title
                thumbHolder.icon.setImageResource(settingMenuItems.iconRes)
                val keyListener = DefaultFocusListener(1)
                val view = thumbHolder.itemView
                view.onFocusChangeListener = keyListener
                view.setOnClickListener(MultiClickListener(8, this, settingMenuItems))
                view.setOnKeyListener(KeyClickListener(5, this, settingMenuItems))
            }
            2 -> {
                val episodeHolder = holder as ProgressViewHolder
                val episode = _items[position] as Episode
                val callback = this.clickHandler
                val info = episode.info
                episodeHolder.title.text = "E${episode.episodeNum}: " + episode.title
                episodeHolder.plot.text = info?.plot ?: "Sinopse não disponível."
                val coverUrl = info?.image
                val imgView = episodeHolder.thumbnail
                if (coverUrl != null && !coverUrl.isBlank()) {
                    Picasso.get().load(coverUrl).placeholder(2131231058).error(2131231058).config(Bitmap.Config.RGB_565).into(imgView, null)
                } else {
                    Picasso.get().cancelRequest(imgView)
                    imgView.setImageResource(2131231058)
                }
                // An id that is not numeric, or not positive, hides the progress bar.
                val resumeId = episode.id.toIntOrNull()
                val root = episodeHolder.itemView
                val progressBar = episodeHolder.progress
                if (resumeId != null && resumeId > 0) {
                    val progressStatus = root.context
                    val sharedPrefs = progressStatus.getSharedPreferences("series_resume", 0)
                    val eResume = sharedPrefs.getLong("ep_$resumeId", 0L)
                    val eDur = sharedPrefs.getLong("dur_ep_$resumeId", 0L)
                    // Progress is shown only when both the stored position and the stored duration
                    // are positive.
                    if (eResume > 0L && eDur > 0L) {
                        val watched = eResume.toDouble()
                        val total = eDur.toDouble()
                        // Almost finished episodes show no progress bar
                        if (watched > 0.95 * total) {
                            progressBar.setVisibility(8)
                        } else {
                            // Progress is in thousandths. For example, 300000 of 1200000 gives
                            // 250. Clamping to at least 1 keeps a started episode visible on the
                            // bar.
                            progressBar.setProgress((watched / total * 1000.0).toInt().coerceIn(1, 1000))
                            progressBar.setVisibility(0)
                        }
                    } else {
                        progressBar.setVisibility(8)
                    }
                } else {
                    progressBar.setVisibility(8)
                }
                root.setOnClickListener(MultiClickListener(10, callback, episode))
            }
            3 -> {
                val channelHolder = holder as ActionViewHolder
                val liveStreamList = _items[position] as LogicalChannel
                val stream: LiveStream? = liveStreamList.streams.firstOrNull()
                channelHolder.name.text = liveStreamList.displayName
                // Zero or one stream both show the singular text.
                channelHolder.options.text = if (liveStreamList.streams.size > 1) {
                    "${liveStreamList.streams.size} opções disponíveis"
                } else {
                    "1 opção disponível"
                }
                val itemList = stream?.streamIcon
                val imageItem = channelHolder.logo
                val itemInList = channelHolder.itemView
                // A blank or missing icon falls back to the default logo.
                if (itemList != null && !itemList.isBlank()) {
                    Glide.with(itemInList.context).load(stream?.streamIcon).centerInside().dontAnimate().into(imageItem)
                } else {
                    Glide.with(itemInList.context).clear(imageItem)
                    imageItem.setImageResource(2131231110)
                }
                itemInList.onFocusChangeListener = DefaultFocusListener(3)
            }
            else -> {
                val seriesHolder = holder as ItemViewHolder
                val series = _items[position] as Series
                val callback = this.clickHandler
                seriesHolder.title.text = series.name
                val target = series.cover
                var imageTarget: String? = null
                if (target != null) {
                    imageTarget = target.trim()
                }
                val imageView = seriesHolder.cover
                // The cover is trimmed first. A missing or whitespace-only URL uses the
                // placeholder.
                if (imageTarget == null || imageTarget.length == 0) {
                    Picasso.get().cancelRequest(imageView)
                    imageView.setImageResource(2131231058)
                } else {
                    // If the loader throws, the placeholder is used instead.
                    try {
                        Picasso.get().load(imageTarget).placeholder(2131231058).error(2131231058).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(imageView, null)
                    } catch (e: Exception) {
                        imageView.setImageResource(2131231058)
                    }
                }
                val root2 = seriesHolder.itemView
                val seriesId = series.seriesId.toString()
                // Progress is stored as JSON under the key "s_" followed by the series id.
                val saved = root2.context.getSharedPreferences("series_continue", 0).getString("s_$seriesId", null)
                var progress: ContinueWatching? = null
                if (saved != null) {
                    try {
                        val json = JSONObject(saved)
                        progress = ContinueWatching(
                            json.optString("seriesId", seriesId),
                            json.optString("episodeId", ""),
                            json.optLong("positionMs", 0L),
                            json.optLong("durationMs", 0L),
                            json.optLong("updatedAt", 0L),
                            json.optString("seriesName", null),
                            json.optString("coverUrl", null),
                            json.optString("episodeTitle", null)
                        )
                    } catch (e: Exception) {
                        // Unreadable entry: no progress is shown
                    }
                }
                var progressPercent = 0
                if (progress != null && progress.durationMs > 0L) {
                    // Integer percent, for example 450000 * 100 / 900000 = 50. Truncation means
                    // anything under 1% hides the bar.
                    progressPercent = (progress.positionMs * 100L / progress.durationMs).toInt().coerceIn(0, 100)
                }
                val setVisib2 = seriesHolder.progress
                if (progressPercent > 0) {
                    setVisib2.setVisibility(0)
                    setVisib2.setMax(100)
                    setVisib2.setProgress(progressPercent)
                } else {
                    setVisib2.setVisibility(8)
                    // The reset matters because recycled views may still hold progress from
                    // another series.
                    setVisib2.setProgress(0)
                }
                root2.onFocusChangeListener = DefaultFocusListener(5)
                root2.setOnClickListener(SeriesClickListener(callback, series, 1))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                val menuAdapter = LayoutInflater.from(parent.context).inflate(2131558516, parent, false)
                MenuViewHolder(menuAdapter)
            }
            1 -> {
                val settingLayoutId = LayoutInflater.from(parent.context).inflate(2131558521, parent, false)
                ThumbViewHolder(settingLayoutId)
            }
            2 -> {
                val progressLayoutId = LayoutInflater.from(parent.context).inflate(2131558511, parent, false)
                ProgressViewHolder(this, progressLayoutId)
            }
            3 -> {
                val actionLayoutId = LayoutInflater.from(parent.context).inflate(2131558513, parent, false)
                ActionViewHolder(this, actionLayoutId)
            }
            else -> {
                val okItem = LayoutInflater.from(parent.context).inflate(2131558519, parent, false)
                ItemViewHolder(okItem)
            }
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setItems(newSeries: List<Any>) {
        this._items = newSeries
        notifyDataSetChanged()
    }

    /**
     * Creates an empty series adapter, type 4, to be filled later by setItems.
     */
    constructor(onSeriesClick: (Series) -> Unit) : this(emptyList(), onSeriesClick, 4)

    /** A list of channels, type 3, each row with its stream count. */
    constructor(channels: List<LogicalChannel>, clickHandler: (LogicalChannel) -> Unit) : this(channels, clickHandler, 3)
}
