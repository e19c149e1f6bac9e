/*
 * Picks up to 18 movies similar to the one shown in the details activity. The activity's VOD list
 * is stripped of the current movie and duplicate stream ids. From the rest it builds a pool that
 * favors the current category. Each title in the pool is scored by category match plus keywords
 * shared with the current title, using the activity's tokenizer. Only positive scores are kept,
 * highest first.
 */
package app.listeners

import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.models.VodStream

class SimilarStreamsCoroutine(
    private val activity: FilmeDetalhesActivity
) {

    suspend operator fun invoke(): List<VodStream> {
        val allMovies = activity.loadVodStreams()
        if (allMovies.isEmpty()) return emptyList()

        // distinctBy keeps the first entry for each streamId, in list order.
        val candidates = allMovies
            .asSequence()
            .filter { it.streamId != activity.movieId }
            .distinctBy { it.streamId }
            .toList()

        if (candidates.isEmpty()) return emptyList()

        val currentMovie = allMovies.firstOrNull { it.streamId == activity.movieId }
        val sameCategoryId = currentMovie?.categoryId.orEmpty()

        // All known text about the current title, used as the keyword reference
        val currentText = listOf(
            activity.movieName,
            activity.txtGenre.text?.toString().orEmpty(),
            activity.txtCast.text?.toString().orEmpty(),
            currentMovie?.genre.orEmpty(),
            currentMovie?.cast.orEmpty(),
            currentMovie?.plot.orEmpty(),
            currentMovie?.description.orEmpty(),
            activity.txtDescription.text?.toString().orEmpty()
        ).joinToString(" ")

        val currentTokens = activity.tokenizeKeywords(currentText)

        // Prefer the same category, topping up with other titles when it has too few
        val pool = if (sameCategoryId.isNotBlank()) {
            val sameCategoryCandidates = candidates.filter { it.categoryId == sameCategoryId }
            // With 18 or more same-category titles the pool is that category alone; with 10, it is
            // those 10 plus up to 220 others, so 230 at most.
            if (sameCategoryCandidates.size >= 18) {
                sameCategoryCandidates
            } else {
                sameCategoryCandidates + candidates.filter { it.categoryId != sameCategoryId }.take(220)
            }
        } else {
            candidates.take(260)
        }

        // Ties break on higher streamId, then higher numeric id (a non-numeric id counts as 0),
        // then normalized title ascending.
        return pool
            .map { movie ->
                var score = 0

                val movieCategory = movie.categoryId.orEmpty()
                if (sameCategoryId.isNotBlank() && movieCategory == sameCategoryId) {
                    score += 3
                }

                val movieText = listOf(
                    movie.name,
                    movie.genre.orEmpty(),
                    movie.cast.orEmpty(),
                    movie.plot.orEmpty(),
                    movie.description.orEmpty()
                ).joinToString(" ")

                val movieTokens = activity.tokenizeKeywords(movieText)
                val overlap = currentTokens.intersect(movieTokens).size
                // Overlap adds at most 4, so a same-category title scores 3 to 7 and any other
                // scores 0 to 4; titles scoring 0 are dropped below.
                score += overlap.coerceAtMost(4)

                movie to score
            }
            .filter { it.second > 0 }
            .sortedWith(
                compareByDescending<Pair<VodStream, Int>> { it.second }
                    .thenByDescending { it.first.streamId }
                    .thenByDescending { it.first.id.orEmpty().toIntOrNull() ?: 0 }
                    .thenBy { activity.normalizeTitle(it.first.name) }
            )
            .map { it.first }
            .take(18)
    }
}
