// Stand-in, not part of the app: see the comment on the class below and the README's "Stand-ins".
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.Normalizer

/**
 * Stand-in for TMDB's API v3 (search/movie, search/tv, movie/{id}, tv/{id}) over the titles in
 * tmdb.json. A request without api_key is refused as TMDB refuses it; a search matches titles that
 * contain every word of the query (accents and case ignored), and the year when one is given.
 */
class TmdbStub(file: File) {
    private val db: JsonObject = JsonParser.parseString(file.readText()).asJsonObject

    fun handle(path: String, q: Map<String, String>): Reply {
        if (q["api_key"].isNullOrBlank()) return Reply.json(401, """{"status_code":7,"status_message":"Invalid API key: You must be granted a valid key.","success":false}""")
        val parts = path.removePrefix("/3/").split('/')
        return when {
            parts == listOf("search", "movie") -> search("movies", "title", "original_title", "release_date", q["query"], q["year"] ?: q["primary_release_year"])
            parts == listOf("search", "tv") -> search("tv", "name", "original_name", "first_air_date", q["query"], q["first_air_date_year"] ?: q["year"])
            parts.size == 2 && parts[0] == "movie" -> details("movies", parts[1], "credits")
            parts.size == 2 && parts[0] == "tv" -> details("tv", parts[1], "aggregate_credits")
            else -> Reply.notFound()
        } ?: Reply.json(404, """{"status_code":34,"status_message":"The resource you requested could not be found.","success":false}""")
    }

    private fun fold(s: String) = Normalizer.normalize(s, Normalizer.Form.NFD).replace(Regex("\\p{M}"), "").lowercase()

    private fun search(kind: String, title: String, original: String, date: String, query: String?, year: String?): Reply {
        val words = fold(query.orEmpty()).split(Regex("\\W+")).filter { it.isNotBlank() }
        val hits = db[kind].asJsonArray.map { it.asJsonObject }.filter { t ->
            val text = fold(t[title].asString + " " + t[original].asString)
            words.isNotEmpty() && words.all { it in text } && (year.isNullOrBlank() || t[date].asString.startsWith(year))
        }
        val results = JsonArray()
        for (t in hits) results.add(JsonObject().apply {
            for (k in listOf("id", title, original, date, "popularity", "overview", "vote_average", "poster_path", "backdrop_path")) add(k, t[k])
        })
        return Reply.json(200, JsonObject().apply { addProperty("page", 1); add("results", results); addProperty("total_results", results.size()) }.toString())
    }

    private fun details(kind: String, id: String, creditsKey: String): Reply? {
        val t = db[kind].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asString == id } ?: return null
        val out = JsonObject()
        for ((k, v) in t.entrySet()) if (k != "cast" && k != "genres") out.add(k, v)
        // Genre ids here are positions in the list, starting at 1, unlike TMDB, whose ids are
        // fixed per genre.
        out.add("genres", JsonArray().apply { t["genres"].asJsonArray.forEachIndexed { i, g -> add(JsonObject().apply { addProperty("id", i + 1); addProperty("name", g.asString) }) } })
        val cast = JsonArray()
        for (c in t["cast"].asJsonArray) {
            val a = c.asJsonArray
            cast.add(JsonObject().apply {
                addProperty("name", a[0].asString)
                addProperty("character", a[1].asString)
                if (a[2].asString.isNotEmpty()) addProperty("profile_path", a[2].asString)
                add("roles", JsonArray().apply { add(JsonObject().apply { addProperty("character", a[1].asString) }) })
            })
        }
        // Credits are always included here, while TMDB adds them only when the request appends
        // them.
        out.add("credits", JsonObject().apply { add("cast", cast) })
        if (creditsKey != "credits") out.add(creditsKey, JsonObject().apply { add("cast", cast) })
        return Reply.json(200, out.toString())
    }
}
