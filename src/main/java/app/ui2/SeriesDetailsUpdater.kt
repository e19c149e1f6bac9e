/*
 * Fills the series detail fragment's text views and season list from its stored seriesInfo, then
 * shows the first season's episodes. It does nothing if seriesInfo is null, and it leaves the
 * season list untouched when there are no episodes.
 */
package app.ui2

import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.ContentAdapter
import app.sort.SortComparator
import com.example.unitv.utils.DispatchCallback

class SeriesDetailsUpdater(private val owner: SeriesDetailFragment) {
    suspend fun run() {
        val info = owner.seriesInfo ?: return
        owner.txtName.setText(info.info.name)
        // A null field keeps the view's current text instead of clearing it.
        owner.txtPlot.setText(info.info.plot ?: owner.txtPlot.getText())
        owner.txtGenre.setText(info.info.genre ?: owner.txtGenre.getText())
        owner.txtCast.setText(info.info.cast ?: owner.txtCast.getText())
        owner.txtRating.setText(info.info.rating ?: owner.txtRating.getText())
        owner.txtYear.setText(info.info.releaseDate ?: owner.txtYear.getText())
        val episodes = info.episodes
        if (episodes == null || episodes.isEmpty()) return
        val seasonKeys = episodes.keys.sortedWith(SortComparator(13))
        val adapter = ContentAdapter(seasonKeys, DispatchCallback(8, owner, episodes))
        owner.rvSeasons.setLayoutManager(LinearLayoutManager(owner.requireContext()))
        owner.rvSeasons.setAdapter(adapter)
        owner.rvSeasons.setHasFixedSize(false)
        // seasonKeys cannot be empty here because of the earlier check, so first() is safe and
        // selects the first key in the sorted order.
        owner.showEpisodes(episodes.get(seasonKeys.first()))
    }
}
