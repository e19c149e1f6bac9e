// Stand-in, not part of the app: see the comment on the class below and the README's "Stand-ins".
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64

/**
 * Stand-in for an Xtream Codes server: player_api.php (account, catalogue, details, short EPG),
 * xmltv.php (the guide) and the stream paths, from the accounts, catalogue and daily schedules in
 * xc.json. Accounts are checked on every call as such a server does.
 */
class XcStub(file: File) {
    private val db: JsonObject = JsonParser.parseString(file.readText()).asJsonObject
    private val gson = Gson()

    fun handle(path: String, q: Map<String, String>): Reply {
        if (path == "/player_api.php") return playerApi(q)
        if (path == "/xmltv.php") {
            account(q)?.takeIf { active(it) } ?: return Reply.json(403, "[]")
            return Reply(200, xmltv().toByteArray(), "application/xml; charset=utf-8")
        }
        return stream(path)
    }

    private fun account(q: Map<String, String>): JsonObject? = db["accounts"].asJsonArray.map { it.asJsonObject }
        .firstOrNull { it["username"].asString == q["username"] && it["password"].asString == q["password"] }

    private fun active(a: JsonObject) = a["status"].asString == "Active" && a["exp_date"].asLong > System.currentTimeMillis() / 1000

    private fun playerApi(q: Map<String, String>): Reply {
        val acc = account(q) ?: return Reply.json(200, """{"user_info":{"auth":0}}""")
        val action = q["action"] ?: return Reply.json(200, gson.toJson(userInfo(acc)))
        if (!active(acc)) return Reply.json(200, "[]")
        val result = when (action) {
            "get_live_categories" -> categories("live_categories")
            "get_vod_categories" -> categories("vod_categories")
            "get_series_categories" -> categories("series_categories")
            "get_live_streams" -> filtered("live_streams", q).map { liveStream(it) }.toJsonArray()
            "get_vod_streams" -> filtered("vod_streams", q).map { vodStream(it) }.toJsonArray()
            "get_series" -> filtered("series", q).map { series(it) }.toJsonArray()
            "get_vod_info" -> vodInfo(q["vod_id"]) ?: return Reply.json(200, "[]")
            "get_series_info" -> seriesInfo(q["series_id"]) ?: return Reply.json(200, "[]")
            // A server behind a proxy that blocks the JSON guide answers with the proxy's block page.
            "get_short_epg" -> if (acc["short_epg_blocked"]?.asBoolean == true) return BLOCK_PAGE else shortEpg(q["stream_id"], q["limit"]?.toIntOrNull() ?: 4)
            else -> return Reply.json(200, "[]")
        }
        return Reply.json(200, gson.toJson(result))
    }

    private fun userInfo(a: JsonObject) = JsonObject().apply {
        add("user_info", JsonObject().apply {
            addProperty("username", a["username"].asString)
            addProperty("password", a["password"].asString)
            addProperty("message", "")
            addProperty("auth", 1)
            addProperty("status", if (a["status"].asString == "Active" && !active(a)) "Expired" else a["status"].asString)
            addProperty("exp_date", a["exp_date"].asLong.toString())
            addProperty("is_trial", "0")
            addProperty("active_cons", "0")
            addProperty("created_at", a["created_at"].asLong.toString())
            addProperty("max_connections", a["max_connections"].asString)
            add("allowed_output_formats", JsonArray().apply { add("m3u8"); add("ts") })
        })
        add("server_info", JsonObject().apply {
            addProperty("url", "127.0.0.1")
            addProperty("server_protocol", "http")
            addProperty("timezone", "UTC")
            addProperty("timestamp_now", System.currentTimeMillis() / 1000)
        })
    }

    private fun list(name: String) = db[name].asJsonArray.map { it.asJsonObject }

    private fun filtered(name: String, q: Map<String, String>) = list(name).filter { q["category_id"] == null || it["category_id"].asString == q["category_id"] }

    /**
     * Every category is given parent_id 0, so no category is nested.
     */
    private fun categories(name: String) = list(name).map { c -> c.deepCopy().apply { addProperty("parent_id", 0) } }.toJsonArray()

    private fun host() = System.getProperty("stub.xc", "http://127.0.0.1/").trimEnd('/')

    private fun icon(o: JsonObject, key: String) = o[key]?.asString.orEmpty().let { if (it.startsWith("/")) host() + it else it }

