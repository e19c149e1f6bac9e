/*
 * Handles ChannelGuideFragment events through one Function1 whose kind picks the handler: a toast,
 * category selection in two modes, channel clicks, playback-failure fallback, the loaded category
 * list, the loaded channel list and the loading flag. Each handler reads and writes the fragment's
 * shared state directly, such as selectedCategory, the selected channel's stream list and index,
 * and its binding. Handlers that touch the binding dereference it with !!, so the view must still
 * exist. Adult-flagged categories and channels wait for the parental unlock prompt before anything
 * changes, and invoke returns Unit in every branch.
 */
package app.ui2

import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.view.isVisible
import app.adapters.CategoryItem
import app.sort.SortComparator
import app.common.PlayerHolder
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LogicalChannel
import app.tasks.DispatchTask
import com.example.unitv.utils.DispatchCallback
import com.example.unitv.utils.ParentalControl

/**
 * One callback type serves several ChannelGuideFragment events; kind picks the branch and fixes
 * the expected type of payload. Passing an argument of another type fails at the cast with
 * ClassCastException.
 */
class LiveTvActions(
    val kind: Int,
    val owner: ChannelGuideFragment,
) : Function1<Any?, Any?> {

    override fun invoke(payload: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 shows the payload as a long toast, and the cast accepts a null message.
                Toast.makeText(owner.requireContext(), payload as String?, Toast.LENGTH_LONG).show()
            }

            // Kinds 1 and 2 differ only in the Boolean given to CategoryChangeTask, and both apply
            // the same parental check before running it.
            1 -> {
                val fragment = owner
                val category = payload as CategoryItem
                val task = CategoryChangeTask(fragment, category, false)

                // When isAdultName is true the category change waits behind the parental
                // unlock prompt. Otherwise it runs at once.
                if (ParentalControl.isAdultName(category.categoryName)) {
                    ParentalControl.requestUnlock(
                        fragment.requireActivity(),
                        DispatchCallback(4, task, fragment)
                    )
                } else {
                    task.invoke()
                }
            }

            2 -> {
                val fragment = owner
                val category = payload as CategoryItem
                val task = CategoryChangeTask(fragment, category, true)

                if (ParentalControl.isAdultName(category.categoryName)) {
                    ParentalControl.requestUnlock(
                        fragment.requireActivity(),
                        DispatchCallback(4, task, fragment)
                    )
                } else {
                    task.invoke()
                }
            }

            3 -> {
                val fragment = owner
                val channel = payload as LogicalChannel

                val activeStream = fragment.currentStream

                // A click on the channel that is already playing is detected by comparing the
                // normalized name of the current stream with the display name, ignoring case. In
                // that case the current stream is handed to PlayerActivity instead of starting
                // playback again.
                if (
                    activeStream != null &&
                    PlayerHolder.normalizeChannelName(activeStream.name).equals(
                        channel.displayName, ignoreCase = true
                    )
                ) {
                    val activeStreamCopy = fragment.currentStream
                    val streamUrls = fragment.streamUrls

                    // If no URLs are resolved for the current stream, this click does nothing.
                    if (streamUrls != null) {
                        fragment.scrollToSelectedChannel()
                        fragment.keepPlayback = true

                        // The view is detached only when PlayerHolder holds a player. The player
                        // object itself is not released here, and the intent marks it to be kept.
                        val sharedPlayer = PlayerHolder.player

                        if (sharedPlayer != null) {
                            val binding = fragment.binding!!

                            binding.playerView.player = null
                        }

                        val streamIntent = Intent(
                            fragment.requireContext(),
                            PlayerActivity::class.java
                        )

                        // The first and second members of streamUrls become the primary and
                        // fallback URLs. Either may be null after the cast.
                        streamIntent.putExtra(
                            "extra_primary_url",
                            streamUrls.first as String?
                        )

                        streamIntent.putExtra(
                            "extra_fallback_url",
                            streamUrls.second as String?
                        )

                        streamIntent.putExtra(
                            "extra_keep_shared_player",
                            true
                        )

                        // The name falls back to the channel's display name when the current
                        // stream's name is null or blank. The icon likewise falls back to the
                        // first variant's icon and may still end up null.
                        val channelName =
                            activeStreamCopy?.name?.takeUnless {
                                it.isBlank()
                            } ?: channel.displayName

                        streamIntent.putExtra(
                            "extra_channel_name",
                            channelName
                        )

                        val channelIcon =
                            activeStreamCopy?.streamIcon
                                ?: channel.streams.firstOrNull()?.streamIcon

                        streamIntent.putExtra(
                            "extra_channel_icon",
                            channelIcon
                        )

                        val binding = fragment.binding!!

                        // The player is read again after it was set to null above whenever
                        // PlayerHolder.player was non-null. In that case the start position is 0L.
                        val startPosition =
                            binding.playerView.player?.currentPosition ?: 0L

                        streamIntent.putExtra(
                            "extra_start_position",
                            startPosition
                        )

                        fragment.streamLauncher.launch(streamIntent)
                    }
                } else if (channel.streams.isNotEmpty()) {
                    val channelName = channel.displayName

                    // Pede desbloqueio se a categoria, o canal ou alguma variação for adulta
                    val needsAdultUnlock =
                        ParentalControl.isAdultName(fragment.selectedCategory?.categoryName.orEmpty()) ||
                                ParentalControl.isAdultName(channelName) ||
                                channel.streams.any {
                                    ParentalControl.isAdultName(it.name)
                                }

                    // A null selected category is checked as an empty name. When unlock is needed,
                    // the selection is handed to DispatchCallback together with the channel.
                    // Otherwise selectChannel runs at once.
                    if (needsAdultUnlock) {
                        ParentalControl.requestUnlock(
                            fragment.requireActivity(),
                            DispatchCallback(5, fragment, channel)
                        )
                    } else {
                        fragment.selectChannel(channel)
                    }
                }
            }

            // Kind 4 handles a playback failure by clearing the loading state and then trying the
            // selected channel's next stream variant. For example, with 3 variants and
            // currentStreamIndex 1, index 2 is played. A further failure at index 2 resets the
            // selection and shows the failure toast. When no channel is selected, the payload
            // message is shown instead.
            4 -> {
                val message = payload as String
                val fragment = owner
                val binding = fragment.binding!!
                binding.loadingIndicator.isVisible = false
                fragment.stopLoadingAnimation()
                if (fragment.hasSelectedChannel) {
                    // A null stream list acts as empty, so nextIndex 1 is out of range and the
                    // selection is reset.
                    val streams = fragment.currentChannelStreams ?: emptyList()
                    val nextIndex = fragment.currentStreamIndex + 1
                    if (nextIndex < streams.size) {
                        fragment.currentStreamIndex = nextIndex
                        val nextStream = streams[nextIndex]
                        Log.w("FALLBACK_PLAY", "Falhou: tentando próxima variação -> ${nextStream.name}")
                        fragment.playStream(nextStream)
                    } else {
                        fragment.hasSelectedChannel = false
                        fragment.currentChannelStreams = null
                        fragment.currentStreamIndex = 0
                        Toast.makeText(fragment.requireContext(), "Nenhuma variação do canal tocou.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            }

            // Kind 5 receives the loaded categories and drops any element that is not a
            // LiveCategory. The given order is kept when hasFavoritesSupport is true; otherwise
            // the list is sorted with CategoryComparator.
            5 -> {
                val categories = payload as List<*>
                val fragment = owner

                val mappedCategories = if (fragment.hasFavoritesSupport) {
                    categories.filterIsInstance<LiveCategory>()
                } else {
                    categories
                        .filterIsInstance<LiveCategory>()
                        .sortedWith(SortComparator.CategoryComparator())
                }

                fragment.allCategories = mappedCategories.map { it as CategoryItem }

                // The current category search text is applied again, so the new list appears
                // already filtered.
                val currentFilter = fragment.binding!!.etCategorySearch.text?.toString().orEmpty()

                fragment.filterCategories(currentFilter)

                // A default is chosen only while no category is selected. It is the first category
                // for which isCategoryVisible is false, or else the first category of all.
                if (fragment.selectedCategory == null && fragment.allCategories.isNotEmpty()) {
                    val defaultCategory =
                        fragment.allCategories.firstOrNull { !fragment.isCategoryVisible(it) }
                            ?: fragment.allCategories.first()

                    fragment.selectedCategory = defaultCategory

                    // If the default makes isCategoryVisible true, the channel list is emptied;
                    // otherwise the view model loads its channels. Both paths clear the favorites
                    // and all-channels flags.
                    if (fragment.isCategoryVisible(defaultCategory)) {
                        fragment.favoritesSelected = false
                        fragment.allChannelsSelected = false
                        fragment.canalAdapter.setItems(emptyList())
                    } else {
                        fragment.favoritesSelected = false
                        fragment.allChannelsSelected = false
                        fragment.viewModel.selectCategory(fragment.selectedCategory!!)
                    }
                }

                fragment.scrollToSelectedCategory()
            }

            // Kind 6 posts the channel list handling to the channel RecyclerView, so it runs later
            // on the main thread after work already queued there.
            6 -> {
                val channels = payload as List<*>
                val fragment = owner
                val binding = fragment.binding!!

                binding.recyclerCanais.post(
                    DispatchTask(16, fragment, channels)
                )
            }

            else -> {
                // Any other kind takes a Boolean loading flag that shows or hides the indicator
                // and starts or stops its animation to match.
                val isLoading = payload as Boolean
                val fragment = owner
                fragment.binding!!.loadingIndicator.isVisible = isLoading

                if (isLoading) {
                    fragment.startLoadingAnimation()
                } else {
                    fragment.stopLoadingAnimation()
                }
            }
        }
        return Unit
    }
}
