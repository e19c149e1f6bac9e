/*
 * Runs a TV-style live channel guide with a category list, a channel list, an embedded player and
 * up to four lines of programme guide. Category and stream data arrive from the shared view
 * model's LiveData. Streams are grouped into logical channels by normalized name, then narrowed by
 * the search text before they reach the channel adapter. Picking a channel plays its first stream:
 * stored credentials and the base URL become an ordered list of candidate URLs for PlayerManager,
 * and a guide load runs whose listings come back through the companion's updateEpgPreview. The tab
 * flags decide both the header text and which streams are listed, and the scroll helpers post to
 * the lists so focus moves only after layout. The binding exists only between onCreateView and
 * onDestroyView, so code that can run later checks _binding or view first.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.CategoryItem
import app.adapters.ContentAdapter
import app.common.PlayerHolder
import app.databinding.ChannelGuideBinding
import app.player.PlayerManager
import app.ui.CategoryAdapter
import viewmodel.ChannelGuideViewModel
import com.example.unitv.R
import com.example.unitv.models.EpgListing
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.ParentalControl
import app.listeners.CastAdapter
import com.example.unitv.utils.SessionState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.min
import kotlinx.coroutines.launch

open class ChannelGuideFragment : Fragment() {

    private var _binding: ChannelGuideBinding? = null
    /**
     * Throws once onDestroyView has cleared _binding. Posted callbacks and guide results can
     * arrive after that, so they must check _binding or view rather than use this getter.
     */
    val binding get() = _binding!!

    lateinit var playerManager: PlayerManager
    private lateinit var categoriaAdapter: CategoryAdapter
    lateinit var canalAdapter: ContentAdapter

    /**
     * playStream sets this to the primary and alternate .m3u8 URLs. The player itself works from
     * PlayerManager's candidate list.
     */
    var streamUrls: Pair<String, String>? = null
    var currentStream: LiveStream? = null

    var selectedCategory: CategoryItem? = null
    /**
     * selectChannel stores the chosen channel's streams here and resets the index to 0, because it
     * always starts with the first stream.
     */
    var currentChannelStreams: List<LiveStream>? = null
    var currentStreamIndex = 0

    val viewModel: ChannelGuideViewModel by activityViewModels()
    private var loadingAnimation: AnimationDrawable? = null
    /** The guide load of the channel playing; a newer channel's load replaces it. */
    private var epgJob: kotlinx.coroutines.Job? = null

    enum class ContentMode { CHANNELS }

    /**
     * groupByName is true, so groupStreamsByName always takes its insertion-order path.
     * sortChannels being true means that path skips its per-channel quality sort.
     */
    val hasFavoritesSupport = true
    private val groupByName = true
    private val sortChannels = true

    /**
     * isCategoryVisible hides categories with this id or this name.
     */
    val noCategoryId = "-1"
    val favoritesCategoryName = "Favoritos"
    var contentMode = ContentMode.CHANNELS

    var showFavoritesOnly = false
    var showAllChannels = false
    /**
     * These are delegated properties, so reading or writing favoritesSelected reads or writes
     * showFavoritesOnly, and likewise for allChannelsSelected.
     */
    var favoritesSelected by this::showFavoritesOnly
    var allChannelsSelected by this::showAllChannels
    /** A category change asked for the chosen channel to be scrolled into view. */
    var scrollPending = false

    /**
     * Set both by a channel-row click and by selectChannel.
     */
    var hasSelectedChannel = false

    var allCategories: List<CategoryItem> = emptyList()

    var displayedChannels: List<LogicalChannel> = emptyList()

    /**
     * When true, showChannels scrolls the channel list back to the playing channel.
     */
    private var scrollOnReturn = false

    // Skips pausing/releasing the player in onPause/onStop when set.
    var keepPlayback = false

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed, as the Activity Result API requires. The result callback does nothing with the
     * result.
     */
    val streamLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,): View {
        _binding = ChannelGuideBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The drawable is attached first and then stopped, so the loading view starts hidden but
        // is ready for startLoadingAnimation.
        initLoadingAnimation()
        stopLoadingAnimation()

        // A new PlayerManager is made for each view. onStop and onDestroyView release it.
        playerManager = PlayerManager(requireContext(), binding.playerView)

        binding.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        binding.playerView.useController = false
        // Both callbacks map player state to the loading view the same way. Buffering shows the
        // spinner, and ready, ended or idle hide it.
        playerManager.onBuffering = { state ->
            when (state) {
                Player.STATE_BUFFERING -> startLoadingAnimation()
                Player.STATE_READY, Player.STATE_ENDED, Player.STATE_IDLE -> stopLoadingAnimation()
            }
        }
        playerManager.onPlaying = { state ->
            when (state) {
                Player.STATE_BUFFERING -> startLoadingAnimation()
                Player.STATE_READY, Player.STATE_ENDED, Player.STATE_IDLE -> stopLoadingAnimation()
            }
        }

        // Starts empty. The categories observer fills it once data arrives.
        categoriaAdapter = CategoryAdapter(emptyList(), { category -> LiveTvActions(1, this).invoke(category) })

        binding.categoryList.layoutManager = LinearLayoutManager(requireContext())
        binding.categoryList.adapter = categoriaAdapter

        // hasSelectedChannel is set before the action runs, so it is already true when the action
        // takes effect.
        canalAdapter = ContentAdapter { channel ->
            hasSelectedChannel = true
            LiveTvActions(3, this).invoke(channel)
        }

        binding.channelList.layoutManager = LinearLayoutManager(requireContext())
        binding.channelList.adapter = canalAdapter

        // Returning false leaves key handling to the RecyclerView's default behaviour.
        binding.channelList.setOnKeyListener { _, _, _ -> false }

        binding.categoryList.setOnKeyListener { _, _, _ ->
            false
        }
        binding.categoryList.setOnClickListener { v ->
            hideKeyboard(v)
        }

        // Category search moves down to the favorites tab and right to the channel search, and its
        // left target is itself. Channel search moves down to the channel list, left to the
        // category search and right to the action button.
        setSearchKeyListener(binding.categorySearch, binding.favoritesTab, binding.categorySearch, binding.channelSearch)
        setSearchKeyListener(binding.channelSearch, binding.channelList, binding.categorySearch, binding.actionButton)

        // Filters on every text change. A null text becomes an empty query, which shows the full
        // list.
        binding.categorySearch.addTextChangedListener { text ->
            filterCategories(text?.toString() ?: "")
        }
        binding.channelSearch.addTextChangedListener { text ->
            filterChannels(text?.toString() ?: "")
        }
        binding.categorySearch.setOnEditorActionListener(SearchEditorActionListener(0, this))
        binding.channelSearch.setOnEditorActionListener(SearchEditorActionListener(1, this))
        // The favorites tab rebuilds the list from viewModel.channels and the stored favorite ids.
        // It does not use the current category's streams.
        binding.favoritesTab.setOnClickListener {
            showFavoritesOnly = true
            showAllChannels = false
            applyFavoritesOnly(null)
        }
        // All channels prefers the non-empty session cache over the view model's channels, via
        // getCachedChannels.
        binding.allChannelsTab.setOnClickListener {
            showAllChannels = true
            showFavoritesOnly = false
            displayedChannels = groupStreamsByName(getCachedChannels())
            refreshChannelSearch()
            updateHeader()
        }
        binding.favoritesTab.setOnFocusChangeListener { _, _ ->
        }
        binding.allChannelsTab.setOnFocusChangeListener { _, _ ->
        }
        updateHeader()
        // The observed value is not used. applyFavoritesOnly re-reads the ids from FavoritesStore,
        // and only while the favorites tab is active.
        viewModel.favorites2.observe(viewLifecycleOwner) { _ ->
            if (showFavoritesOnly) applyFavoritesOnly(null)
        }
        viewModel.channels.observe(viewLifecycleOwner) { channels ->
            if (showFavoritesOnly) applyFavoritesOnly(channels)
        }
        // The visibility rules run before the search filter. Re-applying the current search text
        // keeps a typed query in force when new categories arrive.
        viewModel.categories.observe(viewLifecycleOwner) { categories ->
            allCategories = categories.filter { isCategoryVisible(it) }
            filterCategories(binding.categorySearch.text?.toString().orEmpty())
        }
        // Ignored while favorites-only is active, so a category load cannot overwrite the
        // favorites list.
        viewModel.liveStreams.observe(viewLifecycleOwner) { streams ->
            if (!showFavoritesOnly) {
                displayedChannels = groupStreamsByName(streams)
                refreshChannelSearch()
            }
        }
        binding.actionButton.setOnClickListener(MenuClickListener(0, this))
        binding.menuItemFirst.setOnClickListener(MenuClickListener(2, this))
        binding.menuItemSecond.setOnClickListener(MenuClickListener(5, this))
        binding.menuItemThird.setOnClickListener(MenuClickListener(6, this))
        // In CHANNELS mode the callback disables itself and dispatches back again, so the next
        // handler (by default finishing the activity) runs. It stays disabled afterwards.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            if (contentMode == ContentMode.CHANNELS) {
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            } else {
                showChannels()
            }
        }
    }

    // DPAD navigation out of a search field.
    private fun setSearchKeyListener(field: EditText, downTarget: View, leftTarget: EditText, rightTarget: View) {
        // Only ACTION_DOWN is handled, and up events pass through. Left and right move focus only
        // when the caret is at the start or end of the text, so the arrows still move the caret
        // inside it. The key is consumed only when requestFocus succeeds.
        field.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    hideKeyboard(field)
                    downTarget.requestFocus()
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> field.selectionStart == 0 && leftTarget.requestFocus()
                KeyEvent.KEYCODE_DPAD_RIGHT -> field.selectionEnd == field.length() && rightTarget.requestFocus()
                else -> false
            }
        }
    }

    /**
     * Matches case-insensitively by substring against the channel's display name or any of its
     * stream names. For example, " hd " becomes "hd" and keeps a channel whose stream is named
     * "Sports HD".
     */
    fun filterChannels(query: String) {
        val q = query.trim().lowercase(Locale.getDefault())
        val filtered =
            if (q.isEmpty()) displayedChannels
            else displayedChannels.filter { c ->
                c.displayName.lowercase(Locale.getDefault()).contains(q) || c.streams.any { s ->
                    s.name.lowercase(Locale.getDefault()).contains(q)
                }
            }
        // Focus is read before the adapter items are replaced, so it reflects where the user was
        // before the list changed.
        val focusInList =
            binding.channelList.hasFocus() || binding.channelList.findFocus() != null
        canalAdapter.setItems(filtered)

        // An empty result replaces the guide lines with the no-channels message.
        if (filtered.isEmpty()) {
            showMessage("Nenhum canal encontrado")
        } else {
            if (focusInList) {
                binding.channelList.post { scrollToSelectedChannel() }
            }
        }
    }

    /**
     * The channel must have at least one stream, because streams[0] throws on an empty list. The
     * two scroll calls bring the current category and channel into view.
     */
    fun selectChannel(channel: LogicalChannel) {
        currentChannelStreams = channel.streams
        currentStreamIndex = 0
        hasSelectedChannel = true
        playStream(channel.streams[0])
        scrollToSelectedCategory()
        scrollToSelectedChannel()
    }

    /**
     * Returns early after onDestroyView. The title precedence is favorites, then all channels,
     * then the selected category's name, then the default list title.
     */
    fun updateHeader() {
        if (_binding == null) return
        binding.favoritesTab.isSelected = showFavoritesOnly
        binding.allChannelsTab.isSelected = showAllChannels
        binding.headerTitle.text =
            if (showFavoritesOnly) "Favoritos"
            else if (showAllChannels) "Todos os canais"
            else selectedCategory?.categoryName.takeIf { !it.isNullOrBlank() } ?: "Lista de canais"
    }

    fun filterCategories(query: String) {
        val q = query.trim().lowercase(Locale.getDefault())
        val filtered =
            if (q.isEmpty()) allCategories
            else allCategories.filter {
                it.categoryName.lowercase(Locale.getDefault()).contains(q)
            }
        categoriaAdapter.updateCategories(filtered)
    }

    /**
     * On the active path a LinkedHashMap keeps channels in first-seen order and streams in arrival
     * order. Streams whose names normalize to the same key share one LogicalChannel. The other
     * path sorts each channel's streams by qualityScore and the channels by name, ignoring case.
     */
    fun groupStreamsByName(streams: List<LiveStream>): List<LogicalChannel> {
        if (groupByName) {
            val groups = LinkedHashMap<String, MutableList<LiveStream>>()
            for (stream in streams) {
                groups.getOrPut(PlayerHolder.normalizeChannelName(stream.name)) { ArrayList() }.add(stream)
            }
            if (!sortChannels) {
                for (entry in groups.entries) {
                    entry.value.sortByDescending { qualityScore(it.name) }
                }
            }
            return groups.entries.map { (k, list) -> LogicalChannel(k, list) }
        }
        return streams
            .groupBy { PlayerHolder.normalizeChannelName(it.name) }
            .map { (display, list) -> LogicalChannel(display, list.sortedByDescending { qualityScore(it.name) }) }
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.displayName })
    }

    /**
     * The first match wins, and FHD is tested before HD because "FHD" contains "HD". For example,
     * "CANAL FHD H265" scores 50 and "CANAL H264" scores 10. Any name containing the letters HD
     * scores 40.
     */
    private fun qualityScore(name: String): Int {
        val n = name.uppercase(Locale.getDefault())
        return when {
            "FHD" in n -> 50
            "HD"  in n -> 40
            "SD"  in n -> 30
            "H265" in n -> 20
            "H264" in n -> 10
            else        -> 0
        }
    }

    /**
     * A null argument falls back to viewModel.channels and then to an empty list. Favorite ids are
     * stored as strings, so streamId is compared through toString.
     */
    private fun applyFavoritesOnly(streams: List<LiveStream>?) {
        val source = streams ?: viewModel.channels.value ?: emptyList()
        val favoriteIds = FavoritesStore.getFavoriteIds(requireContext())
        val favorites = source.filter { favoriteIds.contains(it.streamId.toString()) }
        displayedChannels = groupStreamsByName(favorites)
        refreshChannelSearch()
        updateHeader()
    }

    /**
     * An empty session cache counts as absent, so the view model's channels are used instead.
     */
    fun getCachedChannels(): List<LiveStream> {
        return SessionState.cachedStreams.takeIf { it.isNotEmpty() }
            ?: viewModel.channels.value
            ?: emptyList()
    }

    /**
     * Work is posted so it runs after pending adapter updates. The row is matched by normalized
     * name or by any stream id equal to the playing one. A second post focuses the row after
     * scrolling, because its view holder exists only once it is laid out; a row that is still
     * unbound yields null and gets no focus.
     */
    fun scrollToSelectedChannel() {
        val b = _binding
        if (b == null || contentMode != ContentMode.CHANNELS) return

        b.channelList.post {
            val stream = currentStream ?: return@post
            val streamName = PlayerHolder.normalizeChannelName(stream.name)

            val index = canalAdapter.items.filterIsInstance<LogicalChannel>().indexOfFirst { channel ->
                channel.displayName == streamName ||
                        channel.streams.any { it.streamId == stream.streamId }
            }

            if (index < 0) return@post

            b.channelList.scrollToPosition(index)
            b.channelList.post {
                b.channelList.findViewHolderForAdapterPosition(index)
                    ?.itemView
                    ?.requestFocus()
            }
        }
    }

    /**
     * The header is refreshed even when no scroll happens. The index comes from the adapter's
     * current list, so a category hidden by the search text is not scrolled to.
     */
    fun scrollToSelectedCategory() {
        updateHeader()
        val cat = selectedCategory
        if (showAllChannels || showFavoritesOnly || cat == null) {
            return
        }
        val index = categoriaAdapter.list.indexOfFirst { it.categoryId == cat.categoryId }
        if (index < 0) return
        binding.categoryList.post {
            binding.categoryList.scrollToPosition(index)
            binding.categoryList.post {
                binding.categoryList.findViewHolderForAdapterPosition(index)
                    ?.itemView
                    ?.requestFocus()
            }
        }
    }

    /**
     * Idempotent: the background is set only once. If the drawable is not an AnimationDrawable,
     * the cast gives null and later start and stop calls do nothing.
     */
    private fun initLoadingAnimation() {
        val b = _binding
        if (b == null || loadingAnimation != null) return
        b.loadingView.setBackgroundResource(R.drawable.loading_animation)
        val background = binding.loadingView.background
        loadingAnimation = background as? AnimationDrawable
    }

    /**
     * Stopping and selecting frame 0 makes each start replay from the first frame instead of
     * resuming mid-cycle.
     */
    fun startLoadingAnimation() {
        initLoadingAnimation()
        binding.loadingView.visibility = View.VISIBLE
        loadingAnimation?.stop()
        loadingAnimation?.selectDrawable(0)
        loadingAnimation?.start()
    }

    /**
     * Uses binding directly, so it must be called only while the view exists.
     */
    fun stopLoadingAnimation() {
        loadingAnimation?.stop()
        binding.loadingView.visibility = View.GONE
    }

    /**
     * fromHtml turns markup into plain text and decodes entities, and the API-level check picks
     * the right overload. Any exception returns the input unchanged.
     */
    private fun stripHtml(html: String): String {
        val raw = html
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(raw, Html.FROM_HTML_MODE_LEGACY)
                    .toString()
                    .trim()
            } else {
                Html.fromHtml(raw).toString().trim()
            }
        } catch (_: Exception) {
            raw
        }
    }

    /**
     * Shows the loading view, clears the guide lines, starts the guide load, builds the candidate
     * URLs, then restarts playback.
     */
    fun playStream(stream: LiveStream) {
        binding.loadingView.visibility = View.VISIBLE
        startLoadingAnimation()
        binding.channelName.text = PlayerHolder.normalizeChannelName(stream.name)
        showMessage("")

        val prefs = requireActivity().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""
        Log.d("EPG_DEBUG", ">>> Iniciando busca EPG para Canal ID: ${stream.streamId} | Nome: ${stream.name}")
        // Cancelling the previous job stops a slower load for the last channel from overwriting
        // this one. The job runs in viewModelScope, so it outlives the view, and updateEpgPreview
        // checks view before touching anything.
        epgJob?.cancel()
        epgJob = viewModel.viewModelScope.launch {
            EpgLoader(username, password, stream, this@ChannelGuideFragment).run()
        }


        val prefs2 = requireActivity().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val username3 = prefs2.getString("username", "")
        val password3 = prefs2.getString("password", "")
        val baseUrl = prefs2.getString("baseUrl", "")

        // All three stored values must be non-empty. Otherwise a toast is shown, nothing plays and
        // currentStream keeps its old value.
        if (!username3.isNullOrEmpty() && !password3.isNullOrEmpty() && !baseUrl.isNullOrEmpty()) {
            val uri = Uri.parse(baseUrl)
            val originalScheme = uri.scheme ?: "http"
            val host = uri.authority ?: ""

            val primaryUrl = "$originalScheme://$host/live/$username3/$password3/${stream.streamId}.m3u8"
            // Same stream over https as a fallback; an https source never falls back to http.
            val alternateScheme = if (originalScheme == "http") "https" else originalScheme
            val alternateUrl = "$alternateScheme://$host/live/$username3/$password3/${stream.streamId}.m3u8"

            streamUrls = Pair(primaryUrl, alternateUrl)

            // The player is stopped, its items are cleared and the candidates are reset before new
            // ones are added, so startPlayback begins from index 0 of this stream's list only.
            playerManager.apply {
                player?.stop()
                player?.clearMediaItems()
                candidateUrls.clear()
                currentIndex = 0
                val srcUri = Uri.parse(baseUrl)
                val host = srcUri.authority ?: ""
                val schemeLower = (srcUri.scheme ?: "http").lowercase(Locale.ROOT)
                val streamIdArg = stream.streamId
                // Candidates are tried in order: .ts, then .m3u8, then .mpd, each with the configured scheme first (https sources stay on https).
                val protoOrder = if (schemeLower == "https") listOf("https") else listOf("http","https")
                protoOrder.forEach { proto -> PlayerManager.addCandidate(this, host, username3, password3, streamIdArg, proto, ".ts") }
                protoOrder.forEach { proto -> PlayerManager.addCandidate(this, host, username3, password3, streamIdArg, proto, ".m3u8") }
                if (dashSupported) {
                    protoOrder.forEach { proto -> PlayerManager.addCandidate(this, host, username3, password3, streamIdArg, proto, ".mpd") }
                } else {
                    Log.w("PlayerManager", "DASH (.mpd) desativado: módulo media3-exoplayer-dash não presente")
                }
                startPlayback()
            }

            // Set only on the success path, so scrollToSelectedChannel looks for this stream.
            currentStream = stream

            // Stored in PlayerHolder so onStart can attach it to the player view again.
            val plyr = binding.playerView.player
            if (plyr is ExoPlayer) {
                PlayerHolder.player = plyr
            }

            scrollToSelectedChannel()
        } else {

            Toast.makeText(context, "Erro nos dados do usuário ou URL.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * All four lines are hidden first, so a shorter list leaves no stale lines. A null or empty
     * list shows the unavailable message instead.
     */
    private fun updateEpgPreview(list: List<EpgListing>?) {
        if (view == null) return
        binding.epgLine1.visibility = View.GONE
        binding.epgLine2.visibility = View.GONE
        binding.epgLine3.visibility = View.GONE
        binding.epgLine4.visibility = View.GONE

        if (list.isNullOrEmpty()) {
            showMessage("Programação não disponível")
            return
        }

        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        // At most four entries are shown, one for each line view.
        val maxItems = min(4, list.size)

        var i = 0
        while (i < maxItems) {
            val e = list[i]
            // startTimestamp is in seconds, and Date needs milliseconds.
            val time = fmt.format(Date(e.startTimestamp * 1000))
            val title = e.title

            // Titles may arrive Base64-encoded (UTF-8 text with no control characters) and/or
            // containing HTML.
            val decoded = if (!title.isNullOrBlank()) {
                val base64 = title.trim()
                var decodedText: String
                // A length that is a multiple of four plus only Base64 alphabet characters (and
                // line breaks) marks a title as Base64. A plain title that meets both tests is
                // decoded as well.
                if (base64.length % 4 == 0 && Pattern.compile("^[A-Za-z0-9+/=\\r\\n]+$").matcher(base64).matches()) {
                    try {
                        val decodedBytes = Base64.decode(base64, Base64.DEFAULT)
                        decodedText = CastAdapter.decodedText(decodedBytes).trim()
                        val cleaned = stripHtml(decodedText)
                        // If stripping HTML leaves nothing, the decoded text is kept. If that is
                        // empty too, the raw title is used.
                        decodedText = if (cleaned.isNotEmpty()) cleaned else decodedText.ifEmpty { base64 }
                    } catch (_: Exception) {
                        decodedText = stripHtml(base64)
                    }
                } else {
                    decodedText = stripHtml(base64)
                }
                decodedText
            } else {
                ""
            }

            // Each line reads as start time, a bullet, then the title, for example "20:30 • News".
            // A blank title leaves just the time and bullet.
            val line = "$time • $decoded"
            when (i) {
                0 -> { binding.epgLine1.text = line; binding.epgLine1.visibility = View.VISIBLE }
                1 -> { binding.epgLine2.text = line; binding.epgLine2.visibility = View.VISIBLE }
                2 -> { binding.epgLine3.text = line; binding.epgLine3.visibility = View.VISIBLE }
                3 -> { binding.epgLine4.text = line; binding.epgLine4.visibility = View.VISIBLE }
            }
            i++
        }
    }

    /**
     * Only the first line carries the message. Empty text hides all four lines.
     */
    fun showMessage(text: String) {
        if (view == null) return
        binding.epgLine1.text = text
        binding.epgLine1.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
        binding.epgLine2.visibility = View.GONE
        binding.epgLine3.visibility = View.GONE
        binding.epgLine4.visibility = View.GONE
    }
    fun refreshChannelSearch() {
        filterChannels(binding.channelSearch.text?.toString().orEmpty())
    }

    /**
     * Puts the channel adapter back on the list and scrolls only when scrollOnReturn is set.
     */
    fun showChannels() {
        contentMode = ContentMode.CHANNELS
        binding.channelList.adapter = canalAdapter
        if (scrollOnReturn) {
            binding.channelList.post { scrollToSelectedChannel() }
        }
    }

    /**
     * Hides null categories, the no-category id, any category named like favorites (ignoring case)
     * and any name ParentalControl flags as adult.
     */
    fun isCategoryVisible(category: CategoryItem?): Boolean {
        if (category == null) return false
        if (category.categoryId == noCategoryId) return false
        if (category.categoryName.equals(favoritesCategoryName, ignoreCase = true)) return false
        return !ParentalControl.isAdultName(category.categoryName)
    }

    /**
     * Exceptions are swallowed, including requireContext failing when the fragment is detached.
     */
    fun hideKeyboard(view: View) {
        try {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (_: Exception) {
        }
    }

    /**
     * onStop may have released playerManager, so the shared player from PlayerHolder is attached
     * to the view again, and the list scrolls back to the playing channel.
     */
    override fun onStart() {
        super.onStart()
        PlayerHolder.player?.let {
            binding.playerView.setPlayer(it);
        }
        binding.channelList.post { scrollToSelectedChannel() }
    }

    /**
     * With keepPlayback set, playback continues through pause.
     */
    override fun onPause() {
        super.onPause()
        if (!keepPlayback) {
            playerManager.player?.setPlayWhenReady(false)
        }
    }

    /**
     * With keepPlayback set, the player survives the fragment becoming invisible.
     */
    override fun onStop() {
        super.onStop()
        if (!keepPlayback) {
            playerManager.release()
        }
    }

    /**
     * Releases the player whatever keepPlayback says. _binding is cleared last, so nothing before
     * it loses the binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        loadingAnimation?.stop()
        playerManager.release()
        _binding = null
    }

    /**
     * A null list stays null, which updateEpgPreview treats like an empty one. Null entries are
     * dropped before the private method sees the list.
     */
    companion object {
        /** Shows a channel's next programmes, as [EpgLoader] hands them on. */
        fun updateEpgPreview(fragment: ChannelGuideFragment, list: List<EpgListing?>?) = fragment.updateEpgPreview(list?.filterNotNull())
    }
}