    private fun liveStream(s: JsonObject) = JsonObject().apply {
        addProperty("num", s["stream_id"].asInt)
        addProperty("name", s["name"].asString)
        addProperty("stream_type", "live")
        addProperty("stream_id", s["stream_id"].asInt)
        addProperty("stream_icon", icon(s, "stream_icon"))
        addProperty("epg_channel_id", s["epg_channel_id"].asString)
        // Every live stream gets the same fixed "added" value and no archive, whatever the data
        // holds.
        addProperty("added", "1700000000")
        addProperty("category_id", s["category_id"].asString)
        addProperty("tv_archive", 0)
    }

    private fun vodStream(s: JsonObject) = JsonObject().apply {
        for ((k, v) in s.entrySet()) if (k != "tmdb") add(k, v)
        // A title with no date in the data was added three days before it is served.
        if (!s.has("added")) addProperty("added", (System.currentTimeMillis() / 1000 - 3 * 86400).toString())
        addProperty("num", s["stream_id"].asInt)
        addProperty("stream_type", "movie")
        for (k in listOf("stream_icon", "cover_big")) if (s.has(k)) addProperty(k, icon(s, k))
    }

    private fun series(s: JsonObject) = JsonObject().apply {
        for ((k, v) in s.entrySet()) if (k != "seasons" && k != "tmdb") add(k, v)
        addProperty("num", s["series_id"].asInt)
        addProperty("cover", icon(s, "cover"))
    }

    private fun vodInfo(id: String?): JsonObject? {
        val s = list("vod_streams").firstOrNull { it["stream_id"].asString == id } ?: return null
        val poster = icon(s, if (s.has("cover_big")) "cover_big" else "stream_icon")
        return JsonObject().apply {
            add("info", JsonObject().apply {
                addProperty("movie_image", poster)
                addProperty("tmdb_id", s["tmdb"]?.asString.orEmpty())
                for (k in listOf("plot", "cast", "director", "genre", "duration", "rating")) addProperty(k, s[k]?.asString.orEmpty())
                addProperty("releasedate", s["year"]?.asString.orEmpty())
                addProperty("duration_secs", s["duration_secs"]?.asLong ?: 0)
                add("backdrop_path", JsonArray().apply { add(poster) })
            })
            add("movie_data", JsonObject().apply {
                addProperty("stream_id", s["stream_id"].asInt)
                addProperty("name", s["name"].asString)
                addProperty("added", s["added"]?.asString.orEmpty())
                addProperty("category_id", s["category_id"].asString)
                addProperty("container_extension", s["container_extension"]?.asString ?: "mp4")
            })
        }
    }

    private fun seriesInfo(id: String?): JsonObject? {
        val s = list("series").firstOrNull { it["series_id"].asString == id } ?: return null
        val seasons = s["seasons"].asJsonObject
        return JsonObject().apply {
            add("seasons", seasons.keySet().map { n -> JsonObject().apply { addProperty("season_number", n.toInt()); addProperty("name", "Temporada $n") } }.toJsonArray())
            add("info", JsonObject().apply {
                for (k in listOf("name", "plot", "cast", "genre", "releaseDate", "rating")) addProperty(k, s[k]?.asString.orEmpty())
                addProperty("cover", icon(s, "cover"))
                addProperty("tmdb", s["tmdb"]?.asString.orEmpty())
            })
            add("episodes", JsonObject().apply {
                for (n in seasons.keySet()) add(n, seasons[n].asJsonArray.mapIndexed { i, e ->
                    val ep = e.asJsonArray
                    JsonObject().apply {
                        addProperty("id", ep[0].asString)
                        addProperty("episode_num", i + 1)
                        addProperty("title", ep[1].asString)
                        addProperty("container_extension", ep[2].asString)
                        addProperty("season", n.toInt())
                        // The plot is generated from the episode and season numbers, and every
                        // episode lasts a fixed 2700 seconds.
                        add("info", JsonObject().apply { addProperty("plot", "Episódio ${i + 1} da temporada $n."); addProperty("movie_image", icon(s, "cover")); addProperty("duration_secs", 2700) })
                    }
                }.toJsonArray())
            })
        }
    }

    /** One programme of a channel's guide. */
    class Programme(val channel: String, val start: Long, val stop: Long, val title: String, val desc: String)

