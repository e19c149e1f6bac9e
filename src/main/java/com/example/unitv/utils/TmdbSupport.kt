package com.example.unitv.utils

import android.util.Log

import com.example.unitv.models.CastMember
import com.example.unitv.network.TmdbApi
import com.example.unitv.network.TmdbCast
import com.example.unitv.network.TmdbMovie
import com.example.unitv.network.TmdbTvShow

import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * Funções de apoio para buscar e montar dados do TMDB.
 */
object TmdbSupport {

    /** Cliente da API do TMDB, criado sob demanda. */
    val api: TmdbApi by lazy { TmdbApi.create() }

    /** This object and its client, as [findTv] names them. */
    val instance get() = this
    val service get() = api

    /** Normaliza o texto para a busca do TMDB, removendo marcas comuns de release. */
    private fun normalizeTitle(raw: String): String = raw
        .replace('#', ' ')
        .replace(Regex("[._]+"), " ")
        .replace(Regex("\\[[^\\]]*\\]"), " ")
        .replace(Regex("\\{[^\\}]*\\}"), " ")
        .replace(Regex("\\|"), " ")
        .replace(Regex("\\b(4k|uhd|fhd|hd|sd|1080p|720p|480p|2160p)\\b", RegexOption.IGNORE_CASE), " ")
        .replace(Regex("\\b(dublado|dual audio|legendado|nacional|dub|leg)\\b", RegexOption.IGNORE_CASE), " ")
        .replace(Regex("\\b(web[- ]?dl|webrip|bluray|brrip|dvdrip|x264|x265|h264|h265|aac)\\b", RegexOption.IGNORE_CASE), " ")
        .replace(Regex("\\b(temp(orada)?\\s*\\d+)\\b", RegexOption.IGNORE_CASE), " ")
        .replace(Regex("\\b(s\\d{1,2}e\\d{1,2})\\b", RegexOption.IGNORE_CASE), " ")
        .replace(Regex("\\((19|20)\\d{2}\\)"), " ")
        .replace(Regex("\\b(19|20)\\d{2}\\b"), " ")
        .replace(Regex("[^\\p{L}\\p{N} ]+"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()

    /** Constrói variações de busca para aumentar a chance de encontrar o título no TMDB. */
    fun buildSearchTerms(rawTitle: String): List<String> {
        val normalized = normalizeTitle(rawTitle).replace(Regex("\\s+"), " ").trim()
        // A leading Portuguese or English article is removed only at the start, and only when a
        // space follows it.
        val noArticle = normalized.replace(Regex("^(o|a|os|as|um|uma|the|an)\\s+", RegexOption.IGNORE_CASE), "").trim()
        // When there is no colon, this equals the normalized title and is removed later by
        // distinct.
        val beforeColon = normalizeTitle(rawTitle.substringBefore(":")).trim()
        val beforeDash = normalizeTitle(rawTitle.substringBefore(" - ")).trim()
        // The full normalized title comes first, so it is searched before the shorter variants.
        // Duplicates and terms under 2 characters are dropped, so a title that normalizes to a
        // single character yields an empty list.
        return sequenceOf(normalized, noArticle, beforeColon, beforeDash)
            .map { it.trim() }
            .filter { it.length >= 2 }
            .distinct()
            .toList()
    }

    /** Registra uma mensagem de depuração no Logcat. */
    fun logDebug(message: String) {
        Log.d("TMDB_SUPPORT", message)
    }

    /** Normaliza textos para comparação estável entre fontes diferentes. */
    private fun normalizeForCompare(value: String): String = normalizeTitle(value)
        .lowercase(Locale.ROOT)
        .replace(Regex("\\s+"), " ")
        .trim()

    /** Extrai o ano de um texto (ex.: "2023-05-10" -> 2023). */
    fun extractYear(raw: String?): Int? {
        // This takes the first run of four digits starting with 19 or 20, with no word boundary
        // required. Null or a text with no such run gives null.
        val match = Regex("(19|20)\\d{2}").find(raw.orEmpty())
        return match?.value?.toIntOrNull()
    }

    /** Monta um membro de elenco a partir de um retorno de credits. */
    private fun toCastMember(person: TmdbCast): CastMember? {
        val name = person.name?.trim().orEmpty()
        // A person with a blank or null name is skipped instead of producing an empty entry.
        if (name.isEmpty()) return null
        val character = person.character?.trim()
        val profile = person.profile_path?.takeIf { it.isNotBlank() }
            ?.let { "https://image.tmdb.org/t/p//w185$it" }
        return CastMember(name = name, character = character, photoUrl = profile)
    }

    /** Converte nota TMDB (0-10) para escala de 5 estrelas. */
    private fun toRoundedRating(vote: Double?): Float? {
        if (vote == null) return null
        // The 0 to 10 score is halved and kept to one decimal. For example, 7.46 becomes 3.73,
        // then 37.3, rounds to 37, and ends as 3.7.
        val rounded = ((vote / 2.0) * 10.0).roundToInt() / 10f
        return rounded
    }

    /**
     * Escolhe o melhor resultado de TMDB para um titulo usando ranking simples.
     *
     * - Soma pontos por similaridade de nome (exato/prefixo/contains)
     * - Soma pontos pelo ano de lancamento quando disponivel
     * - Parte da popularidade do resultado
     *
     * Retorna null se a maior pontuação ficar abaixo de 1200.
     */
    fun pickBestMovie(results: List<TmdbMovie>, query: String, year: Int?): TmdbMovie? {
        val target = normalizeForCompare(query)
        return results.map { r ->
            var score = r.popularity ?: 0.0
            val title = normalizeForCompare(r.title.orEmpty())
            val original = normalizeForCompare(r.original_title.orEmpty())
            // An exact match also passes the prefix and contains checks, so it earns 4000 + 2500 +
            // 1500 = 8000 in total. A prefix match earns 4000 and a match that only contains the
            // target earns 1500.
            if (title == target || original == target) score += 4000.0
            if (title.startsWith(target) || original.startsWith(target)) score += 2500.0
            if (title.contains(target) || original.contains(target)) score += 1500.0
            val resultYear = extractYear(r.release_date)
            // A result from exactly the requested year gets 1200 here plus the 400 below, so 1600
            // in total. A result one year off gets only the 400.
            if (year != null && resultYear == year) score += 1200.0
            // This bonus applies only when both years are known. A missing release date never adds
            // year points.
            if (year != null && resultYear != null && kotlin.math.abs(resultYear - year) <= 1) score += 400.0
            // Popularity is the base score. A result with no name match is kept only if popularity
            // plus year points reach the 1200 threshold.
            r to score
        }.maxByOrNull { it.second }
            ?.takeIf { it.second >= 1200.0 }
            ?.first
    }

    /**
     * Mesmo ranking de melhor resultado, mas para series de TV.
     */
    fun pickBestTvShow(results: List<TmdbTvShow>, query: String, year: Int?): TmdbTvShow? {
        val target = normalizeForCompare(query)
        return results.map { r ->
            var score = r.popularity ?: 0.0
            val title = normalizeForCompare(r.name.orEmpty())
            val original = normalizeForCompare(r.original_name.orEmpty())
            // The scores match pickBestMovie: 8000 for an exact name, 1600 for the same year, and
            // 400 for a year one off.
            if (title == target || original == target) score += 4000.0
            if (title.startsWith(target) || original.startsWith(target)) score += 2500.0
            if (title.contains(target) || original.contains(target)) score += 1500.0
            val resultYear = extractYear(r.first_air_date)
            if (year != null && resultYear == year) score += 1200.0
            if (year != null && resultYear != null && kotlin.math.abs(resultYear - year) <= 1) score += 400.0
            r to score
        }.maxByOrNull { it.second }
            ?.takeIf { it.second >= 1200.0 }
            ?.first
    }

    /** Divide uma lista de nomes de elenco em objetos simples (no máximo 12). */
    fun parseCastList(raw: String?): List<CastMember> {
        if (raw == null) return emptyList()
        // Names may be separated by comma, semicolon, pipe or bullet. Empty pieces and repeated
        // names are dropped, and at most 12 are kept in their original order.
        return raw
            .split(",", ";", "|", "\u2022")
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .distinct()
            .take(12)
            .map { CastMember(name = it) }
    }

    /** Procura o filme pelo título em segundo plano, testando as variações de busca. */
    suspend fun searchMovie(title: String, apiKey: String): TmdbMovie? = withContext(Dispatchers.IO) {
        // The year is read from the raw title, because normalizeTitle strips four-digit years from
        // the search terms.
        val year = extractYear(title)
        // The terms are tried in order, and the search stops at the first term whose results give
        // a pick above the threshold. A failed call or an empty body moves on to the next term.
        buildSearchTerms(title).firstNotNullOfOrNull { term ->
            val results = safeApiCall { api.searchMovie(apiKey = apiKey, query = term) }?.body()?.results
            results?.let { pickBestMovie(it, term, year) }
        }
    }

    /** Procura a série pelo título (e ano) e traz os detalhes dela ([findTv]), em segundo plano. */
    suspend fun runOnIoDispatcher(title: String, releaseDate: String?): ScreenData? = withContext(Dispatchers.IO) {
        findTv(title, releaseDate.orEmpty())
    }

    /** Converte minutos em um formato de exibicao curto para a UI. */
    private fun formatRuntime(minutes: Int?): String? {
        // A null, zero or negative runtime yields null, so the UI has no duration to show.
        if (minutes == null || minutes <= 0) return null
        val h = minutes / 60
        val m = minutes % 60
        // Whole minutes are shown as hours and minutes with zero seconds. For example, 135 becomes
        // "02:15:00" and 45 becomes "00:45:00".
        return if (h > 0) String.format(Locale.getDefault(), "%02d:%02d:00", h, m)
        else String.format(Locale.getDefault(), "00:%02d:00", m)
    }

    /** Executa a chamada e devolve null em caso de falha, registrando o erro. */
    suspend fun <T> safeApiCall(call: suspend () -> Response<T>): Response<T>? {
        return try {
            // Any other exception than a cancellation is logged and turned into null, so callers only
            // have to check for null. A response that arrives with an error status is still
            // returned.
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("TMDB_SUPPORT", "safeApiCall() falhou", e)
            null
        }
    }

    /**
     * Busca detalhes completos de um filme no TMDB (poster, sinopse, genero, elenco, etc).
     */
    suspend fun fetchMovieDetails(
        tmdbId: Int,
        apiKey: String
    ): ScreenData? {

        val details = safeApiCall {
            api.getMovieDetails(
                movieId = tmdbId,
                apiKey = apiKey,
                language = "pt-BR"
            )
        }?.body()
            ?: safeApiCall {
                api.getMovieDetails(
                    movieId = tmdbId,
                    language = null
                )
            }?.body()

        if (details == null) {
            logDebug("fetchMovieDetails: detalhes nulos para movieId=$tmdbId")
            return null
        }

        // Only the first 15 credits are taken before nameless entries are dropped, so the list can
        // hold fewer than 15.
        val cast = (details.credits?.cast ?: emptyList())
            .take(15)
            .mapNotNull { toCastMember(it) }

        logDebug("movie details id=$tmdbId cast=${cast.size}")

        return ScreenData(
            plot = details.overview?.takeIf { it.isNotBlank() },
            year = extractYear(details.release_date)?.toString(),
            genres = details.genres
                .mapNotNull { it.name?.trim() }
                .filter { it.isNotBlank() }
                .takeIf { it.isNotEmpty() }
                ?.joinToString(" \u2022 "),
            ratingText = details.vote_average?.let {
                String.format(Locale.getDefault(), "%.1f", it)
            },
            rating5 = toRoundedRating(details.vote_average),
            durationText = formatRuntime(details.runtime),
            posterUrl = details.poster_path?.takeIf { it.isNotBlank() }
                ?.let { "https://image.tmdb.org/t/p//w500$it" },
            backdropUrl = details.backdrop_path?.takeIf { it.isNotBlank() }
                ?.let { "https://image.tmdb.org/t/p//w780$it" },
            castMembers = ArrayList(cast)
        )
    }

    /**
     * Busca detalhes completos de uma série no TMDB (aggregate_credits).
     */
    suspend fun fetchTvDetails(
        tmdbId: Int,
        apiKey: String
    ): ScreenData? {

        val details = safeApiCall {
            api.getTvDetails(
                tvId = tmdbId,
                apiKey = apiKey,
                language = "pt-BR"
            )
        }?.body()
            ?: safeApiCall {
                api.getTvDetails(
                    tvId = tmdbId,
                    language = null
                )
            }?.body()

        if (details == null) {
            logDebug("fetchTvDetails: detalhes nulos para tvId=$tmdbId")
            return null
        }

        // Aggregate credits are preferred. The plain credits list is used only when no named entry
        // comes out of them.
        val cast = (details.aggregate_credits?.cast ?: emptyList())
            .take(15)
            .mapNotNull { person ->
                val name = person.name?.trim().orEmpty()
                if (name.isEmpty()) return@mapNotNull null
                // Only the first role's character is used for a person with several roles.
                val role = person.roles.firstOrNull()?.character?.trim()
                val profile = person.profile_path?.takeIf { it.isNotBlank() }
                    ?.let { "https://image.tmdb.org/t/p//w185$it" }
                CastMember(name = name, character = role, photoUrl = profile)
            }
            .ifEmpty {
                (details.credits?.cast ?: emptyList())
                    .take(15)
                    .mapNotNull { toCastMember(it) }
            }

        logDebug("tv details id=$tmdbId cast=${cast.size}")

        return ScreenData(
            plot = details.overview?.takeIf { it.isNotBlank() },
            year = extractYear(details.first_air_date)?.toString(),
            genres = details.genres
                .mapNotNull { it.name?.trim() }
                .filter { it.isNotBlank() }
                .takeIf { it.isNotEmpty() }
                ?.joinToString(" \u2022 "),
            ratingText = details.vote_average?.let {
                String.format(Locale.getDefault(), "%.1f", it)
            },
            rating5 = toRoundedRating(details.vote_average),
            durationText = formatRuntime(details.episode_run_time.firstOrNull()),
            posterUrl = details.poster_path?.takeIf { it.isNotBlank() }
                ?.let { "https://image.tmdb.org/t/p//w500$it" },
            backdropUrl = details.backdrop_path?.takeIf { it.isNotBlank() }
                ?.let { "https://image.tmdb.org/t/p//w780$it" },
            castMembers = ArrayList(cast)
        )
    }
}
