/*
 * Builds a movie-and-series screen from cached session data, keeping only the VOD streams and
 * series whose category name contains one of the keywords, ignoring case. Everything runs once in
 * onCreateView. Cached lists are loaded synchronously, the adapters are created, and then filtered
 * data is pushed into them. A ConcatAdapter joins three row sources in order: movies, a single
 * series header, then series. They share one 6-column grid whose span sizes come from
 * HeaderSpanLookup. The header is shown only when at least one series passes the filter.
 */
package app.ui2

import android.content.Intent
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
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SessionStore

class NetflixBrandFragment : Fragment() {

    private lateinit var rvNetflix: RecyclerView
    /**
     * Left non-private, unlike the other adapters. Reading it or seriesHeaderAdapter before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    lateinit var netflixAdapter: VodStreamAdapter
    private lateinit var seriesAdapter: HomeContentAdapter
    lateinit var seriesHeaderAdapter: SeriesHeaderAdapter
    private lateinit var concatAdapter: ConcatAdapter

    private var vodStreams: List<VodStream> = emptyList()
    private var seriesList: List<Series> = emptyList()

    private val keywords = listOf(
        "Netflix",
        "Ação",
        "acao",
        "netflix",
        "Guerra",
        "guerra",
        "Terror"
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(com.example.unitv.R.layout.fragment_netflix2, container, false)
        rvNetflix = view.findViewById(com.example.unitv.R.id.recyclerView)

        // 🔹 Carrega streams
        val streamsJson = SessionStore.loadVodStreams(requireContext())
        // A null result from the cache becomes an empty list. All later filters then return
        // nothing, and the screen shows no rows instead of failing.
        vodStreams = streamsJson ?: emptyList()
        Log.d("NetflixFragment", "Total de streams VOD carregados do cache: ${vodStreams.size}")

        // 🔹 Carrega séries
        val seriesJson = SessionStore.loadSeries(requireContext())
        seriesList = seriesJson ?: emptyList()
        Log.d("NetflixFragment", "Total de séries carregadas do cache: ${seriesList.size}")

        // 🔹 Configura adapters
        netflixAdapter = VodStreamAdapter(
            onMovieClick = { stream ->
                val intent = Intent(requireContext(), VodPlayerActivity::class.java)
                intent.putExtra("extra_vod_name", stream.name)
                intent.putExtra("extra_vod_id", stream.streamId)
                intent.putExtra("extra_vod_ext", stream.containerExtension)
                startActivity(intent)
            }
        )

        // The series extra goes into the intent as a single object, so InfoSeriesActivity gets the
        // whole Series and does not have to look it up again.
        seriesAdapter = HomeContentAdapter(
            onSeriesClick = { serie ->
                val intent = Intent(requireContext(), InfoSeriesActivity::class.java)
                intent.putExtra("serie", serie)
                startActivity(intent)
            }
        )

        // Create concat adapter so we can insert the series header as a separate row
        seriesHeaderAdapter = SeriesHeaderAdapter(2)
        // Adapter order decides row order: movies come first, the header sits between them, and
        // series come last.
        concatAdapter = ConcatAdapter(netflixAdapter, seriesHeaderAdapter, seriesAdapter)

        val layoutManager = GridLayoutManager(requireContext(), 6)
        // The grid has 6 columns. HeaderSpanLookup gets this fragment along with the value 2, the
        // same value given to SeriesHeaderAdapter, so it can work out per position how many
        // columns a row takes.
        layoutManager.spanSizeLookup = HeaderSpanLookup(2, this)

        rvNetflix.layoutManager = layoutManager
        rvNetflix.adapter = concatAdapter

        // 🔹 Carrega categorias VOD salvas
        val vodCategories: List<VodCategory> = SessionStore.loadVodCategories(requireContext()) ?: emptyList()

        // 🔹 Filtra categorias que contenham palavras-chave (ignora case)
        val filteredCategories = vodCategories.filter { category ->
            keywords.any { keyword -> category.categoryName.contains(keyword, ignoreCase = true) }
        }

        // 🔹 IDs das categorias filtradas
        val filteredIds = filteredCategories.map { it.categoryId }.toHashSet()

        // 🔹 Filtra streams apenas dessas categorias
        val netflixStreams = vodStreams.filter { stream ->
            filteredIds.contains(stream.categoryId)
        }

        // Streams are matched by category id, not by their own names. A category named "Filmes de
        // Ação" matches "Ação", and every stream with that category's id is kept.
        Log.d("NetflixFragment", "Conteúdo Netflix (VOD) encontrado para todas categorias: ${netflixStreams.size}")

        netflixAdapter.streams = netflixStreams
        // The whole list is replaced, so a full notifyDataSetChanged is used instead of range
        // notifications.
        netflixAdapter.notifyDataSetChanged()

        // --- FILTRA SÉRIES DE NETFLIX ---
        val seriesCategories: List<SeriesCategory> = SessionStore.loadSeriesCategories(requireContext()) ?: emptyList()

        // Filtra categorias que contenham palavras-chave (ignora case)
        val filteredSeriesCategories = seriesCategories.filter { category ->
            keywords.any { keyword -> category.categoryName?.contains(keyword, ignoreCase = true) ?: false }
        }

        // Obtém os IDs das categorias filtradas
        val filteredSeriesIds = filteredSeriesCategories.map { it.categoryId }.toHashSet()

        // Filtra séries apenas dessas categorias
        val netflixSeries = seriesList.filter { serie ->
            filteredSeriesIds.contains(serie.categoryId)
        }

        // A series category with a null name never matches. Series are then kept by categoryId
        // membership, the same way as the movies.
        Log.d("NetflixFragment", "Séries Netflix encontradas: ${netflixSeries.size}")

        // Atualiza header visibility: aparece apenas se houver séries (um único header acima das séries)
        seriesHeaderAdapter.setVisible(netflixSeries.isNotEmpty())

        // The header's visibility is set before the series list, so the header row only appears
        // above a series section that has items.
        seriesAdapter.setItems(netflixSeries)

        return view
    }
}
