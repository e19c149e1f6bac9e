/*
 * Shows one grid of cached movies and series whose name, or for series the category name, contains
 * one of a fixed set of keywords. Movies, a series header and series cards are chained in one
 * ConcatAdapter in that order. A span lookup gives the header a full row and gives every other
 * item one of six cells. Movie clicks go to ContentClickHandler with type 0 and series clicks with
 * type 1.
 */
package app.ui2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.VodStreamAdapter
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionStore
import androidx.recyclerview.widget.ConcatAdapter
import app.listeners.HomeContentAdapter

class GloboplayFragment : Fragment() {

    private lateinit var rvGloboplay: RecyclerView
    lateinit var globoplayAdapter: VodStreamAdapter
    private lateinit var seriesAdapter: HomeContentAdapter
    lateinit var seriesHeaderAdapter: SeriesHeaderAdapter
    private lateinit var concatAdapter: ConcatAdapter
    private var vodStreams: List<VodStream> = emptyList()
    private var seriesList: List<Series> = emptyList()
    /**
     * Matched with ignoreCase, so capitalization in this list does not change the result.
     */
    private val keywords = listOf("GloboPlay", "Faroeste", "faroeste", "terror", "Terror", "Drama", "drama")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_globoplay, container, false)

        rvGloboplay = view.findViewById(R.id.globoplayRecyclerView)
        // A null result from the cache counts as an empty list; the same holds for series below.
        vodStreams = SessionStore.loadVod(requireContext()) ?: emptyList()
        Log.d("GloboplayFragment", "Total de streams VOD carregados do cache: ${vodStreams.size}")

        seriesList = SessionStore.loadSeries(requireContext()) ?: emptyList()
        Log.d("GloboplayFragment", "Total de séries carregadas do cache: ${seriesList.size}")

        globoplayAdapter = VodStreamAdapter(ContentClickHandler(this, 0))
        seriesAdapter = HomeContentAdapter(ContentClickHandler(this, 1))

        seriesHeaderAdapter = SeriesHeaderAdapter(1)

        concatAdapter = ConcatAdapter(globoplayAdapter, seriesHeaderAdapter, seriesAdapter)

        val layoutManager = GridLayoutManager(requireContext(), 6)
        // Positions count across the whole ConcatAdapter. With 10 movies and the header visible,
        // positions 0 to 9 take one cell, position 10 spans all six, and 11 onward are series at
        // one cell each.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val vodItems = globoplayAdapter.itemCount
                val headerVisible = seriesHeaderAdapter.itemCount > 0
                return when {
                    position < vodItems -> 1
                    headerVisible && position == vodItems -> 6
                    else -> 1
                }
            }
        }

        rvGloboplay.layoutManager = layoutManager
        rvGloboplay.adapter = concatAdapter

        // Movies with a null name never match.
        val filteredVod = vodStreams.filter { vodStream ->
            keywords.any { keyword ->
                vodStream.name?.contains(keyword, ignoreCase = true) == true
            }
        }

        Log.d("GloboplayFragment", "Total de conteúdos Globoplay (VOD) encontrados: ${filteredVod.size}")

        globoplayAdapter.update(filteredVod)

        // A series matches on either its name or its category name.
        val filteredSeries = seriesList.filter { serie ->
            keywords.any { keyword ->
                serie.name?.contains(keyword, ignoreCase = true) == true ||
                serie.categoryName?.contains(keyword, ignoreCase = true) == true
            }
        }

        Log.d("GloboplayFragment", "Total de séries Globoplay encontradas: ${filteredSeries.size}")

        // The header is shown only when at least one series matched; the span lookup reads its
        // item count on each layout pass.
        seriesHeaderAdapter.setVisible(filteredSeries.isNotEmpty())
        seriesAdapter.setItems(filteredSeries)

        return view
    }
}
