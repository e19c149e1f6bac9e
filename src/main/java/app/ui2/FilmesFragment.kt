/*
 * Shows a movie browser with a category list and a five-column movie grid, fed from SessionState:
 * from memory when it already holds data, otherwise after a disk warm-up on a background
 * coroutine. setCategories puts four computed entries (all, favorites, continue watching, recent)
 * before the real categories, labels each with its count and selects the first.
 * showCategoryStreams turns a selected entry into a list of movies and pushes it into the grid
 * adapter. The two text fields filter the grid by movie name, D-pad keys move focus between
 * fields, grid and categories, and the nav buttons swap this fragment for others in the same
 * container.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import java.util.ArrayList
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.SortKeySelector
import com.example.unitv.utils.warmUpFromDisk

import app.adapters.VodStreamAdapter
import app.ui.CategoryAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilmesFragment : Fragment() {

    private lateinit var rvCategorias: RecyclerView
    private lateinit var rvFilmes: RecyclerView
    private lateinit var categoriesTitle: TextView
    private lateinit var tvCategorySummary: TextView
    private lateinit var etSearch: EditText
    private lateinit var etCategorySearch: EditText
    /**
     * Created in onCreateView; showCategoryStreams and both search listeners push their results
     * into it through update.
     */
    lateinit var filmesAdapter: VodStreamAdapter
    /**
     * Last category picked; onResume uses its id to select the same entry again after rebuilding
     * the list.
     */
    var selectedCategory: VodCategory? = null

    var categoriesAdapter: CategoryAdapter? = null
    /**
     * Set only after data has been applied; while false, onViewCreated loads again.
     */
    private var loaded = false
    /**
     * Every movie known to the fragment. The category, favorite, resume, recent and search views
     * are all computed from this list, so it must be set before setCategories runs for the count
     * labels to be right.
     */
    var allStreams: List<VodStream> = emptyList()
    /**
     * The setter gets another JVM name because it would otherwise have the same JVM signature as
     * the public setCategories(List) method.
     */
    @set:JvmName("assignCategories")
    var categories: List<VodCategory> = emptyList()
    /**
     * The list as shown: the four computed entries first, then the real categories with count
     * labels. filterCategories replaces it with a reordered copy.
     */
    var visibleCategories: ArrayList<VodCategory> = arrayListOf()

    /**
     * Clearing a non-empty search field makes its listener show all movies, which the restored
     * category then replaces. The list is rebuilt from categories and the old selection is found
     * again by id.
     */
    override fun onResume() {
        super.onResume()
        if (::etSearch.isInitialized) etSearch.text.clear()
        if (::etCategorySearch.isInitialized) etCategorySearch.text.clear()
        if (categories.isNotEmpty()) {
            // Captured before setCategories, which overwrites selectedCategory with the first
            // entry.
            val prevId = selectedCategory?.categoryId
            setCategories(categories)
            if (prevId != null) {
                // Matched by id because the rebuilt entries are new copies with fresh count
                // labels; if the category is gone, the first entry stays selected.
                visibleCategories.find { it.categoryId == prevId }?.let { prevCat ->
                    selectedCategory = prevCat
                    showCategoryStreams(prevCat)
                }
            }
        } else {
            // With no categories loaded, only the stored selection, if there is one, is shown
            // again.
            selectedCategory?.let { showCategoryStreams(it) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loaded lives as long as the fragment instance, so a recreated view skips loading and
        // keeps allStreams and categories; onResume then rebuilds the list.
        if (!loaded) {
            val global = SessionState.vodStreams
            val globalCats = SessionState.vodCategories

            // Either list being non-empty counts as loaded, so memory holding categories but no
            // movies still skips the disk load.
            if (global.isNotEmpty() || globalCats.isNotEmpty()) {
                loaded = true
                allStreams = global
                Log.d("FilmesFragment", "VOD vindo da memória: streams=${global.size} cats=${globalCats.size}")
                setCategories(globalCats)
            } else {
                // Launched in the view lifecycle scope, so the coroutine is cancelled when the
                // view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    // On failure the error is logged and the coroutine ends with nothing applied,
                    // leaving the current lists and loaded unchanged.
                    runCatching { warmUpFromDisk(SortKeySelector(6), null, null, requireContext()) }
                        .onFailure { err -> Log.e("FilmesFragment", "Erro ensureLoaded()", err); return@launch }
                    // Movies are read from SessionState.filmes here, while the in-memory path
                    // above uses SessionState.vodStreams.
                    val streams = SessionState.filmes
                    val cats = SessionState.vodCategories
                    // Fields and views are touched only on the main thread.
                    // Marked loaded only once applied, so a view recreated after a failed or
                    // cancelled load loads again.
                    withContext(Dispatchers.Main) {
                        loaded = true
                        allStreams = streams
                        setCategories(cats)
                    }
                }
            }
        }

        // Registered with the view lifecycle owner, so the callback is removed with the view. Back
        // from the grid returns focus to the categories. Anywhere else the callback disables
        // itself and dispatches back again, so the next handler acts.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (rvFilmes.hasFocus()) {
                    rvCategorias.requestFocus()
                } else {
                    // Disabled before dispatching again so the dispatcher does not pick this
                    // callback a second time.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    /**
     * The ids recent, favorites, continue_watch and all belong to the computed entries built by
     * setCategories; any other id selects movies whose categoryId equals it.
     */
    fun showCategoryStreams(category: VodCategory) {
        // Does nothing when the grid has no VodStreamAdapter attached.
        val adapter = rvFilmes.adapter as? VodStreamAdapter ?: return

        val streams = when (category.categoryId) {
            "recent" -> recentStreams(120)
            "favorites" -> {
                val fav = FavoritesStore.load(requireContext())
                // FavoritesStore holds ids as strings, so each streamId is converted before the
                // lookup; stored favorites with no matching movie in allStreams are not shown.
                allStreams.filter { fav.contains(it.streamId.toString()) }
            }
            "continue_watch" -> continueWatching(200)
            "all" -> allStreams
            else -> allStreams.filter { it.categoryId == category.categoryId }
        }

        Log.d("FilmesFragment", "Filmes encontrados para a categoria '${category.categoryName}': ${streams.size}")
        adapter.update(streams)
    }

    /**
     * Keeps movies that have a stored position and duration and stopped more than 15 seconds
     * before the end, in allStreams order, up to limit. For example, 60,000 ms into a 100,000 ms
     * movie is kept, while 90,000 ms is not, because 105,000 is not below 100,000.
     */
    private fun continueWatching(limit: Int): List<VodStream> {
        val prefs = requireContext().getSharedPreferences("vod_resume", Context.MODE_PRIVATE)
        return allStreams.asSequence().filter { stream ->
            // The keys VodPlayerActivity writes when the movie is left.
            val pos = prefs.getLong("vod_${stream.streamId}", 0L)
            val dur = prefs.getLong("vod_dur_${stream.streamId}", 0L)
            pos > 0L && dur > 0L && pos + 15_000L < dur
        }.take(limit).toList()
    }

    private fun recentStreams(limit: Int): List<VodStream> {
        // Thirty days before now, in milliseconds: 2,592,000,000.
        val threshold = System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L
        // A missing or unparsable lastModified counts as 0 and is dropped. The rest are sorted
        // newest first, equal times by name, and cut to limit.
        return allStreams.asSequence()
            .filter { it.lastModified?.timestampValue() ?: 0L >= threshold }
            .sortedWith(compareByDescending<VodStream> { it.lastModified?.timestampValue() ?: 0L }
                .thenBy { it.name })
            .take(limit)
            .toList()
    }

    companion object {
        // Values in seconds are converted to milliseconds
        private fun String?.timestampValue(): Long {
            val raw = this?.trim()?.toLongOrNull() ?: return 0L
            // Only ten-digit values are taken as seconds. For example, 1234567890 becomes
            // 1234567890000, a thirteen-digit value is returned unchanged, and blank or
            // non-numeric text gives 0.
            return if (raw in 1_000_000_000L..9_999_999_999L) raw * 1000L else raw
        }
    }

    /**
     * Any exception, such as requireContext failing once the fragment is detached, is swallowed so
     * the editor-action listeners that call this still return normally.
     */
    fun hideKeyboard(view: View) {
        try {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (_: Exception) {}
    }

    /**
     * Starts the details screen with the same three extra keys that ContentClickHandler uses for
     * the VOD player.
     */
    fun openDetails(stream: VodStream) {
        val intent = Intent(requireContext(), FilmeDetalhesActivity::class.java)
        intent.putExtra("extra_vod_name", stream.name)
        intent.putExtra("extra_vod_id", stream.streamId)
        intent.putExtra("extra_vod_ext", stream.containerExtension)
        startActivity(intent)
    }

    /**
     * Takes the raw categories and rebuilds the shown list, its adapter and the grid. It uses
     * rvCategorias from onCreateView and calls requireContext, so it must run while the fragment
     * is attached and has a view.
     */
    fun setCategories(categories: List<VodCategory>) {
        // The raw list without count labels is kept so onResume can rebuild labels from it.
        this.categories = categories

        val list = arrayListOf<VodCategory>()

        // Categorias derivadas das streams
        list.add(VodCategory("all", "Todos os Filmes (${allStreams.size})", -1))
        val favCount = FavoritesStore.load(requireContext()).size
        list.add(VodCategory("favorites", "Favoritos ($favCount)", -1))
        // Counted with a limit of 500, so these two labels show at most 500.
        list.add(VodCategory("continue_watch", "Continuar Assistindo (${continueWatching(500).size})", -1))
        list.add(VodCategory("recent", "Recentes Lancados (${recentStreams(500).size})", -1))

        categories.forEach { cat ->
            val streamCount = allStreams.count { s -> s.categoryId == cat.categoryId }
            list.add(cat.copy(categoryName = "${cat.categoryName} ($streamCount)"))
        }

        visibleCategories = ArrayList(list)

        // The header texts are set only once onCreateView has bound these views.
        if (::categoriesTitle.isInitialized && ::tvCategorySummary.isInitialized) {
            categoriesTitle.text = "Categorias de Filmes"
            tvCategorySummary.text = "Total Disponíveis: ${allStreams.size}"
        }

        // A new adapter replaces the old one on each call. A click records the category as
        // selected and shows its movies.
        categoriesAdapter = CategoryAdapter(list) { item -> val cat = item as VodCategory
            selectedCategory = cat
            showCategoryStreams(cat)
        }
        rvCategorias.layoutManager = LinearLayoutManager(requireContext())
        rvCategorias.adapter = categoriesAdapter

        // The list always begins with the all entry, so that entry is shown and selected and the
        // method returns. This replaces any earlier selection.
        if (list.isNotEmpty()) {
            val first = list.getOrNull(0)
            if (first != null) {
                showCategoryStreams(first)
                selectedCategory = first
                return
            }
            list.getOrNull(2)?.let {
                showCategoryStreams(it)
                selectedCategory = it
            }
        }
    }

    /**
     * Reorders the shown categories by label, ascending when searchAlphabet is true and descending
     * otherwise, then focuses the selected one again.
     */
    fun filterCategories(searchAlphabet: Boolean) {
        if (visibleCategories.isEmpty()) return
        // The first four fixed categories keep their place; only the rest is sorted
        val windowSize = minOf(visibleCategories.size, 4)
        val start = visibleCategories.take(windowSize)
        val end = visibleCategories.drop(windowSize)
        // Labels carry the count suffix, so the whole label, count included, is compared.
        visibleCategories = ArrayList(
            start + (if (searchAlphabet) end.sortedWith(compareBy<VodCategory> { it.categoryName })
                     else end.sortedWith(compareByDescending<VodCategory> { it.categoryName }))
        )
        categoriesAdapter?.updateCategories(visibleCategories)

        // Nothing to focus when no category has been picked.
        val prev = selectedCategory ?: return
        val newIndex = visibleCategories.indexOfFirst { it.categoryId == prev.categoryId }
        if (newIndex >= 0) {
            // Posted so the lookup runs later on the main thread, after the adapter update. If the
            // row has no view holder, for example because it is off screen, nothing is focused.
            rvCategorias.post {
                val holder = rvCategorias.findViewHolderForAdapterPosition(newIndex)
                holder?.itemView?.let { it.requestFocus(); it.isSelected = true }
            }
        }
    }

    /**
     * Binds the views and sets up the grid, the search and key listeners and the nav buttons; data
     * arrives later through setCategories.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_filmes, container, false)

        rvCategorias = view.findViewById(R.id.categoriesRecyclerView)
        rvFilmes = view.findViewById(R.id.moviesRecyclerView)
        categoriesTitle = view.findViewById(R.id.categoriesTitle)
        tvCategorySummary = view.findViewById(R.id.categorySummary)
        etSearch = view.findViewById(R.id.searchEditText)
        etCategorySearch = view.findViewById(R.id.categorySearchEditText)

        // Each click builds a FilmesCallback with type 0 and hands it the clicked item.
        filmesAdapter = VodStreamAdapter { FilmesCallback(this, 0)(it) }
        rvFilmes.layoutManager = GridLayoutManager(requireContext(), 5)
        rvFilmes.adapter = filmesAdapter

        // Searches all movies regardless of the selected category, case-insensitively because both
        // sides are lowercased. Empty text shows every movie, and movies with no name never match
        // a non-empty query.
        etSearch.addTextChangedListener { text ->
            val query = text?.toString()?.lowercase() ?: ""
            val filtered = if (query.isEmpty()) allStreams else allStreams.filter { it.name.orEmpty().lowercase().contains(query) }
            filmesAdapter.update(filtered)
        }
        // Search, Done or an Enter key-down hides the keyboard and consumes the event; anything
        // else is left to the default handling.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                hideKeyboard(v); true
            } else false
        }

        // This field also filters the movie grid by movie name, the same way as the main search
        // field.
        etCategorySearch.addTextChangedListener { text ->
            val query = text?.toString()?.lowercase() ?: ""
            val filtered = if (query.isEmpty()) allStreams else allStreams.filter { it.name.orEmpty().lowercase().contains(query) }
            filmesAdapter.update(filtered)
        }
        etCategorySearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                hideKeyboard(v); true
            } else false
        }

        // Only key-down events are handled. Right jumps to the first movie cell through a post,
        // and only when the grid has items; otherwise the key falls through. Down moves focus to
        // the category list.
        etSearch.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Read as (itemCount, or 0 when absent) > 0, because the elvis operator binds
                    // tighter than the comparison.
                    if (rvFilmes.adapter?.itemCount ?: 0 > 0) {
                        rvFilmes.post { rvFilmes.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
                        return@setOnKeyListener true
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    rvCategorias.requestFocus()
                    return@setOnKeyListener true
                }
            }
            false
        }

        etCategorySearch.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (rvFilmes.adapter?.itemCount ?: 0 > 0) {
                        rvFilmes.post { rvFilmes.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus() }
                        return@setOnKeyListener true
                    }
                }
                // Left is consumed and sorts the categories in descending order, so the D-pad
                // cannot move the cursor left inside this field.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    filterCategories(false)
                    return@setOnKeyListener true
                }
            }
            false
        }

        try {
            // Each button clears the whole back stack, then replaces this fragment in its parent
            // container, falling back to content_frame when the parent is not a ViewGroup.
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved.
            view.findViewById<View>(R.id.navFilmesFragment)?.setOnClickListener {
                parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val containerId = (view.parent as? ViewGroup)?.id ?: R.id.content_frame
                parentFragmentManager.beginTransaction().replace(containerId, FilmesFragment()).commitAllowingStateLoss()
            }
            // The categories title doubles as a button that switches to SeriesFragment.
            view.findViewById<View>(R.id.categoriesTitle)?.setOnClickListener {
                parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val containerId = (view.parent as? ViewGroup)?.id ?: R.id.content_frame
                parentFragmentManager.beginTransaction().replace(containerId, SeriesFragment()).commitAllowingStateLoss()
            }
            view.findViewById<View>(R.id.navNetflixFragment)?.setOnClickListener {
                parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val containerId = (view.parent as? ViewGroup)?.id ?: R.id.content_frame
                parentFragmentManager.beginTransaction().replace(containerId, NetflixFragment()).commitAllowingStateLoss()
            }
            view.findViewById<View>(R.id.navLiveFragment)?.setOnClickListener {
                parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val containerId = (view.parent as? ViewGroup)?.id ?: R.id.content_frame
                parentFragmentManager.beginTransaction().replace(containerId, LiveTvFullFragment()).commitAllowingStateLoss()
            }
            view.findViewById<View>(R.id.navFavoritesFragment)?.setOnClickListener {
                parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                val containerId = (view.parent as? ViewGroup)?.id ?: R.id.content_frame
                parentFragmentManager.beginTransaction().replace(containerId, FavoritosFragment()).commitAllowingStateLoss()
            }
        } catch (e: Exception) {
            Log.w("FilmesFragment", "Botoes de navegacao nao encontrados no XML atual.")
        }

        return view
    }
}
