/*
 * Searches in-memory movie and series lists as the user types and shows the grouped results in a
 * grid. onCreate sets up the adapter and a grid whose column count depends on screen width. It
 * also starts a loader in a coroutine and attaches listeners to the search box, each of which
 * receives this activity. performSearch filters both lists and rebuilds the adapter items, with a
 * header for each non-empty section. It then switches between the result grid and the empty
 * message, and scrolls to the top if a scroll was requested.
 */
package com.example.unitv.activities

import app.adapters.HeaderItem
import app.adapters.MixedContentAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.listeners.DismissKeyListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import app.ui2.GridSpacingDecoration
import app.listeners.DefaultFocusListener
import app.watchers.SearchTextWatcher
import kotlinx.coroutines.launch
import app.listeners.EditorActionListener
import app.listeners.MultiKeyListener
import app.listeners.SearchResultClickHandler
import app.listeners.SearchResultsLoader
import app.listeners.SearchSpanSizeLookup
import java.util.Locale
import java.util.Timer

class SearchActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_MODE = 0
    }

    lateinit var inputSearch: EditText
    lateinit var rvSearchResult: RecyclerView
    lateinit var tvEmpty: TextView

    lateinit var searchAdapter: MixedContentAdapter

    /**
     * Cancelled in onDestroy, which discards any task still scheduled on it.
     */
    var timer: Timer? = null
    /**
     * Consumed by performSearch, which clears it on every call whether or not a scroll happened.
     */
    var pendingScrollToTop = false

    // listas em memória
    var allMovies: List<VodStream> = emptyList()
    var allSeries: List<Series> = emptyList()

    val debounceDelayMs = 300L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // --- find views ---
        inputSearch = findViewById(R.id.inputSearch)
        rvSearchResult = findViewById(R.id.rvSearchResult)
        tvEmpty = findViewById(R.id.tvEmpty)

        // --- adapter ---
        searchAdapter = MixedContentAdapter(
            onStreamClick = SearchResultClickHandler(this, 0),
            onSeriesClick = SearchResultClickHandler(this, 1)
        )

        val swDp = resources.configuration.smallestScreenWidthDp
        // Screens whose smallest width is at least 720 dp get six columns; a 600 dp screen gets
        // five.
        val spanCount = if (swDp >= 720) 6 else 5

        val lm = GridLayoutManager(this, spanCount).apply {
            spanSizeLookup = SearchSpanSizeLookup(this@SearchActivity, spanCount)
        }

        rvSearchResult.layoutManager = lm
        rvSearchResult.adapter = searchAdapter

        rvSearchResult.addItemDecoration(GridSpacingDecoration())
        rvSearchResult.isFocusable = true
        rvSearchResult.isFocusableInTouchMode = true

        // --- dados ---
        lifecycleScope.launch {
            // Launched in lifecycleScope, so the loader is cancelled when the activity is
            // destroyed.
            SearchResultsLoader(this@SearchActivity)(this)
        }

        // --- search interactions ---
        inputSearch.setOnEditorActionListener(EditorActionListener(this, 0))

        inputSearch.addTextChangedListener(SearchTextWatcher(this, 1))

        inputSearch.setOnKeyListener(MultiKeyListener(this, 1))

        inputSearch.setOnFocusChangeListener(DefaultFocusListener(4))

        inputSearch.requestFocus()

        onBackPressedDispatcher.addCallback(this, DismissKeyListener(this, 8))
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    // Fecha teclado virtual com segurança
    fun hideKeyboard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inputSearch.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    // -------- filmes --------
    fun openVodPlayer(vod: VodStream) {
        // Passes the movie's name, id and container extension as extras under these keys.
        val i = Intent(this, VodPlayerActivity::class.java).apply {
            putExtra("extra_vod_name", vod.name)
            putExtra("extra_vod_id", vod.streamId)
            putExtra("extra_vod_ext", vod.containerExtension)
        }
        startActivity(i)
    }

    fun performSearch(query: String) {
        // Matching is a case-insensitive substring test in the default locale, applied after
        // trimming. For example, "  Mat " becomes "mat" and matches a title such as "The Matrix".
        val q = query.trim().lowercase(Locale.getDefault())
        val grouped = mutableListOf<Any>()

        // A blank query hides both the grid and the empty message, so nothing is shown instead of
        // a no-results text.
        if (q.isEmpty()) {
            searchAdapter.items = emptyList()
            searchAdapter.notifyDataSetChanged()
            rvSearchResult.setVisibility(View.GONE)
            tvEmpty.setVisibility(View.GONE)
            pendingScrollToTop = false // fecha o ciclo
            return
        }

        // --- FILMES ---
        val movies = allMovies.filter { vod ->
            vod.name.lowercase(Locale.getDefault()).contains(q)
        }
        // A header is added only for a section that has matches, and movies always come before
        // series.
        if (movies.isNotEmpty()) {
            grouped.add(HeaderItem("FILMES"))
            grouped.addAll(movies)
        }

        // --- SÉRIES ---
        val series = allSeries.filter { serie ->
            serie.name.lowercase(Locale.getDefault()).contains(q)
        }
        if (series.isNotEmpty()) {
            grouped.add(HeaderItem("SÉRIES"))
            grouped.addAll(series)
        }

        // aplica resultados
        searchAdapter.items = grouped
        searchAdapter.notifyDataSetChanged()

        // When neither list matches, the grid is hidden and the empty message is shown.
        val hasResults = grouped.isNotEmpty()
        rvSearchResult.setVisibility(if (hasResults) View.VISIBLE else View.GONE)
        tvEmpty.setVisibility(if (hasResults) View.GONE else View.VISIBLE)

        // rola pro topo quando pendente e há resultados
        if (pendingScrollToTop && hasResults) {
            // Posted so the scroll runs after the current call returns, once the new items have
            // been handed to the adapter.
            rvSearchResult.post {
                rvSearchResult.smoothScrollToPosition(0)
            }
        }
        pendingScrollToTop = false // sempre fecha o ciclo após resultados
    }
}
