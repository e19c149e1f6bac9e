/*
 * Shows a TV-style browser: a vertical list of cartoon categories beside a five-column grid of
 * their titles. Once the view exists, a lifecycle coroutine loads the catalogue from
 * VodCategoryCache and drops names that match a blocked keyword. It groups titles per category and
 * sorts them with sortCatalogCategories, filling categoryProgramsMap and normalizedCategoryNames.
 * It then shows the first category on the main thread. D-pad keys on the search layout move
 * currentCategoryIndex and currentProgramIndex, which the scroll listeners also reset from the
 * first visible item. The search dialog filters categories by accent-free substring and reloads
 * the grid with the first match.
 */
package app.ui2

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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ContentAdapter
import app.adapters.VodStreamAdapter
import com.example.unitv.R
import com.example.unitv.utils.VodCategoryCache
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.KidsActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NetflixFragment : Fragment() {

    // ── Adapters ──────────────────────────────────────────────────────────────
    private lateinit var kidsCategoryAdapter: ContentAdapter
    /**
     * Program grid adapter; the size of its streams list bounds the Right and Left keys and
     * scrollToCurrentProgram.
     */
    lateinit var kidsAdapter: VodStreamAdapter

    // ── Views ─────────────────────────────────────────────────────────────────
    lateinit var mGridCategory: RecyclerView
    private lateinit var mGridProgram: RecyclerView
    private lateinit var mTextTitle: TextView
    private lateinit var mLlSearchFocus: LinearLayout
    private lateinit var mLoadingView: ProgressBar
    /**
     * Nullable, so updateSearchTitle does nothing if the layout has no subtitle view.
     */
    private var searchSubtitle: TextView? = null

    // ── Estado de navegação ──────────────────────────────────────────────────
    private var currentCategoryIndex = 0
    private var currentProgramIndex  = 0
    /**
     * Delegating to the private fields means reads and writes through these public properties
     * change the same indexes the key and scroll listeners use.
     */
    var categoryIndex by this::currentCategoryIndex
    var programIndex by this::currentProgramIndex

    /**
     * Keyed by category name in sorted order; showCategory looks titles up by the name shown as
     * the title, so two categories with the same name share the entry written last.
     */
    private val categoryProgramsMap    = LinkedHashMap<String, List<VodStream>>()
    /**
     * Raw category name mapped to its normalizeText form, so filterCategories can skip
     * re-normalizing; a name not found here is normalized on the spot.
     */
    private val normalizedCategoryNames = HashMap<String, String>()

    var allCategories = listOf<VodCategory>()
    /**
     * Starts as the same list as allCategories; filterCategories replaces the reference rather
     * than changing either list.
     */
    var filteredCategories = allCategories
    /**
     * Trimmed text of the last applied search; blank means no filter. It pre-fills the dialog, and
     * the dismiss listener applies it again.
     */
    private var currentSearchQuery = ""

    /**
     * Matched as substrings against normalizeText output, which is lowercase and has no accents:
     * "Eróticos" becomes "eroticos", which contains "erotic".
     */
    private val adultKeywords = listOf(
        "adult", "adults", "18+", "+18", "porn", "porno", "xxx", "sex", "sexy",
        "erotic", "erotico", "erotica", "pelada", "peladas", "nude", "nudes",
        "hot", "onlyfans", "privacy", "swing", "fetish", "bdsm", "hentai", "jav",
        "milf", "anal", "lesbian", "gay", "trans", "travesti", "acompanhante",
        "garota de programa"
    )

    /**
     * A lazy property without synchronization that yields adultKeywords itself, so isAdultContent
     * checks exactly that list.
     */
    private val blockedKeywords by LazyThreadSafetyMode.NONE.let { lazy(it) { adultKeywords } }

    /**
     * Every lateinit view and adapter is assigned here, so onViewCreated, the listeners and the
     * search code must only run after this returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_netflix, container, false)

        mGridCategory  = view.findViewById(R.id.searchList)
        mGridProgram   = view.findViewById(R.id.postersNetFlix)
        mTextTitle     = view.findViewById(R.id.search_results_title)
        mLlSearchFocus = view.findViewById(R.id.search_layout)
        mLoadingView   = view.findViewById(R.id.loading_progress)
        searchSubtitle = view.findViewById(R.id.search_subtitle)

        // ── Impedir foco no container raiz ──────────────────────────────────
        (view as? ViewGroup)?.descendantFocusability = android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS
        // With the root not focusable and FOCUS_AFTER_DESCENDANTS set, D-pad focus goes to the
        // search layout or the lists rather than to the container.
        view.isFocusable = false
        view.isFocusableInTouchMode = false

        // ── Adapter categorias ───────────────────────────────────────────────
        kidsCategoryAdapter = ContentAdapter(KidsSelectionHandler(this, 1))

        mGridCategory.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        // Tells RecyclerView that changes to adapter contents don't change its own size, so it can
        // skip a full relayout on updates.
        mGridCategory.setHasFixedSize(true)
        // O RecyclerView só recebe foco se nenhum filho quiser
        mGridCategory.descendantFocusability = android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS
        mGridCategory.isFocusable = true
        mGridCategory.isFocusableInTouchMode = true
        // No item animator, so submitList and setSelected rebind rows without change animations.
        mGridCategory.itemAnimator = null
        // Conecta o adapter
        mGridCategory.adapter = kidsCategoryAdapter

        // ── Adapter programas ────────────────────────────────────────────────
        kidsAdapter = VodStreamAdapter(KidsSelectionHandler(this, 0))

        // With 5 spans, adapter position p sits at row p / 5 and column p % 5. A Right press from
        // index 4 to 5 therefore wraps from the last column of row 0 to the first column of row 1.
        val spanCount = 5
        mGridProgram.layoutManager = GridLayoutManager(requireContext(), spanCount)
        mGridProgram.setHasFixedSize(true)
        // O RecyclerView só recebe foco se nenhum filho quiser
        mGridProgram.descendantFocusability = android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS
        mGridProgram.isFocusable = true
        mGridProgram.isFocusableInTouchMode = true

        mGridProgram.itemAnimator = null
        // Adds spacing only when the grid has no decoration yet, so it is never applied twice.
        if (mGridProgram.itemDecorationCount == 0) {
            mGridProgram.addItemDecoration(GridSpacingDecoration())
        }

        // Conecta o adapter
        mGridProgram.adapter = kidsAdapter

        // ── Listener de navegação em categorias e programas ──────────────────
        mLlSearchFocus.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            // Up and Down stay within filteredCategories and return true even at either end, so
            // focus cannot leave through them. They only scroll and mark the category and do not
            // reload the program grid. Right also consumes the key at the last title. Left returns
            // false at index 0, so the system can move focus on.
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (currentCategoryIndex > 0) {
                        currentCategoryIndex--
                        scrollToCurrentCategory()
                    }
                    true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // With an empty filtered list, size - 1 is -1 and the index never moves.
                    if (currentCategoryIndex < filteredCategories.size - 1) {
                        currentCategoryIndex++
                        scrollToCurrentCategory()
                    }
                    true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (currentProgramIndex < kidsAdapter.streams.size - 1) {
                        currentProgramIndex++
                        scrollToCurrentProgram()
                    }
                    true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (currentProgramIndex > 0) {
                        currentProgramIndex--
                        scrollToCurrentProgram()
                        true
                    } else false
                }
                // The Menu key opens the same search dialog as a click or a Back press.
                KeyEvent.KEYCODE_MENU -> { showSearchDialog(); true }
                else -> false
            }
        }

        // ── RecyclerView scroll listeners ─────────────────────────────────────
        mGridCategory.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            // Once scrolling stops, the category index is reset to the first visible row, so the
            // next Up or Down counts from whatever is at the top of the list.
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = recyclerView.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager
                    val newIdx = lm?.findFirstVisibleItemPosition() ?: 0
                    if (newIdx != currentCategoryIndex) {
                        currentCategoryIndex = newIdx
                        // Mantém o foco no RecyclerView
                        if (!mGridCategory.hasFocus()) mGridCategory.requestFocus()
                    }
                }
            }
            // The index and highlight change only while the list holds focus, so scrolls made
            // while focus is elsewhere leave the selection alone; a position of -1 (nothing laid
            // out) is ignored.
            override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
                val lm = recyclerView.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager
                val firstVisible = lm?.findFirstVisibleItemPosition() ?: -1
                // Só muda a categoria selecionada se o RecyclerView estiver com foco
                if (recyclerView.hasFocus() && firstVisible >= 0 && firstVisible != currentCategoryIndex) {
                    currentCategoryIndex = firstVisible
                    kidsCategoryAdapter.setSelected(currentCategoryIndex)
                }
            }
        })

        mGridProgram.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            // Same resync for the program grid once it is idle; no highlight is set for programs.
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = recyclerView.layoutManager as? androidx.recyclerview.widget.GridLayoutManager
                    val newIdx = lm?.findFirstVisibleItemPosition() ?: 0
                    if (newIdx != currentProgramIndex) {
                        currentProgramIndex = newIdx
                    }
                    // Mantém o foco no grid após o scroll
                    if (mGridProgram.hasFocus()) mGridProgram.requestFocus()
                }
            }
        })

        // Selecting the search layout by click or centre key opens the dialog.
        mLlSearchFocus.setOnClickListener { showSearchDialog() }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : androidx.activity.OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // While the fragment is shown, Back opens the search dialog instead of leaving
                    // the screen.
                    if (isVisible) {
                        showSearchDialog()
                    } else {
                        // Disabling itself before re-dispatching keeps this callback from catching
                        // the same Back press again; it takes the next one, when the fragment
                        // may be shown again.
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            })

        // Carrega os desenhos
        (activity as? com.example.unitv.activities.KidsActivity)?.showLoading("Carregando desenhos...")
        // The lists are INVISIBLE rather than GONE, so they keep their layout space while the
        // spinner shows.
        mLoadingView.visibility = View.VISIBLE
        mGridCategory.visibility = View.INVISIBLE
        mGridProgram.visibility = View.INVISIBLE
        mTextTitle.text = "Carregando..."

        // Runs in the view's lifecycle scope, so loading is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // The kids catalogue: the cartoon categories of VodCategoryCache (each title under its
            // category's id), adult categories and titles left out.
            val kidsCatalogue = VodCategoryCache.loadCategories(requireContext(), false)
            val categories = kidsCatalogue.categories.filterNot { isAdultContent(it.categoryName) }
            // A title listed under several categories yields one copy per category, each with that
            // category's id.
            val cachedStreams = categories.flatMap { c -> kidsCatalogue.streamsByCategory[c.categoryName].orEmpty().map { it.copy(categoryId = c.categoryId) } }
                .filterNot { isAdultContent(it.name) }

            // Normalized names are computed once here and later stored for filterCategories.
            val nameCache = categories.associate { it.categoryName to normalizeText(it.categoryName) }

            // Constrói o mapa direto da memória
            val catMap = categories.associateWith { cat ->
                val cId = cat.categoryId
                val cName = cat.categoryName

                // A title belongs to a category if its id matches, or if its normalized category
                // name contains the category's non-empty normalized name. For example, category
                // "Desenhos" with id 12 also takes a title whose category is "Desenhos Clássicos"
                // under another id, since "desenhos classicos" contains "desenhos".
                cachedStreams.filter { s ->
                    if (cId != "netflix") {
                        s.categoryId == cId ||
                                normalizeText(cName).isNotEmpty() && normalizeText(s.categoryName).contains(normalizeText(cName), ignoreCase = false)
                    } else {
                        // For the category with id "netflix", only the name test applies.
                        normalizeText(cName).isNotEmpty() && normalizeText(s.categoryName).contains(normalizeText(cName), ignoreCase = false)
                    }
                }
            }

            // Categories with no titles are dropped and the one with id "ordem_netflix" moves to
            // the front. Since false sorts before true and sortedBy is stable, ids [7,
            // ordem_netflix, 3] come out as [ordem_netflix, 7, 3].
            val sorted = sortCatalogCategories(catMap, customCategoryOrderId = "ordem_netflix")

            // Null when no category has titles, and then the first-category and focus steps below
            // are skipped.
            val firstCat = sorted.firstOrNull()?.first

            // Limpa os mapas antes de preencher
            categoryProgramsMap.clear()
            normalizedCategoryNames.clear()

            // associate keeps the last value for a repeated name, so two categories with the same
            // name keep only the later list.
            categoryProgramsMap.putAll(sorted.associate { it.first.categoryName to it.second })
            normalizedCategoryNames.putAll(nameCache)

            // A child of the lifecycle coroutine, run on the main thread for view updates and
            // cancelled with it.
            launch(Dispatchers.Main) {
                (activity as? com.example.unitv.activities.KidsActivity)?.hideLoading()
                mLoadingView.visibility = View.GONE
                mGridCategory.visibility = View.VISIBLE
                mGridProgram.visibility = View.VISIBLE

                allCategories = sorted.map { it.first }
                filteredCategories = allCategories
                updateSearchTitle()
                kidsCategoryAdapter.submitList(allCategories)
                // Both indexes restart at 0 because the lists were just replaced.
                currentCategoryIndex = 0
                currentProgramIndex = 0
                if (firstCat != null) {
                    // Here this is firstCat's name, since filteredCategories was just set to the
                    // sorted list.
                    val firstCategoryName = (filteredCategories.firstOrNull() as? VodCategory)?.categoryName
                    if (firstCategoryName != null) showCategory(firstCategoryName)

                    // The grid takes focus first so its items lay out. After 60 ms focus goes back
                    // to the search layout, which holds the D-pad key listener, but only if the
                    // fragment is still attached.
                    mGridProgram.requestFocus()

                    // Devolve o foco ao layout de pesquisa após a renderização
                    mGridProgram.postDelayed({
                        if (isAdded) mLlSearchFocus.requestFocus()
                    }, 60)
                }
            }
        }
    }

    /**
     * Shows a category's titles by name, or an empty grid for an unknown name. The program index
     * is kept when it is still in range and reset otherwise: index 7 with 5 titles becomes 0,
     * while index 3 with 10 titles stays 3. After the grid has children, focus is taken off the
     * search layout.
     */
    fun showCategory(title: String) {
        mTextTitle.text = title
        val programs = categoryProgramsMap[title] ?: emptyList()
        // Preserva o índice se ele ainda for válido na nova lista
        // Reseta apenas se estiver fora do range
        if (currentProgramIndex >= programs.size) currentProgramIndex = 0
        kidsAdapter.submitList(programs)
        // Tira o foco do layout de pesquisa após a atualização da grade
        mGridProgram.post {
            if (mLlSearchFocus.hasFocus() && mGridProgram.childCount > 0) {
                mLlSearchFocus.clearFocus()
            }
        }
    }

    /**
     * Does nothing on an empty grid and clamps the index to the list. Work is posted so it runs
     * after pending layout. The item itself gets focus only if its view holder is already laid
     * out; otherwise findViewHolderForAdapterPosition returns null and only the grid is focused.
     */
    fun scrollToCurrentProgram() {
        if (kidsAdapter.streams.isEmpty()) return
        val safeIndex = currentProgramIndex.coerceIn(0, kidsAdapter.streams.size - 1)
        mGridProgram.post {
            mGridProgram.smoothScrollToPosition(safeIndex)
            if (!mGridProgram.hasFocus()) mGridProgram.requestFocus()
            val holder = mGridProgram.findViewHolderForAdapterPosition(safeIndex)
            holder?.itemView?.requestFocus()
        }
    }

    /**
     * The category version: clamps to the adapter's items, marks the row as selected, scrolls to
     * it and focuses the list, all after pending layout.
     */
    fun scrollToCurrentCategory() {
        if (kidsCategoryAdapter.items.isEmpty()) return
        val safeIndex = currentCategoryIndex.coerceIn(0, kidsCategoryAdapter.items.size - 1)
        mGridCategory.post {
            kidsCategoryAdapter.setSelected(safeIndex)  // marca o item selecionado
            mGridCategory.smoothScrollToPosition(safeIndex)
            // Devolve o foco ao RecyclerView
            if (!mGridCategory.hasFocus()) mGridCategory.requestFocus()
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks. The regex strips the
     * marks, then the text is lowercased with the root locale and trimmed. For example, "  Ação "
     * becomes "acao", and null or blank input gives "".
     */
    fun normalizeText(text: String?): String {
        if (text.isNullOrBlank()) return ""
        val normalized = Normalizer.normalize(text, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        return pattern.matcher(normalized).replaceAll("")
            .lowercase(Locale.ROOT).trim()
    }

    /**
     * Does nothing while the fragment is hidden, so the Back and Menu paths cannot open a dialog
     * over another screen.
     */
    fun showSearchDialog() {
        if (!isVisible) return 
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_search, null, false)
        val input = dialogView.findViewById<EditText>(R.id.search_input)
        val btnClear = dialogView.findViewById<TextView>(R.id.btn_clear)
        val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
        val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm)

        // Pre-fills the last applied query and places the cursor after it.
        input.setText(currentSearchQuery)
        input.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
        input.imeOptions = EditorInfo.IME_ACTION_SEARCH
        input.isSingleLine = true
        input.isFocusable = true
        input.isFocusableInTouchMode = true
        input.showSoftInputOnFocus = true
        input.setSelection(input.text?.length ?: 0)

        // Garante a ordem de navegação D-Pad
        input.nextFocusDownId = R.id.btn_confirm
        btnConfirm.nextFocusLeftId = R.id.btn_cancel
        btnConfirm.nextFocusRightId = R.id.btn_confirm
        btnCancel.nextFocusLeftId = R.id.btn_clear
        btnCancel.nextFocusRightId = R.id.btn_confirm
        btnClear.nextFocusLeftId = R.id.btn_clear
        btnClear.nextFocusRightId = R.id.btn_cancel

        val dialog = AlertDialog.Builder(requireContext(), R.style.CustomDialogTheme)
            .setView(dialogView)
            .create()

        // Clears the filter; the dismiss listener then applies the now-empty query a second time.
        fun closeAndClear() {
            filterCategories("")
            dialog.dismiss()
        }

        btnConfirm.setOnClickListener {
            filterCategories(input.text.toString())
            dialog.dismiss()
        }
        btnCancel.setOnClickListener { dialog.dismiss() }
        btnClear.setOnClickListener { closeAndClear() }

        // Enter or centre clicks the focused button. Back or Escape closes the dialog from
        // Confirm, and from Clear or Cancel moves focus back to the text field; both keys are
        // consumed.
        val dialogKeyListener = View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                        v.performClick()
                    }
                    KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ESCAPE -> {
                        if (v == btnConfirm) {
                            dialog.dismiss()
                        } else {
                            (dialogView.findViewById<EditText>(R.id.search_input))?.requestFocus()
                        }
                        true
                    }
                    else -> false
                }
            } else false
        }

        btnConfirm.setOnKeyListener(dialogKeyListener)
        btnCancel.setOnKeyListener(dialogKeyListener)
        btnClear.setOnKeyListener(dialogKeyListener)

        // Any editor action, the IME search key included, applies the text and closes the dialog.
        input.setOnEditorActionListener { _, _, _ ->
            filterCategories(input.text.toString())
            dialog.dismiss()
            true
        }
        // A hardware Enter or centre key in the field acts like Confirm.
        input.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                btnConfirm.performClick(); true
            } else false
        }

        // The field is focused before the keyboard request, since showSoftInput needs the field to
        // have focus.
        dialog.setOnShowListener {
            input.requestFocus()
            val imm = requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
        // Every close re-applies currentSearchQuery. After Confirm that is the typed text again;
        // after Cancel it is the earlier query, so the category and program indexes still reset to
        // 0 and the first category reloads.
        dialog.setOnDismissListener {
            filterCategories(currentSearchQuery)
            mLlSearchFocus.clearFocus()
        }
        dialog.show()
    }

    /**
     * The query is trimmed, stored and normalized, then matched as a substring of each normalized
     * category name; a blank query keeps every category. For example, " Açã " is stored as "Açã",
     * cleaned to "aca", and matches "Ação e Aventura" through "acao e aventura". Both indexes
     * reset to 0.
     */
    fun filterCategories(query: String) {
        currentSearchQuery = query.trim()
        val cleanQuery = normalizeText(currentSearchQuery)

        // Filtra a lista de categorias pelo nome digitado
        filteredCategories = if (cleanQuery.isBlank()) {
            allCategories
        } else {
            allCategories.filter { category ->
                val name = normalizedCategoryNames[category.categoryName] ?: normalizeText(category.categoryName)
                name.contains(cleanQuery, ignoreCase = false)
            }
        }

        updateSearchTitle()

        // Atualiza a lista de categorias
        kidsCategoryAdapter.submitList(filteredCategories)
        currentCategoryIndex = 0
        currentProgramIndex = 0

        // Carrega e exibe imediatamente os programas da primeira categoria filtrada
        if (filteredCategories.isNotEmpty()) {
            val firstCategory = filteredCategories.firstOrNull() as? VodCategory
            if (firstCategory != null) {
                val catName = firstCategory.categoryName
                showCategory(catName)
                // Posted so scrolling starts after the new list is laid out;
                // scrollToCurrentCategory posts again itself.
                mGridCategory.post { scrollToCurrentCategory() }
            }
        } else {
            // Se nenhuma categoria for encontrada, exibe a tela vazia correspondente
            mTextTitle.text = if (currentSearchQuery.isBlank()) "Nenhum desenho encontrado" else "Nenhum resultado encontrado"
            kidsAdapter.submitList(emptyList())
            mGridProgram.scrollToPosition(0)
            // With nothing to show, focus goes back to the search layout so the keys and the
            // dialog still work.
            mLlSearchFocus.requestFocus()
        }
    }

    /**
     * Blank or null text is never blocked. Otherwise the normalized text is tested for each
     * keyword as a substring, so "Filmes Eróticos" gives "filmes eroticos", which contains
     * "erotic", and returns true.
     */
    fun isAdultContent(text: String?): Boolean {
        val normalized = normalizeText(text)
        if (normalized.isBlank()) return false
        return blockedKeywords.any { keyword -> normalized.contains(keyword, ignoreCase = false) }
    }

    /**
     * Shows the string resource when there is no query, or the trimmed query as typed, accents
     * kept.
     */
    fun updateSearchTitle() {
        searchSubtitle?.text = if (currentSearchQuery.isBlank()) {
            requireContext().resources.getString(R.string.desenhos_title)
        } else {
            currentSearchQuery
        }
    }
}

/**
 * The categories that have programs, in the server's order, with the one whose id is
 * [customCategoryOrderId] first.
 */
fun sortCatalogCategories(
    catalog: Map<VodCategory, List<VodStream>>,
    customCategoryOrderId: String
): List<Pair<VodCategory, List<VodStream>>> =
    catalog.toList().filter { it.second.isNotEmpty() }.sortedBy { it.first.categoryId != customCategoryOrderId }
