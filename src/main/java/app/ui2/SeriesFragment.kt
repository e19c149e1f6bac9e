/*
 * Shows a TV-style series browser: a category list beside a five-column series grid, both fed from
 * allSeries and allCategories held in memory. onViewCreated loads the data once per instance, from
 * SessionState when it has any or else through a background coroutine, and populateCategories then
 * builds four fixed entries plus counted categories and selects "all". A category click goes
 * through filterSeriesByCategory, which resolves the special ids or matches by id and then by
 * name, and updateSeriesGrid swaps the grid contents. Both search fields filter as the user types,
 * and onResume clears them and rebuilds the list while keeping the selection.
 */
package app.ui2

import app.listeners.HomeContentAdapter
import android.content.Context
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.unitv.R
import com.example.unitv.utils.ContinueWatching
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.SessionState
import app.adapters.CategoryItem
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.CategoryAdapter

@Suppress("DEPRECATION")
class SeriesFragment : Fragment() {

    lateinit var rvCategorias: RecyclerView
    lateinit var rvSeries: RecyclerView
    lateinit var titleView: TextView
    lateinit var tvCategorySummary: TextView
    lateinit var etSearch: EditText
    lateinit var etCategorySearch: EditText

    lateinit var seriesAdapter: HomeContentAdapter
    /**
     * Last category clicked or auto-selected; the series search falls back to it when cleared, and
     * onResume uses its id to restore the selection.
     */
    var selectedCategory: CategoryItem? = null
    var categoryAdapter: CategoryAdapter? = null

    /**
     * Every filter reads from this list and passes only a subset to the adapter, so the full set
     * is never lost.
     */
    var allSeries: List<Series> = emptyList()

    // Garante que os dados sejam carregados uma única vez por instância
    var dataLoaded = false

