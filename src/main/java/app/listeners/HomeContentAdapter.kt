/*
 * Binds one of five row kinds, fixed for each adapter by viewType: 0 home menu entries, 1 settings
 * entries, 2 episodes with a resume bar, 3 live channels, and any other value series posters with
 * a continue-watching bar. The viewType passed to onCreateViewHolder is ignored, so every row in
 * one adapter shares one layout and holder, and onBindViewHolder casts to the matching pair.
 * Episode and series progress is read from shared preferences on every bind, so newly saved
 * positions appear after the next rebind.
 */
package app.listeners

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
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

    /**
     * Each branch assumes _items holds only the model class for this adapter's viewType; any other
     * class fails at the cast.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val menuHolder = holder as MenuViewHolder
                val item = _items[position] as HomeMenuItem
                menuHolder.title.text = item.title
                val icon = menuHolder.icon
                icon.setImageResource(item.iconRes)
                // The "kids" entry keeps its own icon colours, and every other entry gets the
                // shared menu tint. Both branches set the tint explicitly because a recycled
                // holder keeps the state of the row it showed before.
                val isKids = item.id == "kids"
                val itemView = menuHolder.itemView
                if (isKids) {
                    icon.imageTintList = null
                    icon.clearColorFilter()
                } else {
                    icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, R.color.menu_icon_tint))
                }
                itemView.isFocusable = true
                itemView.isFocusableInTouchMode = true
                // New click and key listeners are attached on every bind, replacing the ones left
                // from the item this recycled row showed before.
                itemView.setOnClickListener(MultiClickListener(4, this, item))
                itemView.setOnKeyListener(KeyClickListener(2, this, item))
            }
            1 -> {
                val thumbHolder = holder as ThumbViewHolder
                val settingMenuItem = _items[position] as SettingMenuItem
                thumbHolder.title.text = settingMenuItem.title
                thumbHolder.icon.setImageResource(settingMenuItem.iconRes)
                val focusListener = DefaultFocusListener(1)
                val view = thumbHolder.itemView
                view.onFocusChangeListener = focusListener
                view.setOnClickListener(MultiClickListener(8, this, settingMenuItem))
                view.setOnKeyListener(KeyClickListener(5, this, settingMenuItem))
            }
            2 -> {
                val episodeHolder = holder as ProgressViewHolder
                val episode = _items[position] as Episode
                val callback = this.clickHandler
                val info = episode.info
                // The title reads like "E3: <title>"; with no info, the plot falls back to a fixed
                // Portuguese text.
                episodeHolder.title.text = "E${episode.episodeNum}: " + episode.title
                episodeHolder.plot.text = info?.plot ?: "Sinopse não disponível."
                val coverUrl = info?.image
                val imgView = episodeHolder.thumbnail
                // With a blank or missing URL, any pending Picasso load into this recycled view is
                // cancelled first, so a late result from the previous row cannot overwrite the
                // placeholder.
                if (coverUrl != null && !coverUrl.isBlank()) {
                    Picasso.get().load(coverUrl).placeholder(R.drawable.ic_person_placeholder).error(R.drawable.ic_person_placeholder).config(Bitmap.Config.RGB_565).into(imgView, null)
                } else {
                    Picasso.get().cancelRequest(imgView)
                    imgView.setImageResource(R.drawable.ic_person_placeholder)
                }
                // Resume data is looked up only for ids that parse to a positive integer; any
                // other id hides the bar.
                val resumeId = episode.id.toIntOrNull()
                val root = episodeHolder.itemView
                val progressBar = episodeHolder.progress
                if (resumeId != null && resumeId > 0) {
                    val context = root.context
                    // The keys are "ep_<id>" for the saved position and "dur_ep_<id>" for the
                    // duration; a missing key reads as 0, which hides the bar.
                    val sharedPrefs = context.getSharedPreferences("series_resume", Context.MODE_PRIVATE)
                    val eResume = sharedPrefs.getLong("ep_$resumeId", 0L)
                    val eDur = sharedPrefs.getLong("dur_ep_$resumeId", 0L)
                    if (eResume > 0L && eDur > 0L) {
                        val watched = eResume.toDouble()
                        val total = eDur.toDouble()
                        // Almost finished episodes show no progress bar
                        if (watched > 0.95 * total) {
                            progressBar.setVisibility(View.GONE)
                        } else {
                            // Progress is in thousandths: 300000 of 1200000 gives 0.25, so 250.
                            // The lower bound of 1 keeps a barely started episode visible as a
                            // sliver.
                            progressBar.setProgress((watched / total * 1000.0).toInt().coerceIn(1, 1000))
                            progressBar.setVisibility(View.VISIBLE)
                        }
                    } else {
                        progressBar.setVisibility(View.GONE)
                    }
                } else {
                    progressBar.setVisibility(View.GONE)
                }
                // The episode row's click listener is built from the constructor's clickHandler
                // and the episode, whereas the menu rows pass this adapter.
                root.setOnClickListener(MultiClickListener(10, callback, episode))
            }
            3 -> {
                val channelHolder = holder as ActionViewHolder
                val channel = _items[position] as LogicalChannel
                // Only the first stream supplies the logo; the text reports how many streams the
                // channel groups, so three streams give "3 opções disponíveis".
                val stream: LiveStream? = channel.streams.firstOrNull()
                channelHolder.name.text = channel.displayName
                channelHolder.options.text = if (channel.streams.size > 1) {
                    "${channel.streams.size} opções disponíveis"
                } else {
                    "1 opção disponível"
                }
                val iconUrl = stream?.streamIcon
                val logoView = channelHolder.logo
                val itemView = channelHolder.itemView
                // Glide.clear cancels any load left from the previous row before the fallback logo
                // is set; dontAnimate avoids a fade when rows are recycled quickly.
                if (iconUrl != null && !iconUrl.isBlank()) {
                    Glide.with(itemView.context).load(stream?.streamIcon).centerInside().dontAnimate().into(logoView)
                } else {
                    Glide.with(itemView.context).clear(logoView)
                    logoView.setImageResource(R.drawable.ic_stream_fallback)
                }
                itemView.onFocusChangeListener = DefaultFocusListener(3)
            }
            else -> {
                val seriesHolder = holder as ItemViewHolder
                val series = _items[position] as Series
                val callback = this.clickHandler
                seriesHolder.title.text = series.name
                val target = series.cover
                // The cover is trimmed, so a URL made only of spaces is treated the same as no
                // cover.
                var coverUrl: String? = null
                if (target != null) {
                    coverUrl = target.trim()
                }
                val imageView = seriesHolder.cover
                if (coverUrl == null || coverUrl.length == 0) {
                    Picasso.get().cancelRequest(imageView)
                    imageView.setImageResource(R.drawable.ic_person_placeholder)
                } else {
                    try {
                        // NO_CACHE and NO_STORE make Picasso neither read nor write its memory
                        // cache for posters. RGB_565 halves the bytes per pixel compared with
                        // ARGB_8888. Any exception while starting the load leaves the placeholder.
                        Picasso.get().load(coverUrl).placeholder(R.drawable.ic_person_placeholder).error(R.drawable.ic_person_placeholder).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).config(Bitmap.Config.RGB_565).into(imageView, null)
                    } catch (e: Exception) {
                        imageView.setImageResource(R.drawable.ic_person_placeholder)
                    }
                }
                val itemView = seriesHolder.itemView
                val seriesId = series.seriesId.toString()
                // Continue-watching state is a JSON string stored under "s_<seriesId>" in the
                // "series_continue" preferences; a missing entry means no bar.
                val saved = itemView.context.getSharedPreferences("series_continue", Context.MODE_PRIVATE).getString("s_$seriesId", null)
                var progress: ContinueWatching? = null
                if (saved != null) {
                    try {
                        val json = JSONObject(saved)
                        // Missing fields take defaults, so a partial entry still yields a value:
                        // seriesId falls back to this row's id, and the times fall back to 0.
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
                    // The percent uses integer maths: 30000 ms of 120000 gives 3000000 / 120000 =
                    // 25. A position past the duration is capped at 100.
                    progressPercent = (progress.positionMs * 100L / progress.durationMs).toInt().coerceIn(0, 100)
                }
                val progressBar = seriesHolder.progress
                // Zero percent, including when the duration is unknown, hides the bar and resets
                // it so a recycled row shows nothing stale.
                if (progressPercent > 0) {
                    progressBar.setVisibility(View.VISIBLE)
                    progressBar.setMax(100)
                    progressBar.setProgress(progressPercent)
                } else {
                    progressBar.setVisibility(View.GONE)
                    progressBar.setProgress(0)
                }
                itemView.onFocusChangeListener = DefaultFocusListener(5)
                itemView.setOnClickListener(SeriesClickListener(callback, series, 1))
            }
        }
    }

    /**
     * The layout is chosen from the adapter's own viewType rather than the parameter, matching the
     * casts in onBindViewHolder; the progress and action holders also receive this adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (this.viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false)
                MenuViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_thumb, parent, false)
                ThumbViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
                ProgressViewHolder(this, view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_action, parent, false)
                ActionViewHolder(this, view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_item, parent, false)
                ItemViewHolder(view)
            }
        }
    }

    /**
     * The list reference is replaced and every row is rebound. The list is stored as given, so
     * later changes to it show only after another notify.
     */
    fun setItems(newSeries: List<Any>) {
        this._items = newSeries
        notifyDataSetChanged()
    }

    /**
     * Builds the series grid: it starts empty and uses the else branch through viewType 4 until
     * setItems supplies series.
     */
    constructor(onSeriesClick: (Series) -> Unit) : this(emptyList(), onSeriesClick, 4)

    /** A list of channels, type 3, each row with its stream count. */
    constructor(channels: List<LogicalChannel>, clickHandler: (LogicalChannel) -> Unit) : this(channels, clickHandler, 3)
}
