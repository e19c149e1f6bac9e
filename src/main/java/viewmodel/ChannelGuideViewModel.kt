package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.adapters.CategoryItem
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.SessionState

/**
 * The live catalogue the screens share: the live categories and the channels (every one until a
 * category is chosen, then that category's), from the session's catalogue.
 */
class ChannelGuideViewModel : ViewModel() {
    val channels = MutableLiveData<List<LiveStream>>(emptyList())
    val liveStreams = MutableLiveData<List<LiveStream>>(emptyList())
    val categories = MutableLiveData<List<CategoryItem>>(emptyList())
    /** Signals that the favourite channels changed. */
    val favorites2 = MutableLiveData<Unit>()
    /** Messages for the home screen. */
    val mainState = MutableLiveData<String>()

    val channelsLiveData get() = channels

    /**
     * Copies what SessionState holds now, so it must be called again after the catalogue reloads.
     * Runs on the main thread, since it sets values directly.
     */
    fun loadChannels() {
        liveStreams.value = SessionState.liveStreams
        categories.value = SessionState.liveCategories
        channels.value = SessionState.liveStreams
    }

    fun loadData() = loadChannels()

    fun onContentLoaded() = loadChannels()

    /**
     * The channels of a category, to the lists the guide shows (liveStreams) and filters
     * (channels); a category that is no server category (All) gives every channel.
     */
    fun selectCategory(category: CategoryItem) {
        val all = SessionState.liveStreams
        // Only ids the server sent count as real categories; any other id, such as an All item,
        // means every channel.
        val ids = SessionState.liveCategories.map { it.categoryId }.toSet()
        // Example: with server categories 1 and 2, choosing 1 keeps only channels whose categoryId
        // is 1, and an id not in {1, 2} keeps them all.
        channels.value = if (category.categoryId in ids) all.filter { it.categoryId == category.categoryId } else all
        // Both lists get the same filtered list.
        liveStreams.value = channels.value
    }
}
