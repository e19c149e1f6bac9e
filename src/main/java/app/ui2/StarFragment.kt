/*
 * Shows a combined movie and series browser limited to categories whose names contain one of a
 * fixed set of keywords. Streams and series are read from SessionStore when the view is created. A
 * category list then drives a second recycler whose single ConcatAdapter holds VOD streams, a
 * series header and series, in that order. Picking a VOD category fills the stream part and
 * empties the series part, and picking a series category does the opposite. setupAdapters must run
 * before loadCategories, because loadCategories shows the first category through those adapters at
 * once.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.adapters.CategoryItem
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.VodStreamAdapter
import androidx.recyclerview.widget.ConcatAdapter
import app.listeners.HomeContentAdapter
import app.ui.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionStore

class StarFragment : Fragment() {

    lateinit var categoriesRecycler: RecyclerView
    lateinit var starRecycler: RecyclerView
    /**
     * Each name is matched as a case-insensitive substring of a category name, so "Filmes de
     * Drama" is kept because it contains "Drama".
     */
    val starCategoryNames = listOf(
        "Star+",
        "Drama",
        "Comedia",
        "ficção científica",
        "ficcao científica",
        "documentários",
        "Documentarios",
        "história",
        "História",
        "aventura"
    )
    var vodStreams: List<VodStream> = emptyList()
    var seriesList: List<Series> = emptyList()
    lateinit var starAdapter: VodStreamAdapter
    lateinit var seriesAdapter: HomeContentAdapter
    lateinit var seriesHeaderAdapter: SeriesHeaderAdapter
    lateinit var concatAdapter: ConcatAdapter

    /**
     * Adapters and categories are rebuilt here as well as in onCreateView, so the recycler views are rewired
     * whenever this runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The callback is bound to viewLifecycleOwner, so it is removed when this view is
        // destroyed and is added again with the next view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            app.listeners.DismissKeyListener(this, 16)
        )
        setupAdapters()
        loadCategories()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_starplus2, container, false)
        categoriesRecycler = view.findViewById(R.id.categories_recycler_view)
        starRecycler = view.findViewById(R.id.star_recycler_view)

        // Carregar streams de VOD do cache
        vodStreams = SessionStore.loadVodStreams(requireContext()) ?: emptyList()
        android.util.Log.d("StarFragment", "Total de streams VOD carregados do cache: ${vodStreams.size}")

        // Carregar séries do cache
        seriesList = SessionStore.loadSeries(requireContext()) ?: emptyList()
        android.util.Log.d("StarFragment", "Total de séries carregadas do cache: ${seriesList.size}")

        // Configurar adapters
        setupAdapters()

        // Carregar categorias e exibir primeira categoria
        loadCategories()
        return view
    }

    fun setupAdapters() {
        // Each click handler gets a different first argument: 1 for streams, 2 for series and 0
        // for categories in loadCategories. All of them share this fragment.
        starAdapter = VodStreamAdapter(StarItemClickHandler(1, this))
        seriesAdapter = HomeContentAdapter(StarItemClickHandler(2, this))

        seriesHeaderAdapter = SeriesHeaderAdapter(5)
        // This order fixes the layout: VOD items come first, then the header, then series. The
        // grid has 6 spans, and HeaderSpanLookup decides how many spans each position takes.
        concatAdapter = ConcatAdapter(starAdapter, seriesHeaderAdapter, seriesAdapter)
        val layoutManager = GridLayoutManager(requireContext(), 6)
        layoutManager.spanSizeLookup = HeaderSpanLookup(6, this)
        starRecycler.layoutManager = layoutManager
        starRecycler.adapter = concatAdapter
    }

    fun loadCategories() {
        val vodCategories = SessionStore.loadVodCategories(requireContext()) ?: emptyList()
        val seriesCategories = SessionStore.loadSeriesCategories(requireContext()) ?: emptyList()
        android.util.Log.d("StarFragment", "Total de categorias VOD carregadas do cache: ${vodCategories.size}")
        android.util.Log.d("StarFragment", "Total de categorias SERIES carregadas do cache: ${seriesCategories.size}")
        // Filtrar categorias de VOD
        val filteredVodCategories = vodCategories.filter { category ->
            starCategoryNames.any { name ->
                (category.categoryName ?: "").contains(name, ignoreCase = true)
            }
        }
        // Filtrar categorias de séries
        val filteredSeriesCategories = seriesCategories.filter { category ->
            starCategoryNames.any { name ->
                (category.categoryName ?: "").contains(name, ignoreCase = true)
            }
        }
        // Junta as categorias de VOD e de séries numa lista
        val totalCategories = mutableListOf<CategoryItem>()
        // VOD items are added before series items, so the first entry shown on open is the first
        // matching VOD category. A series category is shown first only when no VOD category
        // matches.
        totalCategories.addAll(filteredVodCategories.map { VodCatItem(it) })
        totalCategories.addAll(filteredSeriesCategories.map { SeriesCategoryItem(it) })
        val adapter = CategoryAdapter(totalCategories, StarItemClickHandler(0, this))
        categoriesRecycler.layoutManager = LinearLayoutManager(requireContext())
        categoriesRecycler.adapter = adapter
        if (totalCategories.isNotEmpty()) {
            when (val first = totalCategories.first()) {
                is VodCatItem -> showVodCategory(first.cat)
                is SeriesCategoryItem -> showSeriesCategory(first.cat)
            }
        }
    }

    fun showVodCategory(category: VodCategory) {
        // Only streams with an equal categoryId are kept. The series part is cleared and the
        // header is hidden, so only VOD items remain in the grid.
        val filtered = vodStreams.filter { it.categoryId == category.categoryId }
        android.util.Log.d("StarFragment", "Conteúdo VOD encontrado para '${category.categoryName}': ${filtered.size}")
        starAdapter.streams = filtered
        starAdapter.refresh()
        // hide runs only when the header was shown, so repeated VOD selections do not hide it
        // twice.
        if (seriesHeaderAdapter.selected) {
            seriesHeaderAdapter.selected = false
            seriesHeaderAdapter.hide()
        }
        seriesAdapter.setItems(emptyList<Series>())
        // Scrolling to 0 puts the new content at the top, because the previous category may have
        // left the grid scrolled down.
        starRecycler.scrollToPosition(0)
    }

    fun showSeriesCategory(category: SeriesCategory) {
        val categoryId = category.categoryId ?: ""
        val filtered = seriesList.filter { it.categoryId == categoryId }
        android.util.Log.d(
            "StarFragment",
            "Séries encontradas para '${category.categoryName}': ${filtered.size}"
        )
        // Enviar header + séries no concat
        starAdapter.streams = emptyList<VodStream>()
        starAdapter.refresh()
        val showHeader = filtered.isNotEmpty()
        // show or hide runs only when the state flips. Example: with the header hidden, 4 series
        // found gives showHeader true, so show is called. A later category with 0 series then
        // calls hide.
        if (seriesHeaderAdapter.selected != showHeader) {
            seriesHeaderAdapter.selected = showHeader
            if (showHeader) {
                seriesHeaderAdapter.show()
            } else {
                seriesHeaderAdapter.hide()
            }
        }
        seriesAdapter.setItems(filtered)
        starRecycler.scrollToPosition(0)
    }
}
