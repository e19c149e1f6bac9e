/*
 * Every ten seconds, while the scope is active, passes the next movie to showVodHero unless
 * isLoaded is set or the list is empty.
 */
package app.listeners

import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class StreamRotationLoop(
    private val activity: MainActivity
) {
    suspend fun run(scope: CoroutineScope) {
        var index = 0
        while (scope.isActive) {
            if (!activity.isLoaded && activity.movies.isNotEmpty()) {
                // The index wraps modulo the current size; with 3 movies, index 2 goes back to 0.
                index.let { idx ->
                    val stream = activity.movies[idx]
                    activity.showVodHero(stream)
                    (idx + 1) % activity.movies.size
                }.also { index = it }
            }
            delay(10_000)
        }
    }
}
