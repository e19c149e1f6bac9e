/*
 * Shows one grid of cached VOD streams and series whose category names contain any of the
 * keywords. onCreateView loads streams, series and both category lists from SessionStore, chains
 * the VOD adapter, a series header and the series adapter in a ConcatAdapter, and lays them out
 * six columns wide. HeaderSpanLookup reads disneyAdapter and seriesHeaderAdapter back from this
 * fragment, so both must be assigned before the grid is laid out.
 */
package app.ui2

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.listeners.DismissKeyListener
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.VodStreamAdapter
import androidx.recyclerview.widget.ConcatAdapter
import app.listeners.HomeContentAdapter
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionStore

class DisneyFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var disneyAdapter: VodStreamAdapter
    lateinit var seriesAdapter: HomeContentAdapter
    lateinit var seriesHeaderAdapter: SeriesHeaderAdapter
    lateinit var concatAdapter: ConcatAdapter

    var vodStreams: List<VodStream> = emptyList()
    var seriesList: List<Series> = emptyList()

    /**
     * Matching ignores case, so a category qualifies if its name contains any of these as a
     * substring.
     */
    val keywords = listOf(
        "Disney",
        "Aventura",
        "Animacao",
        "ANIMACAO",
        "DISNEY",
        "aventura",
        "Fantasia",
        "fantasia"
    )

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        // Registered against viewLifecycleOwner, so the callback is removed when the view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            DismissKeyListener(this, 11))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_disney, container, false)
        recyclerView = rootView.findViewById(R.id.recyclerView)

        vodStreams = SessionStore.loadVodStreams(requireContext()) ?: emptyList()
        Log.d("DisneyFragment", "Total de streams VOD carregados do cache: ${vodStreams.size}")

        seriesList = SessionStore.loadSeries(requireContext()) ?: emptyList()
        Log.d("DisneyFragment", "Total de séries carregadas do cache: ${seriesList.size}")

        // One listener class serves both sections, and the second argument is 0 for VOD items and
        // 1 for series items.
        disneyAdapter = VodStreamAdapter(DisneyItemClickListener(this, 0))
        seriesAdapter = HomeContentAdapter(DisneyItemClickListener(this, 1))
        seriesHeaderAdapter = SeriesHeaderAdapter(0)

        concatAdapter = ConcatAdapter(
            disneyAdapter,
            seriesHeaderAdapter,
            seriesAdapter
        )

        recyclerView.layoutManager = GridLayoutManager(
            requireContext(),
            6
        ).apply {
            spanSizeLookup = HeaderSpanLookup(0, this@DisneyFragment)
        }

        recyclerView.adapter = concatAdapter

        val categories = SessionStore.loadVodCategories(requireContext()) ?: emptyList()
        // A null category name never matches.
        val disneyCategories = categories.filter { category ->
            keywords.any { keyword ->
                (category.categoryName ?: "").contains(keyword, true)
            }
        }

        // Streams without a category id are dropped, and the rest stay only if their id equals
        // that of a matching category, e.g. id 12 stays when category 12 is named "Filmes Disney".
        val disneyVodContent = vodStreams.filter { stream ->
            stream.categoryId != null && disneyCategories.any { it.categoryId == stream.categoryId }
        }

        Log.d("DisneyFragment", "Total de conteúdos Disney (VOD) encontrados: ${disneyVodContent.size}")

        disneyAdapter.streams = disneyVodContent
        // streams is replaced directly, so the change must be signalled explicitly.
        disneyAdapter.notifyDataSetChanged()

        val seriesCategories = SessionStore.loadSeriesCategories(requireContext()) ?: emptyList()
        val disneySeriesCategories = seriesCategories.filter { category ->
            keywords.any { keyword ->
                (category.categoryName ?: "").contains(keyword, true)
            }
        }

        val disneySeries = seriesList.filter { series ->
            disneySeriesCategories.any { it.categoryId == series.categoryId }
        }

        Log.d("DisneyFragment", "Total de séries Disney encontradas: ${disneySeries.size}")

        seriesHeaderAdapter.run {
            // The header is shown or hidden only when whether any series matched differs from the
            // current selected flag, and selected also decides whether HeaderSpanLookup gives the
            // header row its six spans.
            if (selected != disneySeries.isNotEmpty()) {
                selected = disneySeries.isNotEmpty()

                if (selected) show()
                else hide()
            }
        }

        seriesAdapter.setItems(disneySeries)

        return rootView
    }
}