    /** Each channel repeats its daily schedule (UTC) yesterday, today and tomorrow; a programme lasts until the next one starts. */
    fun guide(channel: String): List<Programme> {
        val day = db["epg"].asJsonObject[channel]?.asJsonObject?.get("day")?.asJsonArray ?: return emptyList()
        val today = LocalDate.now(ZoneOffset.UTC)
        val starts = (-1L..1L).flatMap { d ->
            day.map { slot ->
                val a = slot.asJsonArray
                Triple(today.plusDays(d).atTime(LocalTime.parse(a[0].asString)).toEpochSecond(ZoneOffset.UTC), a[1].asString, a[2].asString)
            }
        }
        return starts.zipWithNext { a, b -> Programme(channel, a.first, b.first, a.second, a.third) }
    }

    private fun shortEpg(streamId: String?, limit: Int): JsonObject {
        val stream = list("live_streams").firstOrNull { it["stream_id"].asString == streamId }
        val now = System.currentTimeMillis() / 1000
        val next = stream?.let { guide(it["epg_channel_id"].asString) }.orEmpty().filter { it.stop > now }.take(limit)
        val b64 = Base64.getEncoder()
        val fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        return JsonObject().apply {
            add("epg_listings", next.mapIndexed { i, p ->
                JsonObject().apply {
                    addProperty("id", "${streamId}_$i")
                    addProperty("epg_id", p.channel)
                    addProperty("title", b64.encodeToString(p.title.toByteArray()))
                    addProperty("lang", "pt")
                    addProperty("start", fmt.format(java.time.Instant.ofEpochSecond(p.start)))
                    addProperty("end", fmt.format(java.time.Instant.ofEpochSecond(p.stop)))
                    addProperty("description", b64.encodeToString(p.desc.toByteArray()))
                    addProperty("channel_id", p.channel)
                    addProperty("start_timestamp", p.start.toString())
                    addProperty("stop_timestamp", p.stop.toString())
                }
            }.toJsonArray())
        }
    }

    private fun xmltv(): String {
        val fmt = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val epg = db["epg"].asJsonObject
        return buildString {
            append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"xc-stub\">\n")
            for (id in epg.keySet()) append("  <channel id=\"$id\"><display-name>${esc(epg[id].asJsonObject["name"].asString)}</display-name></channel>\n")
            for (id in epg.keySet()) for (p in guide(id)) {
                val start = fmt.format(java.time.Instant.ofEpochSecond(p.start))
                val stop = fmt.format(java.time.Instant.ofEpochSecond(p.stop))
                append("  <programme start=\"$start\" stop=\"$stop\" channel=\"$id\"><title>${esc(p.title)}</title><desc>${esc(p.desc)}</desc></programme>\n")
            }
            append("</tv>\n")
        }
    }

    /** /live|movie|series/USER/PASS/ID.EXT: the sample media for a known id and an active account, else 404. */
    private fun stream(path: String): Reply {
        val parts = path.trim('/').split('/')
        if (parts.size == 2 && parts[0] == "img") return Reply(200, File(Stubs.data, "placeholder.png").readBytes(), "image/png")
        if (parts.size != 4) return Reply.notFound()
        val acc = account(mapOf("username" to parts[1], "password" to parts[2]))?.takeIf { active(it) } ?: return Reply.notFound()
        val id = parts[3].substringBefore('.')
        val known = when (parts[0]) {
            "live" -> list("live_streams").any { it["stream_id"].asString == id }
            "movie" -> list("vod_streams").any { it["stream_id"].asString == id }
            "series" -> list("series").any { s -> s["seasons"].asJsonObject.entrySet().any { (_, eps) -> eps.asJsonArray.any { it.asJsonArray[0].asString == id } } }
            else -> false
        }
        if (!known || acc.isJsonNull) return Reply.notFound()
        // Every known id gets the same sample file, or a 188-byte zero-filled body when it is
        // missing, while a real server sends that stream's own media.
        return Reply(200, File(Stubs.data, "sample.ts").takeIf { it.exists() }?.readBytes() ?: ByteArray(188), "video/mp2t")
    }

    private companion object {
        val BLOCK_PAGE = Reply(403, "<html><title>Attention Required! | Cloudflare</title><body>Sorry, you have been blocked</body></html>".toByteArray(), "text/html")
    }

    private fun List<JsonObject>.toJsonArray() = JsonArray().also { a -> forEach { a.add(it) } }
}
