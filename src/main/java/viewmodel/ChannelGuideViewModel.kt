package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.adapters.CategoryItem
import com.example.unitv.models.EpgListing
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.SessionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The live catalogue the screens share: the live categories, every channel (liveStreams) and the
 * channels of the chosen category (channels), from the session's catalogue.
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

    fun loadChannels() {
        liveStreams.value = SessionState.liveStreams
        categories.value = SessionState.liveCategories
        channels.value = SessionState.liveStreams
    }

    fun loadData() = loadChannels()

    fun onContentLoaded() = loadChannels()

    /** The channels of a category; a category that is no server category (All) gives every channel. */
    fun selectCategory(category: CategoryItem) {
        val all = SessionState.liveStreams
        val ids = SessionState.liveCategories.map { it.categoryId }.toSet()
        channels.value = if (category.categoryId in ids) all.filter { it.categoryId == category.categoryId } else all
    }

    /** The next programmes of a channel (short EPG), null when the server does not give them. */
    suspend fun loadEpg(username: String, password: String, stream: LiveStream): List<EpgListing>? = withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getShortEpg(username, password, stream.streamId, 4)
            if (response.isSuccessful) response.body()?.epgListings else null
        } catch (e: Exception) {
            null
        }
    }
}
