/*
 * Builds a two-pane TV guide. The left list shows channels built from the watch history and
 * grouped by normalized name, and the right list shows the programmes of the selected channel.
 * D-pad key listeners move focus between the back button, the channel list and the programme list.
 * Programme data comes from an XMLTV load started on the IO dispatcher with credentials read from
 * shared preferences. selectChannel reads that data through epgCache and shows a loading status
 * while the cache is still null.
 */
package com.example.unitv.activities

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.ActivityBase
import com.example.unitv.R
import com.example.unitv.utils.EpgData
import com.example.unitv.utils.EpgParser
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import app.common.PlayerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.CastAdapter
import app.listeners.EpgXmltvLoader
import app.listeners.EpgItemClickHandler
import app.listeners.GuideChannelAdapter
import app.listeners.GuideChannelItem

class EpgGuideActivity : ActivityBase() {

    /**
     * Most of these views and fields are not private, so code outside this class can read and
     * change them.
     */
    lateinit var btnBack: ImageButton
    private lateinit var txtTitle: TextView
    lateinit var txtStatus: TextView
    lateinit var recyclerChannels: RecyclerView
    lateinit var recyclerPrograms: RecyclerView
    lateinit var progressBar: ProgressBar
    private lateinit var channelAdapter: GuideChannelAdapter
    lateinit var programAdapter: CastAdapter
    var channelGroups: List<GuideChannelItem> = emptyList()
    /**
     * Nothing in this class assigns the cache; selectChannel treats null as still loading.
     */
    var epgCache: EpgData? = null
    var selectedChannelName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBarHelper?.let { it.hide() }
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_epg_guide)

        btnBack = findViewById(R.id.btnBack)
        txtTitle = findViewById(R.id.txtTitle)
        txtStatus = findViewById(R.id.txtStatus)
        recyclerChannels = findViewById(R.id.recyclerChannels)
        recyclerPrograms = findViewById(R.id.recyclerPrograms)
        progressBar = findViewById(R.id.progressBar)

        btnBack.setOnClickListener { finish() }
        // Returning true consumes the key. Returning false lets the default focus search handle
        // it.
        btnBack.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    recyclerChannels.requestFocus()
                    true
                }
                else -> false
            }
        }

        // Both click handlers wrap this activity and differ only by the index passed to them.
        channelAdapter = GuideChannelAdapter(EpgItemClickHandler(this, 0), EpgItemClickHandler(this, 1))
        recyclerChannels.layoutManager = LinearLayoutManager(this)
        recyclerChannels.adapter = channelAdapter
        recyclerChannels.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    val layoutManager = recyclerChannels.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
                    val selectedPosition = channelAdapter.selectedPosition
                    // Up from the first item, at the top of the list, sends focus back to the back
                    // button instead of leaving it stuck in the list.
                    if (selectedPosition == 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                        btnBack.requestFocus()
                        true
                    } else {
                        false
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    recyclerPrograms.requestFocus()
                    true
                }
                else -> false
            }
        }

        programAdapter = CastAdapter(emptyList())
        recyclerPrograms.layoutManager = LinearLayoutManager(this)
        recyclerPrograms.adapter = programAdapter
        recyclerPrograms.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    recyclerChannels.requestFocus()
                    true
                }
                else -> false
            }
        }

        // Prefers the in-memory history and falls back to the stored copy, so the guide still has
        // channels after the in-memory session state has been cleared.
        val channels = when {
            SessionState.history.isNotEmpty() -> SessionState.history
            else -> SessionStore.loadHistory(this) ?: emptyList()
        }

        if (channels.isEmpty()) {
            txtStatus.text = "Nenhum canal encontrado no cache."
            Toast.makeText(this, "Nenhum canal encontrado.", Toast.LENGTH_SHORT).show()
        } else {
            // Copies the stored history into memory so that later readers of SessionState do not
            // need to load it again.
            if (SessionState.history.isEmpty()) {
                SessionState.history = channels
            }
            // groupBy keeps first-appearance order. Streams whose names normalize to the same key
            // share one row, placed where the first of them appears in the history.
            val grouped = channels.groupBy { PlayerHolder.normalizeChannelName(it.name) }
            channelGroups = grouped.entries.map { (name, streams) ->
                GuideChannelItem(
                    displayName = name,
                    streams = streams
                )
            }
            channelAdapter.setItems(channelGroups)
            // The first group is selected straight away. focusFirst is posted so it runs after the
            // RecyclerView has laid out the new items.
            channelGroups.firstOrNull()?.let { item ->
                selectChannel(item)
                recyclerChannels.post { channelAdapter.focusFirst() }
            }
        }

        val prefs = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // The elvis fallbacks turn a null stored value into blank text, so a missing key and a
        // null value are handled the same way.
        val user = prefs.getString("username", "") ?: ""
        val pass = prefs.getString("password", "") ?: ""
        val base = prefs.getString("baseUrl", "") ?: ""

        // If any of the three values is blank, no guide is loaded and the progress bar stays
        // hidden, but the channel list can still be used.
        if (user.isBlank() || pass.isBlank() || base.isBlank()) {
            txtStatus.text = "Credenciais ausentes para carregar a programação."
            return
        }

        progressBar.visibility = View.VISIBLE
        txtStatus.text = "Carregando XMLTV de programação..."

        lifecycleScope.launch(Dispatchers.IO) {
            // The loader object is called with the coroutine's own scope. lifecycleScope cancels
            // that scope when the activity is destroyed.
            EpgXmltvLoader(base, user, pass, this@EpgGuideActivity)(this)
        }
    }

    /**
     * Updates the title and the adapter selection first, so the selection shows even before any
     * programme data exists.
     */
    internal fun selectChannel(item: GuideChannelItem) {
        selectedChannelName = item.displayName
        txtTitle.text = item.displayName
        channelAdapter.selectByName(item.displayName)

        val cache = epgCache
        if (cache == null) {
            programAdapter.setItems(emptyList())
            txtStatus.text = "Carregando programação do canal..."
            return
        }

        // The channel id is found in this order: the first non-blank trimmed epgChannelId among
        // the group's streams, then an exact match of the normalized name in idsByName, then the
        // first idsByName entry whose key contains the name or is contained in it. For example, a
        // name normalized to "abc" with no exact entry matches a key "abcd".
        val epgId = item.streams
            .mapNotNull { it.epgChannelId?.trim() }
            .firstOrNull { it.isNotBlank() }
        val key = EpgParser.normalizeChannelName(item.displayName)
        val channelId = epgId ?: cache.idsByName[key] ?: cache.idsByName.entries
            .firstOrNull { it.key.contains(key) || key.contains(it.key) }
            ?.value
        // An id that cannot be found, or an id with no programmes, gives an empty list. This
        // clears the right pane and shows the unavailable message.
        val programs = channelId?.let { cache.programmesById[it] }.orEmpty()

        programAdapter.setItems(programs)
        txtStatus.text = if (programs.isEmpty()) {
            "Programação indisponível para este canal."
        } else {
            "Agora e próximos horários de ${item.displayName}."
        }
    }

}