    /**
     * Entries shown in the category list, with count labels and the four fixed entries first;
     * paginateCategories reorders it.
     */
    var categories: ArrayList<CategoryItem> = arrayListOf()
    /**
     * Categories without fixed entries or counts; the category search filters this list so that
     * labels are rebuilt rather than getting a second count appended.
     */
    var allCategories: List<SeriesCategory> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_category_view_3, container, false)
        rvCategorias = view.findViewById(R.id.category_recycler_view)
        rvSeries = view.findViewById(R.id.vod_recycler_view)

        titleView = view.findViewById(R.id.settings_title)
        tvCategorySummary = view.findViewById(R.id.tv_category_summary)
        etSearch = view.findViewById(R.id.movie_search_input)
        etCategorySearch = view.findViewById(R.id.category_search_input)

        // Adapter da grade de séries
        seriesAdapter = HomeContentAdapter { selectedSeries: Series ->
            onSeriesClick(selectedSeries)
        }
        rvSeries.layoutManager = GridLayoutManager(requireContext(), 5)
        rvSeries.adapter = seriesAdapter
        (rvSeries.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rvSeries.itemAnimator?.changeDuration = 0
        rvSeries.setHasFixedSize(true)

        // --- Pesquisa interna ---
        etSearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s.toString().lowercase()
                // An empty query restores the selected category's list; with no selection nothing
                // happens and the grid keeps the last search result.
                if (query.isEmpty()) {
                    selectedCategory?.let { filterSeriesByCategory(it) }
                } else {
                    // Series with a null name never match.
                    val filtered = allSeries.filter { it.name?.contains(query, ignoreCase = true) == true }
                    titleView.text = "Filtro de Séries"
                    tvCategorySummary.text = "Encontrados: ${filtered.size}"
                    rvSeries.visibility = View.VISIBLE
                    rvSeries.bringToFront()
                    seriesAdapter.setItems(filtered)
                    rvSeries.scrollToPosition(0)
                }
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
        // Search, Done or Enter hides the keyboard and consumes the event; anything else returns
        // false so default handling continues.
        etSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard(v); true
            } else false
        }

        etCategorySearch.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s.toString().lowercase()
                // populateCategories also reselects "all", so each keystroke here resets the grid
                // to all series.
                if (query.isEmpty() || allCategories.isEmpty()) {
                    populateCategories(allCategories)
                } else {
                    val filteredCats = allCategories.filter { it.categoryName?.contains(query, ignoreCase = true) == true }
                    populateCategories(filteredCats)
                }
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
        etCategorySearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                hideKeyboard(v); true
            } else false
        }

        // Navegação Cima / Baixo
        etSearch.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    rvSeries.requestFocus(); true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    rvCategorias.requestFocus(); true
                } else false
            } else false
        }
        // Down moves to the category list; up goes back to the series search field.
        etCategorySearch.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    rvCategorias.requestFocus(); true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    etSearch.requestFocus(); true
                } else false
            } else false
        }

        // --- Conexão de Navegação (Botões Principais) ---
        try {
            view.findViewById<View>(R.id.btn_home)?.setOnClickListener {
                openCanaisListener.onClick(it)
            }
            view.findViewById<View>(R.id.settings_title)?.setOnClickListener { /* Já está aqui */ }
            view.findViewById<View>(R.id.btn_movies)?.setOnClickListener {
                openFilmesListener.onClick(it)
            }
            view.findViewById<View>(R.id.btn_search)?.setOnClickListener {
                openSearchListener.onClick(it)
            }
            view.findViewById<View>(R.id.btn_settings)?.setOnClickListener {
                openSettingsListener.onClick(it)
            }
        } catch (e: Exception) {
            Log.w("SeriesFragment", "Botoes de navegacao nao encontrados no XML atual.")
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag lives on the instance, so a view recreated from the back stack reuses the lists
        // already loaded instead of loading them again.
        if (!dataLoaded) {
            dataLoaded = true
            val seriesMem = SessionState.series
            val catsMem = SessionState.serieCategories
            // Either list being non-empty counts as loaded; for example, categories without series
            // produce labels with a count of zero.
            if (seriesMem.isNotEmpty() || catsMem.isNotEmpty()) {
                allSeries = seriesMem
                allCategories = catsMem
                Log.d("SeriesFragment", "Séries vindo da memória: series=${seriesMem.size} cats=${catsMem.size}")
                populateCategories(catsMem)
            } else {
                // Nothing in memory: the lists are read from the disk cache (CacheLoadCoroutine).
                // Scoped to the view lifecycle, so the work is cancelled if the view is destroyed
                // before it finishes.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO, block = CacheLoadCoroutine(this@SeriesFragment))
            }
        }
        // Tied to viewLifecycleOwner, so the callback is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, app.listeners.DismissKeyListener(this, 15))
    }

    // Função utilitária para fechar o teclado suavemente
    fun hideKeyboard(v: View) {
        // Failures are swallowed, for example requireContext throwing when the fragment is
        // detached.
        try {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        } catch (e: Exception) {}
    }

    fun populateCategories(serieCategories: List<SeriesCategory>) {
        // 1. Cria as categorias fixas (com contadores explícitos)
        val favoritesCategoryName = "Favoritos"
        val recentCategoryName = "Recentes Lancados"
        val continueCategoryName = "Continue Assistindo"
        val allSeriesCategoryName = "Todas as Séries"

        // The ids "all", "continue", "favorites" and "recent" are the ones filterSeriesByCategory
        // matches. Labels count up to 500 entries, while the filter uses 120, so a label can
        // exceed the number of items shown. The favourites count includes ids that have no series
        // in allSeries.
        val allSeriesCategory: CategoryItem = SeriesCategory("all", formatLabel(allSeries.size, allSeriesCategoryName), -1)
        val continueCategory: CategoryItem = SeriesCategory("continue", formatLabel(ContinueWatching.list(requireContext(), 500).size, continueCategoryName), -1)
        val favoritesCategory: CategoryItem = SeriesCategory("favorites", formatLabel(FavoritesStore.getFavoriteIds(requireContext()).size, favoritesCategoryName), -1)
        val recentCategory: CategoryItem = SeriesCategory("recent", formatLabel(getRecentSeries(500).size, recentCategoryName), -1)

        val categoriesWithCount = serieCategories.map { category ->
            val baseName = category.categoryName

            // Conta as séries que pertencem a esta categoria
            val count = allSeries.count { trimToEmpty(it.categoryId) == trimToEmpty(category.categoryId) }

            // copy leaves allCategories unlabeled; for example, "Drama" with 7 series becomes
            // "Drama (7)".
            category.copy(categoryName = formatLabel(count, baseName))
        }

        // 2. Monta a lista final ordenada
        val finalCategories = mutableListOf<CategoryItem>()
        finalCategories.add(allSeriesCategory)
        finalCategories.add(continueCategory)
        finalCategories.add(favoritesCategory)
        finalCategories.add(recentCategory)
        finalCategories.addAll(categoriesWithCount)

        // 3. Guarda uma cópia da lista de categorias
        categories = ArrayList(finalCategories)

        // 4. Atualiza título e resumo
        if (::titleView.isInitialized && ::tvCategorySummary.isInitialized) {
            titleView.text = "Categorias de Séries"
            tvCategorySummary.text = "Total Disponíveis: ${allSeries.size}"
        }

        // 5. Acopla no Adaptador da Tela
        val adapter = CategoryAdapter(finalCategories) { clickedCategory ->
            selectedCategory = clickedCategory
            filterSeriesByCategory(clickedCategory)
        }

        categoryAdapter = adapter

        rvCategorias.layoutManager = LinearLayoutManager(requireContext())
        rvCategorias.adapter = adapter

        // 6. Anula restos de animacoes
        (rvCategorias.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rvCategorias.itemAnimator?.changeDuration = 0

        // 7. Seleciona e exibe a categoria 'all'
        val allCategory = finalCategories.firstOrNull { trimToEmpty(it.categoryId) == "all" }
        if (allCategory != null) {
            selectedCategory = allCategory
            filterSeriesByCategory(allCategory)
        }
    }

    fun filterSeriesByCategory(category: CategoryItem) {
        Log.d("SeriesFragment", "Categoria selecionada: '${category.categoryName}' ID: '${category.categoryId}'")

        // Special ids return early; any other id falls through to the regular filter below.
        when (trimToEmpty(category.categoryId)) {
            "favorites" -> {
                val favouritedIds = FavoritesStore.getFavoriteIds(requireContext())

                // Filtra a memória RAM existente (allSeries) atrelando os Favoritos
                val filtered = allSeries.filter { it.seriesId.toString() in favouritedIds }
                updateSeriesGrid(filtered)
                return
            }

            "recent" -> {
                updateSeriesGrid(getRecentSeries(120))
                return
            }

            "continue" -> {
                // Keeps the order from ContinueWatching, and ids without a matching series are
                // skipped; if seriesIds are duplicated, associateBy keeps the last one.
                val watchedIds = ContinueWatching.list(requireContext(), 120).map { it.seriesId }
                val seriesById = allSeries.associateBy { it.seriesId.toString() }
                val watchedSeries = watchedIds.mapNotNull { id -> seriesById[id] }
                updateSeriesGrid(watchedSeries)
                return
            }

            "all" -> {
                updateSeriesGrid(allSeries)
                return
            }
        }

        // Filtro Normal (IDs)
        var filtered = allSeries.filter { trimToEmpty(it.categoryId) == trimToEmpty(category.categoryId) }

        // Fallback for when no series has this id: a name is derived from the label. For example,
        // "BR | Drama (7)" keeps the text after the first "|", giving "Drama (7)", and the regex
        // turns that into "Drama". A series then matches by category name ignoring case, or by a
        // categoryId equal to that text.
        if (filtered.isEmpty()) {
            var cleanName = trimToEmpty(category.categoryName)
            if (cleanName.contains("|")) cleanName = trimToEmpty(cleanName.substringAfter("|"))

            // Remove o contador "(n)" do final do nome
            val regex = "\\s*\\(\\d+\\)\$".toRegex()
            cleanName = trimToEmpty(cleanName.replace(regex, ""))

            if (cleanName.isNotEmpty()) {
                filtered = allSeries.filter { series ->
                    val seriesCatName = series.categoryName?.trim()
                    (seriesCatName?.equals(cleanName, ignoreCase = true) == true) ||
                            (trimToEmpty(series.categoryId) == trimToEmpty(cleanName))
                }
            }
        }

        updateSeriesGrid(filtered)
    }

    /**
     * Exibe a lista de séries na grade e volta ao início.
     */
    fun updateSeriesGrid(series: List<Series>) {
        // bringToFront raises the grid above overlapping siblings, and the scroll starts each new
        // list at the top.
        rvSeries.visibility = View.VISIBLE
        rvSeries.bringToFront()
        seriesAdapter.setItems(series)
        rvSeries.scrollToPosition(0)
    }

    fun getRecentSeries(limit: Int): ArrayList<Series> {
        // 30 days is 2,592,000,000 ms before now.
        val cutoffTime = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000)
        // parse reads only the leading yyyy-MM-dd part and ignores trailing text; unparseable
        // values throw, are caught and keep 0.
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val seriesWithDates = allSeries.map { series ->
            var releaseDateMillis = 0L
            try {
                val releaseDate = series.releaseDate
                if (!releaseDate.isNullOrBlank()) {
                    val date = dateFormat.parse(series.releaseDate)
                    if (date != null) releaseDateMillis = date.time
                }
            } catch (e: Exception) {}
            series to releaseDateMillis
        }

        // Séries sem data são mantidas; as datadas precisam ser dos últimos 30 dias
        val recent = seriesWithDates
            .filter { (_, time) -> time == 0L || time >= cutoffTime }
            .sortedByDescending { it.second }
            .take(limit)
        return recent.mapTo(ArrayList(recent.size)) { it.first }
    }

    /**
     * Mantém as primeiras categorias (até 4) no topo e reordena as demais.
     */
    fun paginateCategories(forward: Boolean) {
        if (categories.isEmpty()) return

        // The first four entries, the fixed ones when built by populateCategories, stay in place;
        // the rest are sorted by label text, counts included, with case-sensitive ordering and
        // null names first.
        val pageSize = minOf(4, categories.size)
        val topCategories = categories.take(pageSize)
        val bottomCategories = categories.drop(pageSize)

        val sortedBottom = if (forward) {
            bottomCategories.sortedBy { it.categoryName }
        } else {
            bottomCategories.sortedByDescending { it.categoryName }
        }
        val newCategories = ArrayList(topCategories + sortedBottom)

        categories = newCategories
        categoryAdapter?.updateCategories(categories)

        // Sincronia segura do cursor
        selectedCategory?.let {
            // Matches by exact categoryId, without trimming.
            val pos = categories.indexOfFirst { item -> item.categoryId == it.categoryId }
            if (pos >= 0) {
                // post defers the scroll until the list update has been queued; the scroll leaves
                // a 4-pixel offset from the top.
                rvCategorias.post {
                    val lm = rvCategorias.layoutManager as LinearLayoutManager
                    lm.scrollToPositionWithOffset(pos, 4)
                }
            }
        }
    }

    /**
     * formatLabel(7, "Drama") gives "Drama (7)", and a null name gives "null (7)".
     */
    fun formatLabel(count: Int, name: String?): String = "$name ($count)"
    fun trimToEmpty(value: String?): String = value?.trim().orEmpty()

    override fun onResume() {
        super.onResume()
        // The id is read before clearing, because clearing the category search can run
        // populateCategories, which overwrites selectedCategory with "all".
        val currentId = selectedCategory?.categoryId
        if (::etSearch.isInitialized) etSearch.text.clear()
        if (::etCategorySearch.isInitialized) etCategorySearch.text.clear()
        // The rebuild selects "all", and the saved id is then looked up in the new list; the
        // lookup uses the id because the labels change with the counts.
        if (allCategories.isNotEmpty()) {
            populateCategories(allCategories)
            // Restaura seleção de categoria se o usuário voltou da busca
            if (currentId != null) {
                val restored = categories.find { it.categoryId == currentId }
                if (restored != null) {
                    selectedCategory = restored
                    filterSeriesByCategory(restored)
                }
            }
        } else {
            // With no categories loaded, only the current selection is shown again.
            selectedCategory?.let { filterSeriesByCategory(it) }
        }
    }
}
