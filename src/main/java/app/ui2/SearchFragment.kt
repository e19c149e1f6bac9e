/*
 * Shows a search screen over movies and series in a four-column grid. onCreateView builds the
 * adapter and its click handlers. It takes the source lists from SessionState, or from
 * SessionStore on an IO coroutine when both are empty, and then calls updateResults with an empty
 * query. updateResults filters both lists and rebuilds the adapter items with section headers. The
 * text watcher and editor action listener receive this fragment. onDestroyView cancels the
 * debounce timer.
 */
package app.ui2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.HeaderItem
import app.adapters.MixedContentAdapter
import androidx.appcompat.app.AppCompatActivity
import app.listeners.EditorActionListener
import app.watchers.SearchTextWatcher
import com.example.unitv.R
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.DispatchCallback
import com.example.unitv.utils.ParentalControl
import com.example.unitv.utils.SessionState
import app.log.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.Timer

class SearchFragment : Fragment() {

    /**
     * These are the full unfiltered sources that every updateResults call filters. They are
     * replaced once the data is available.
     */
    var allMovies: List<VodStream> = emptyList()
    var allSeries: List<Series> = emptyList()
    /**
     * onDestroyView cancels this timer, discarding its scheduled tasks, and clears the reference.
     */
    var debounceTimer: Timer? = null
    val debounceDelayMs = 300L

    lateinit var inputSearch: EditText
    lateinit var rvSearchResult: RecyclerView
    lateinit var tvEmpty: TextView
    lateinit var searchAdapter: MixedContentAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Hides the navigation and status bars. Sticky immersive mode lets them reappear only
        // briefly after a swipe.
        activity?.window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        (activity as? AppCompatActivity)?.supportActionBar?.hide()

        // The callback is bound to viewLifecycleOwner, so it is removed with the view. Back pops
        // the fragment back stack rather than using the default activity handling.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    parentFragmentManager.popBackStack()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val v = inflater.inflate(R.layout.fragment_search, container, false)
        inputSearch = v.findViewById(R.id.inputSearch)
        rvSearchResult = v.findViewById(R.id.rvSearchResult)
        tvEmpty = v.findViewById(R.id.tvEmpty)

        // Movies whose name ParentalControl flags as adult go through a PIN prompt with a
        // DispatchCallback. Other movies open the player directly. A series opens
        // SeriesDetailFragment with the series passed as "serie", on the back stack so back
        // returns here.
        searchAdapter = MixedContentAdapter(
            onStreamClick = { filme ->
                AppLog.log("Clique no filme: ", filme.name, "SearchFragment")
                if (ParentalControl.isAdultName(filme.name))
                    ParentalControl.promptPin(requireContext(), DispatchCallback(7, this, filme))
                else openVodPlayer(filme)
            },
            onSeriesClick = { serie ->
                AppLog.log("Clique na série: ", serie.name, "SearchFragment")
                val bundle = Bundle().apply { putSerializable("serie", serie) }
                val fragment = SeriesDetailFragment().apply { arguments = bundle }
                parentFragmentManager.beginTransaction().replace(R.id.containerRoot, fragment).addToBackStack(null).commit()
            }
        )

        rvSearchResult.apply {
            layoutManager = GridLayoutManager(requireContext(), 4).apply {
                spanSizeLookup = GridSpanSizeLookup(5, this@SearchFragment)
            }
            adapter = searchAdapter
        }

        // The session's in-memory lists are used as movies and series. Only when both are empty
        // are they loaded from SessionStore off the main thread, with a null result treated as
        // empty.
        val movies = SessionState.favorites
        val series = SessionState.downloads
        if (movies.isEmpty() && series.isEmpty()) {
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val moviesList: List<VodStream> = com.example.unitv.utils.SessionStore.loadMovies(requireContext())
                    ?: emptyList()
                val seriesList: List<Series> = com.example.unitv.utils.SessionStore.loadSeries(requireContext())
                    ?: emptyList()
                withContext(Dispatchers.Main) {
                    // The fragment may have been detached while loading, in which case nothing is
                    // applied.
                    if (!isAdded) return@withContext
                    allMovies = moviesList; allSeries = seriesList
                    android.util.Log.d("SearchFragment",
                        "Cache carregado: filmes=${moviesList.size}, séries=${seriesList.size}")
                    updateResults("")
                }
            }
        } else {
            allMovies = movies; allSeries = series
            android.util.Log.d("SearchFragment",
                "Dados em memória: filmes=${movies.size}, séries=${series.size}")
            // With an empty query, filterItems returns nothing, so the grid and the empty message
            // both start hidden.
            updateResults("")
        }

        inputSearch.setOnEditorActionListener(EditorActionListener(this, 2))

        inputSearch.addTextChangedListener(SearchTextWatcher(this, 2))

        inputSearch.requestFocus()
        return v
    }

    override fun onDestroyView() {
        debounceTimer?.cancel(); debounceTimer = null
        super.onDestroyView()
    }

    /**
     * The player activity receives the stream's name, id and container extension as extras.
     */
    fun openVodPlayer(stream: VodStream) {
        startActivity(Intent(requireContext(), VodPlayerActivity::class.java).apply {
            putExtra("extra_vod_name", stream.name)
            putExtra("extra_vod_id",   stream.streamId)
            putExtra("extra_vod_ext",  stream.containerExtension)
        })
    }

    fun updateResults(query: String) {
        // The query is trimmed and lowercased with the same default locale filterItems uses for
        // names. For example, "  Matrix " becomes "matrix" and matches "The Matrix".
        val q = query.trim().lowercase(Locale.getDefault())

        val filteredMovies = filterItems(allMovies, q) { it.name }
        val filteredSeries = filterItems(allSeries, q) { it.name }

        // Each non-empty section is a header followed by its items, movies first. For example, 2
        // movies and 0 series give [Filmes, m1, m2].
        val finalList = mutableListOf<Any>()
        if (filteredMovies.isNotEmpty()) {
            finalList.add(HeaderItem("Filmes"))
            finalList.addAll(filteredMovies)
        }
        if (filteredSeries.isNotEmpty()) {
            finalList.add(HeaderItem("Séries"))
            finalList.addAll(filteredSeries)
        }

        searchAdapter.items = finalList
        // The whole list is replaced, so every row is rebound.
        searchAdapter.notifyDataSetChanged()

        val hasResult = filteredMovies.isNotEmpty() || filteredSeries.isNotEmpty()
        rvSearchResult.visibility = if (hasResult) View.VISIBLE else View.GONE
        // The empty message appears only when a non-blank query matched nothing, so an empty query
        // shows neither view.
        tvEmpty.visibility = if (!hasResult && q.isNotEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        // An empty query matches nothing; otherwise keeps items whose lowercased text contains it.
        @JvmStatic
        fun <T> filterItems(all: List<T>, query: String, selector: (T) -> String?): List<T> {
            if (query.isEmpty()) return emptyList()
            // An item whose selector returns null is dropped, because the safe-call chain yields
            // null, which is not equal to true.
            return all.filter { item ->
                selector(item)?.lowercase(Locale.getDefault())?.contains(query) == true
            }
        }
    }
}
