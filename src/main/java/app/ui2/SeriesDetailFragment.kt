/*
 * Shows one series' details and its episodes. onCreate reads the Series from the arguments and
 * onCreateView binds the views. onViewCreated fills the header from the Series and, if stored
 * credentials exist, starts a SeriesInfoLoader on the IO dispatcher with this fragment as owner.
 * showEpisodes sorts a loaded episode list and installs it in rvEpisodes. Because it uses
 * requireContext and the views, it must run on the main thread while the view exists.
 */
package app.ui2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.HomeContentAdapter
import app.sort.SortComparator
import app.ui2.FontManager
import com.example.unitv.R
import app.callbacks.ActionCallback
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesInfo
import com.example.unitv.network.RetrofitClient
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SeriesDetailFragment : Fragment() {

    lateinit var serie: Series
    lateinit var imgBackground: ImageView
    lateinit var txtName: TextView
    lateinit var txtPlot: TextView
    lateinit var txtGenre: TextView
    lateinit var txtCast: TextView
    lateinit var txtRating: TextView
    lateinit var txtYear: TextView

    lateinit var rvSeasons: RecyclerView
    lateinit var rvEpisodes: RecyclerView

    var seriesInfo: SeriesInfo? = null
    var episodes: List<Episode> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The fragment must be created with a Series under "serie". With no arguments the
            // lateinit stays unset and onViewCreated throws; if the key is missing, casting the
            // null result fails.
            serie = it.getSerializable("serie") as Series
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_series_detail, container, false)

        imgBackground = view.findViewById(R.id.imgBackground)
        txtName = view.findViewById(R.id.txtName)
        txtPlot = view.findViewById(R.id.txtPlot)
        txtGenre = view.findViewById(R.id.txtGenre)
        txtCast = view.findViewById(R.id.txtCast)
        txtRating = view.findViewById(R.id.txtRating)
        txtYear = view.findViewById(R.id.txtYear)

        rvSeasons = view.findViewById(R.id.rvSeasons)
        rvEpisodes = view.findViewById(R.id.rvEpisodes)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // ---- Carrega dados da série
        Picasso.get().load(serie.cover).into(imgBackground)
        txtName.text = serie.name
        txtPlot.text = serie.plot ?: ""
        txtGenre.text = serie.genre ?: ""
        txtCast.text = serie.cast ?: ""
        txtRating.text = serie.rating ?: ""
        val seriesId = serie.seriesId
        txtYear.text = serie.releaseDate ?: ""

        val prefs = requireActivity().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""
        val baseUrl = prefs.getString("baseUrl", "") ?: ""

        // Username, password and base URL must all be non-empty. Otherwise only a toast is shown
        // and no series info is requested.
        if (username.isEmpty() || password.isEmpty() || baseUrl.isEmpty()) {
            android.widget.Toast.makeText(context, "Dados de login não encontrados.", android.widget.Toast.LENGTH_LONG).show()
        } else {
            val api = RetrofitClient.getApiForUrl(baseUrl)
            // lifecycleScope cancels the loader when the fragment is destroyed. The loader runs on
            // the IO dispatcher, so view updates must be switched back to the main thread.
            lifecycleScope.launch(Dispatchers.IO) {
                SeriesInfoLoader(
                    service = api,
                    username = username,
                    password = password,
                    seriesId = seriesId,
                    owner = this@SeriesDetailFragment
                ).run()
            }
        }
        // Focus moves to the episode list as soon as the view is created, before any episodes have
        // been loaded into it.
        rvEpisodes.isFocusable = true
        rvEpisodes.isFocusableInTouchMode = true
        rvEpisodes.requestFocus()


    } //onViewCreated

    fun showEpisodes(loaded: List<Episode>?) { // ✅ não force !!
        // A null or empty result returns early and leaves the previous episodes and adapter in
        // place.
        val safeList = loaded?.takeIf { it.isNotEmpty() } ?: return

        val sortedList = safeList.sortedWith(SortComparator.EpisodeSort.BY_STR_ID_NUM)
        // The sorted copy is stored so that episodes keeps the same order as the adapter rows.
        episodes = sortedList

        // Each call installs a new layout manager and a new adapter rather than updating the
        // existing ones.
        rvEpisodes.layoutManager = LinearLayoutManager(requireContext())
        rvEpisodes.adapter = HomeContentAdapter (
            sortedList,
            ActionCallback(this, 9),
            2
        )
        rvEpisodes.setHasFixedSize(false)

        // post waits until after the next layout pass, because a holder for position 0 can only
        // exist once layout has run. If that row is not laid out, the holder is null and no font
        // is applied. Only the first row's title is styled here.
        rvEpisodes.post { // ✅ disparado depois da montagem
            val first = rvEpisodes.findViewHolderForAdapterPosition(0)
            first?.itemView?.findViewById<TextView>(R.id.tv_episode_title)?.let {
                FontManager.applyTypefaceRecursively(requireContext(), it, R.font.google_sans_medium)
            }
        }
    }

}
