/*
 * Acts on a movie stream in one of two modes. Mode 0 opens a new detail screen for the stream,
 * closes the current one and returns Unit. Any other mode returns a Boolean saying whether the
 * stream is a different movie with a name.
 */
package app.listeners

import android.content.Intent
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.models.VodStream

internal class StreamClickHandler(
    private val activity: FilmeDetalhesActivity,
    private val mode: Int
) : (VodStream) -> Any {
    override fun invoke(it: VodStream): Any {
        return when (mode) {
            0 -> {
                // Streams with an id of zero or less are skipped, but the call still returns Unit.
                if (it.streamId > 0) {
                    val intent = Intent(this.activity, FilmeDetalhesActivity::class.java)
                    intent.putExtra("extra_vod_name", it.name)
                    intent.putExtra("extra_vod_id", it.streamId)
                    intent.putExtra("extra_vod_ext", it.containerExtension)
                    this.activity.startActivity(intent)
                    this.activity.finish()
                }
                Unit
            }
            else -> {
                // For example, the same id as the open movie, or a blank name, gives false.
                it.streamId != this.activity.movieId && !it.name.isBlank()
            }
        }
    }
}
