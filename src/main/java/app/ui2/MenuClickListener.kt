/*
 * Handles clicks from the channel guide menu, with a kind number fixed at construction deciding
 * what each click does. Kind 0 adds or removes the focused channel's stream in the saved live
 * favorites. Kind 1 switches the owner to channel mode, and kinds 3 and 4 rebuild the owner's
 * channel list as the favorites view or the all-channels view. Kinds 2 and 5, and any other value,
 * start another activity. All state is read from and written to the owner fragment. Its binding
 * goes through checkNotNull, so a click must arrive while the fragment's view exists.
 */
package app.ui2

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.common.PlayerHolder
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.utils.FavoritesStore
import com.example.unitv.utils.ParentalControl
import com.example.unitv.utils.SessionState
import com.example.unitv.models.LogicalChannel

class MenuClickListener(
    private val kind: Int,
    private val owner: ChannelGuideFragment,
) : View.OnClickListener {
    override fun onClick(symbol: View) {
        when (kind) {
            0 -> {
                val adapter = owner.canalAdapter
                val pos = adapter.selectedPosition
                // A NO_POSITION selection or an index past the end of the list gives null through
                // getOrNull. The cast assumes every adapter item is a LogicalChannel.
                val focused = if (pos != RecyclerView.NO_POSITION) adapter.items.getOrNull(pos) as LogicalChannel? else null
                if (focused == null) {
                    // Nothing is toggled without a focused channel; the toast appears and focus
                    // moves back to the channel list so the user can pick one.
                    android.widget.Toast.makeText(owner.requireContext(), "Selecione um canal primeiro.", android.widget.Toast.LENGTH_SHORT).show()
                    checkNotNull(owner.binding).channelList.requestFocus()
                } else {
                    // Prefers the stream that is playing now, but only if its normalized name
                    // equals the focused channel's displayName, ignoring case. Otherwise the
                    // channel's first stream is used. If the channel has no streams and nothing
                    // matches, the click does nothing.
                    val stream = owner.currentStream?.takeIf { PlayerHolder.normalizeChannelName(it.name).equals(focused.displayName, ignoreCase = true) }
                        ?: focused.streams.firstOrNull()
                    if (stream != null) {
                        val context = owner.requireContext()
                        val streamId = stream.streamId.toString()
                        // Favorites are a JSON-encoded set of stream id strings under
                        // "favoriteLive" in the "AppFavorites" preferences. Each branch reads the
                        // current set, changes it and writes it back, so a second click undoes the
                        // first. apply() saves in the background.
                        if (FavoritesStore.contains(context, streamId)) {
                            val favorites = FavoritesStore.getLiveFavorites(context).toMutableSet()
                            favorites.remove(streamId)
                            context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).edit()
                                .putString("favoriteLive", FavoritesStore.gson.toJson(favorites)).apply()
                            android.widget.Toast.makeText(context, "Removido dos favoritos: " + focused.displayName, android.widget.Toast.LENGTH_SHORT).show()
                        } else {
                            val favorites = FavoritesStore.getLiveFavorites(context).toMutableSet()
                            favorites.add(streamId)
                            context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).edit()
                                .putString("favoriteLive", FavoritesStore.gson.toJson(favorites)).apply()
                            android.widget.Toast.makeText(context, "Adicionado aos favoritos: " + focused.displayName, android.widget.Toast.LENGTH_SHORT).show()
                        }
                        val refreshAdapter = owner.canalAdapter
                        val refreshPos = refreshAdapter.selectedPosition
                        if (refreshPos != RecyclerView.NO_POSITION) {
                            // Only the selected row is rebound, and the "fav_changed" payload lets
                            // the adapter do a partial bind instead of a full one.
                            refreshAdapter.notifyItemChanged(refreshPos, "fav_changed")
                        }
                        // In the favorites view the list is rebuilt so that the change shows at
                        // once. Its source is the session history if that is not empty, then the
                        // view model's channels, then an empty list.
                        if (owner.favoritesSelected) {
                            val refreshed = SessionState.history.takeIf { it.isNotEmpty() }
                                ?: owner.viewModel.channels.value
                                ?: emptyList()
                            owner.displayedChannels = owner.groupStreamsByName(refreshed); owner.refreshChannelSearch()
                            // indexOfFirst gives -1 when the channel is no longer listed, for
                            // example right after it was removed from favorites, and that -1 is
                            // passed on as it is. The scroll is posted so that it runs after the
                            // list has taken the new items.
                            val match = owner.canalAdapter.items.indexOfFirst { (it as LogicalChannel).displayName.equals(focused.displayName, ignoreCase = true) }
                            checkNotNull(owner.binding).channelList.post(ScrollToChannelRunnable(match, owner))
                        }
                    }
                }
            }

            1 -> {
                // Moving focus to the all-channels tab goes with the mode switch, so the user
                // lands on the channel tabs.
                owner.contentMode = ChannelGuideFragment.ContentMode.CHANNELS
                checkNotNull(owner.binding).allChannelsTab.requestFocus()
            }

            2 -> owner.startActivity(Intent(owner.requireContext(), CanaisActivity::class.java))

            3 -> {
                // The favorites and all-channels flags are set as opposites, and the category is
                // cleared, so that updateHeader shows only one view as selected.
                owner.favoritesSelected = true
                owner.allChannelsSelected = false
                owner.selectedCategory = null
                owner.displayedChannels = owner.groupStreamsByName(owner.getCachedChannels()); owner.refreshChannelSearch()
                // scrollPending is set before the posted runnable runs, so that runnable sees a
                // scroll is still due.
                owner.scrollPending = true
                owner.updateHeader()
                checkNotNull(owner.binding).channelList.post(FocusScrollRunnable(5, owner))
            }

            4 -> {
                owner.favoritesSelected = false
                owner.allChannelsSelected = true
                owner.selectedCategory = null
                // Unlike the favorites view, this view drops every channel whose name
                // ParentalControl marks as adult before it groups streams by name.
                val filtered = owner.getCachedChannels().filterNot { ParentalControl.isAdultName(it.name) }
                owner.displayedChannels = owner.groupStreamsByName(filtered)
                owner.refreshChannelSearch()
                owner.scrollPending = true
                owner.updateHeader()
                checkNotNull(owner.binding).channelList.post(FocusScrollRunnable(3, owner))
            }

            5 -> owner.startActivity(Intent(owner.requireContext(), FilmesActivity::class.java))

            else -> owner.startActivity(Intent(owner.requireContext(), SeriesActivity::class.java))
        }
    }
}
