package app.ui2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.VodStreamAdapter
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.SessionState

/** The favourite movies, as a grid; a movie opens its details. */
class FavoritosFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val adapter = VodStreamAdapter { movie ->
            startActivity(Intent(requireContext(), FilmeDetalhesActivity::class.java).apply {
                putExtra("extra_vod_name", movie.name)
                putExtra("extra_vod_id", movie.streamId)
                putExtra("extra_vod_ext", movie.containerExtension)
            })
        }
        // Loaded once each time the view is created; favourites changed elsewhere show only when
        // the view is rebuilt.
        val favourites = FavoritesStore.load(requireContext())
        // The store keeps ids as strings, so streamId is converted before matching.
        adapter.update(SessionState.filmes.filter { it.streamId.toString() in favourites })
        return RecyclerView(requireContext()).apply {
            // Five titles per row.
            layoutManager = GridLayoutManager(requireContext(), 5)
            this.adapter = adapter
        }
    }
}
