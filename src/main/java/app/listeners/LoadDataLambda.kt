/*
 * Runs findMovieJob with both names on the IO dispatcher and returns its result untyped, so
 * callers must cast it themselves.
 */
package app.listeners

import com.example.unitv.utils.findMovieJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carrega as informações do filme utilizando TMDB.
 */
class LoadDataLambda(
    private val movieName: String,
    private val movieNameOriginal: String,
) {
    suspend operator fun invoke(): Any {
        return withContext(Dispatchers.IO) {
            findMovieJob(movieName, movieNameOriginal) as Any
        }
    }
}
