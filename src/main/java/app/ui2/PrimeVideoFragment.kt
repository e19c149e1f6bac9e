/*
 * Builds one grid screen of cached movies and series whose text matches a fixed keyword list.
 * onCreateView loads both lists from SessionStore, turning null into empty, and joins three
 * adapters in a ConcatAdapter: matching movies, then a series header, then matching series.
 * Filtering happens only here, so later cache changes appear only when the view is created again.
 * Taps go to PrimeVideoClickListener, with kind 0 for movies and kind 1 for series.
 */
package app.ui2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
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

class PrimeVideoFragment : Fragment() {

    lateinit var rvPrimeVideo: RecyclerView

    lateinit var primeVideoAdapter: VodStreamAdapter
    lateinit var seriesAdapter: HomeContentAdapter
    lateinit var seriesHeaderAdapter: SeriesHeaderAdapter
    lateinit var concatAdapter: ConcatAdapter

    /**
     * These keep the full unfiltered cache, while the adapters receive only the matches.
     */
    var allVodStreams: List<VodStream> = emptyList()
    var allSeries: List<Series> = emptyList()

    // Palavras-chave das categorias do Prime Video
    val categoryKeywords = listOf(
        "Prime Video",
        "Comedia", "comedia",
        "Ficção", "ficcão",
        "Suspense", "suspense",
        "guerra"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_prime_video, container, false)

        rvPrimeVideo = view.findViewById(R.id.rvPrimeVideo)

        // 1. Carregamos todos os Streams VOD e Séries
        allVodStreams = SessionStore.loadVodStreams(requireContext()) ?: emptyList()
        Log.d("PrimeVideoFragment", "Total de streams VOD carregados do cache: ${allVodStreams.size}")
        allSeries = SessionStore.loadSeries(requireContext()) ?: emptyList()
        Log.d("PrimeVideoFragment", "Total de séries carregadas do cache: ${allSeries.size}")

        // 2. Configuramos os Adaptadores visuais
        primeVideoAdapter = VodStreamAdapter(PrimeVideoClickListener(this, 0))

        seriesAdapter = HomeContentAdapter(PrimeVideoClickListener(this, 1))

        seriesHeaderAdapter = SeriesHeaderAdapter(spanCount = 4)
        concatAdapter = ConcatAdapter(primeVideoAdapter, seriesHeaderAdapter, seriesAdapter)

        // The grid has 6 spans, and the span of each item is decided by HeaderSpanLookup.
        val spanCount = 6
        val layoutManager = GridLayoutManager(requireContext(), spanCount)

        layoutManager.spanSizeLookup = HeaderSpanLookup(4, this)

        rvPrimeVideo.layoutManager = layoutManager
        rvPrimeVideo.adapter = concatAdapter

        // 3. Filtro para SOMENTE filmes com as categorias determinadas
        val filteredMovies = allVodStreams.filter { stream ->
            categoryKeywords.any { keyword ->
                stream.name?.contains(keyword, ignoreCase = true) == true
            }
        }

        // Matching is a case-insensitive substring test. A name such as "Filme de Guerra" matches
        // "guerra", and a null name never matches, so keywords that differ only in case select the
        // same titles.
        Log.d("PrimeVideoFragment", "Total de conteúdos PrimeVideo (VOD) encontrados: ${filteredMovies.size}")
        primeVideoAdapter.update(filteredMovies)

        // 4. Filtro para SOMENTE séries com as categorias determinadas
        val filteredSeries = allSeries.filter { series ->
            categoryKeywords.any { keyword ->
                series.name?.contains(keyword, ignoreCase = true) == true ||
                        series.categoryName?.contains(keyword, ignoreCase = true) == true
            }
        }

        // A series matches on either its name or its category name.
        Log.d("PrimeVideoFragment", "Total de séries PrimeVideo encontradas: ${filteredSeries.size}")
        // The header adapter's selected flag is true only when at least one series matched.
        seriesHeaderAdapter.selected = filteredSeries.isNotEmpty()
        seriesAdapter.setItems(filteredSeries)

        return view
    }
}
