/*
 * Builds the Paramount-themed screen from cached VOD streams and series in onCreateView. The
 * cached lists are loaded synchronously, the adapters and the grid are set up, and then the
 * filtered lists are pushed into the adapters. Clicks go to two ParamountClickHandler instances:
 * kind 0 for movies and kind 1 for series. The series header is shown only when the series filter
 * finds something.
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
import androidx.recyclerview.widget.ConcatAdapter
import app.listeners.HomeContentAdapter
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionStore

/**
 * Unlike NetflixBrandFragment, this screen matches keywords against item names instead of category
 * IDs. Its movie rows, header and series rows share a 6-span grid.
 */
class ParamountFragment : Fragment() {

    private lateinit var rvParamount: RecyclerView
    lateinit var paramountAdapter: VodStreamAdapter
    private lateinit var seriesAdapter: HomeContentAdapter
    lateinit var seriesHeaderAdapter: SeriesHeaderAdapter
    private lateinit var concatAdapter: ConcatAdapter

    private var paramountStreams: List<VodStream> = emptyList()
    private var seriesList: List<Series> = emptyList()

    private val keywords = listOf(
        "Paramount+",
        "Paramount",
        "comédia",
        "Comédia",
        "aventura",
        "Aventura",
        "ficção",
        "suspense"
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(com.example.unitv.R.layout.fragment_paramount, container, false)
        rvParamount = view.findViewById(com.example.unitv.R.id.rvParamount)

        val streamsJson = SessionStore.loadVodStreams(requireContext())
        // A null cache result becomes an empty list, so the filters below find nothing and the
        // screen stays empty instead of failing.
        paramountStreams = streamsJson ?: emptyList()
        Log.d("ParamountFragment", "Total de streams VOD carregados do cache: ${paramountStreams.size}")

        val seriesJson = SessionStore.loadSeries(requireContext())
        seriesList = seriesJson ?: emptyList()
        Log.d("ParamountFragment", "Total de séries carregadas do cache: ${seriesList.size}")

        paramountAdapter = VodStreamAdapter(
            onMovieClick = ParamountClickHandler(this, 0)
        )

        seriesAdapter = HomeContentAdapter(
            onSeriesClick = ParamountClickHandler(this, 1)
        )

        seriesHeaderAdapter = SeriesHeaderAdapter(3)
        concatAdapter = ConcatAdapter(paramountAdapter, seriesHeaderAdapter, seriesAdapter)

        val layoutManager = GridLayoutManager(requireContext(), 6)
        // The same value, 3, goes to SeriesHeaderAdapter and to HeaderSpanLookup.
        layoutManager.spanSizeLookup = HeaderSpanLookup(3, this)

        rvParamount.layoutManager = layoutManager
        rvParamount.adapter = concatAdapter

        // A stream with a null name never matches. Otherwise any keyword found in the name,
        // ignoring case, keeps it, so "Paramount Plus Original" passes on "Paramount".
        val filteredParamount = paramountStreams.filter { stream ->
            keywords.any { keyword ->
                stream.name?.contains(keyword, true) ?: false
            }
        }

        Log.d("ParamountFragment", "Total de conteúdos Paramount (VOD) encontrados: ${filteredParamount.size}")

        paramountAdapter.streams = filteredParamount
        paramountAdapter.notifyDataSetChanged()

        // A series passes if either its name or its category name contains a keyword. One with a
        // plain title but the category "Comédia" is kept, and one with both fields null is
        // dropped.
        val paramountSeries = seriesList.filter { serie ->
            keywords.any { keyword ->
                serie.name?.contains(keyword, ignoreCase = true) == true ||
                        serie.categoryName?.contains(keyword, ignoreCase = true) == true
            }
        }

        Log.d("ParamountFragment", "Total de séries Paramount encontradas: ${paramountSeries.size}")

        seriesHeaderAdapter.setVisible(paramountSeries.isNotEmpty())

        seriesAdapter.setItems(paramountSeries)

        return view
    }
}
