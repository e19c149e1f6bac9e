/*
 * Reads guide XML text: channel elements map display names to channel ids, and programme elements
 * carry start, stop, title and desc. parseGuide makes two passes over the same string. The first
 * builds a normalized-name-to-id map, and the second keeps up to four current or upcoming listings
 * per channel attribute. parseProgrammes resolves one channel id, either the given one or one
 * looked up by exact and then substring name match, and returns at most four listings for that id.
 * parseTimestamp turns attribute text into epoch seconds (0 on failure), and formatTimestamp
 * renders them for display.
 */
package com.example.unitv.utils

import android.util.Xml
import com.example.unitv.models.EpgListing
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

object EpgParser {

    /**
     * Tried in order, zoned pattern first. These instances are shared by every call, and
     * parseTimestamp sets their zone on each use.
     */
    val DATE_FORMATS = listOf<SimpleDateFormat>(
                SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US),
                SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            )

    @Throws(IOException::class, XmlPullParserException::class)
    fun parseGuide(xml: String?): EpgData {
        // Epoch seconds, the same unit parseTimestamp returns, so the two can be compared
        // directly.
        val now = System.currentTimeMillis() / 1000L
        // Key is the normalized display name and value is the channel id. A later channel with the
        // same normalized name overwrites an earlier one, and insertion order is kept.
        val idToName: MutableMap<String, String> = LinkedHashMap<String, String>()
        var channelId = ""
        // Lets display-name elements count only while inside a channel element.
        var inChannel = false
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(xml))

        while (true) {
            val eventType = parser.next()
            if (eventType == XmlPullParser.END_DOCUMENT) {
                break
            }
            if (eventType == XmlPullParser.START_TAG) {
                val tagName = parser.name
                if (tagName == "channel") {
                    // A missing id becomes blank, which makes the check below ignore that
                    // channel's display names.
                    channelId = parser.getAttributeValue(null, "id") ?: ""
                    inChannel = true
                } else if (tagName == "display-name" && inChannel && !channelId.isBlank()) {
                    val name = parser.nextText() ?: ""
                    if (!name.isBlank()) {
                        idToName.put(normalizeChannelName(name), channelId)
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.name == "channel") {
                channelId = ""
                inChannel = false
            }
        }

        // Keyed by each programme's raw channel attribute, not by the name map, so listings exist
        // even for channels with no display-name.
        val data: MutableMap<String, MutableList<EpgListing?>> = LinkedHashMap<String, MutableList<EpgListing?>>()
        var curCh = ""
        var start: String? = null
        var title = ""
        var desc = ""
        var stop: String? = null
        // A fresh parser is needed because the first one has already been read to the end of the
        // document.
        val parser2 = Xml.newPullParser()
        parser2.setInput(StringReader(xml))

        while (true) {
            val eventType2 = parser2.next()
            if (eventType2 == XmlPullParser.END_DOCUMENT) {
                break
            }
            if (eventType2 == XmlPullParser.START_TAG) {
                val tagName2 = parser2.name
                var v = ""
                if (tagName2 != null) {
                    if (tagName2 == "programme") {
                        // Title and desc are cleared at every programme start, so values from the
                        // previous programme cannot carry over.
                        curCh = parser2.getAttributeValue(null, "channel") ?: ""
                        start = parser2.getAttributeValue(null, "start")
                        stop = parser2.getAttributeValue(null, "stop")
                        title = ""
                        desc = ""
                    } else if (tagName2 == "title") {
                        v = parser2.nextText() ?: ""
                        title = v.trim()
                    } else if (tagName2 == "desc") {
                        v = parser2.nextText() ?: ""
                        desc = v.trim()
                    }
                }
            } else if (eventType2 == XmlPullParser.END_TAG && parser2.name == "programme") {
                val startTimestamp = parseTimestamp(start)
                val stopTimestamp = parseTimestamp(stop)
                // With now=1000: start 900 and stop 1100 is airing and kept; start 900 with stop 0
                // (missing or unparsable) is kept; start 900 and stop 950 has ended and is
                // dropped; start 1200 is upcoming and kept.
                val valid = (startTimestamp <= now && (stopTimestamp == 0L || stopTimestamp >= now)) || startTimestamp >= now
                // A start of 0 means parseTimestamp failed, so such programmes are dropped.
                if (!curCh.isBlank() && startTimestamp > 0 && valid) {
                    var list = data.get(curCh)
                    if (list == null) {
                        list = ArrayList<EpgListing?>()
                        data.put(curCh, list)
                    }
                    // The first four qualifying programmes in document order are kept, with no
                    // sorting. Later ones are skipped, but parsing continues to the end.
                    if (list.size < 4) {
                        val stopStr = if (stopTimestamp > 0) formatTimestamp(stopTimestamp) else ""
                        // The id joins channel and start, for example "news.1_1000".
                        list.add(EpgListing(curCh + "_" + startTimestamp, title, formatTimestamp(startTimestamp), stopStr, desc, startTimestamp, stopTimestamp))
                    }
                }
                // Reset after each programme so that title or desc elements outside a programme
                // are not attributed to the next one.
                curCh = ""
                start = null
                title = ""
                desc = ""
                stop = null
            }
        }

        return EpgData(idToName, data)
    }

    @Throws(IOException::class, XmlPullParserException::class)
    fun parseProgrammes(xml: String?, channelName: String, epgChannelId: String?): ArrayList<EpgListing?> {
        val now = System.currentTimeMillis() / 1000L
        val normalized: String = normalizeChannelName(channelName)
        var displayNameToId: MutableMap<String, String>? = null

        // A blank or whitespace-only id is treated as absent, which triggers the name lookup
        // below.
        var resolvedChannelId: String? = epgChannelId?.trim()
        if (resolvedChannelId != null && resolvedChannelId.isEmpty()) {
            resolvedChannelId = null
        }

        if (resolvedChannelId == null) {
            // A HashMap, so the order of the substring loop below, and therefore which partial
            // match wins, does not follow the document.
            displayNameToId = HashMap<String, String>()
            var curId = ""
            var inChannel = false
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))

            while (true) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break
                }
                if (eventType == XmlPullParser.START_TAG) {
                    val tagName = parser.name
                    if (tagName == "channel") {
                        curId = parser.getAttributeValue(null, "id") ?: ""
                        inChannel = true
                    } else if ((tagName == "display-name") && inChannel) {
                        val vRaw = parser.nextText() ?: ""
                        // Unlike parseGuide this stores blank names and empty ids too; a blank key
                        // is contained in every name, so the fuzzy loop below skips it.
                        displayNameToId.put(normalizeChannelName(vRaw), curId)
                    }
                } else if (eventType == XmlPullParser.END_TAG && parser.name == "channel") {
                    curId = ""
                    inChannel = false
                }
            }
            // An exact match on the normalized name is tried first. If nothing matches,
            // resolvedChannelId stays null and an empty list is returned.
            resolvedChannelId = displayNameToId.get(normalized)
            if (resolvedChannelId == null) {
                for (entry in displayNameToId.entries) {
                    val keyName = entry.key
                    // Matches in either direction. For example, "news 2 hd" matches the key
                    // "news", and "news" matches the key "news 2 hd".
                    if (keyName.isNotEmpty() && (normalized.contains(keyName) || keyName.contains(normalized))) {
                        resolvedChannelId = entry.value
                        break
                    }
                }
            }
        }

        val result = ArrayList<EpgListing?>(4)
        var curCh = ""
        var start: String? = null
        var title = ""
        var desc = ""
        var stop: String? = null
        val parser2 = Xml.newPullParser()
        parser2.setInput(StringReader(xml))

        while (true) {
            // Stops reading once four listings are collected, so the rest of the document is never
            // parsed.
            if (result.size >= 4) {
                break
            }
            val eventType2 = parser2.next()
            if (eventType2 == XmlPullParser.END_DOCUMENT) {
                break
            }
            if (eventType2 == XmlPullParser.START_TAG) {
                val tagName2 = parser2.name
                if (tagName2 != null) {
                    if (tagName2 == "programme") {
                        curCh = parser2.getAttributeValue(null, "channel") ?: ""
                        start = parser2.getAttributeValue(null, "start")
                        stop = parser2.getAttributeValue(null, "stop")
                        title = ""
                        desc = ""
                    } else if (tagName2 == "title") {
                        val vRaw = parser2.nextText() ?: ""
                        title = vRaw.trim()
                    } else if (tagName2 == "desc") {
                        val vRaw = parser2.nextText() ?: ""
                        desc = vRaw.trim()
                    }
                }
            } else if (eventType2 == XmlPullParser.END_TAG && parser2.name == "programme") {
                val startTimestamp = parseTimestamp(start)
                val stopTimestamp = parseTimestamp(stop)
                val valid = (startTimestamp <= now && (stopTimestamp == 0L || stopTimestamp >= now)) || startTimestamp >= now
                // Requires an exact match on the channel attribute. An empty id, which the name
                // map can hold, yields no listings.
                if (resolvedChannelId != null && !resolvedChannelId.isEmpty() && curCh == resolvedChannelId && startTimestamp > 0 && valid) {
                    val stopStr = if (stopTimestamp > 0) formatTimestamp(stopTimestamp) else ""
                    result.add(EpgListing(resolvedChannelId + "_" + startTimestamp, title, formatTimestamp(startTimestamp), stopStr, desc, startTimestamp, stopTimestamp))
                }
                curCh = ""
                start = null
                title = ""
                desc = ""
                stop = null
            }
        }

        return result
    }

    /**
     * Returns epoch seconds, or 0 for null, blank or unparseable text.
     */
    fun parseTimestamp(raw: String?): Long {
        if (raw == null || raw.isBlank()) {
            return 0L
        }
        val s = raw.trim()
        for (f in DATE_FORMATS) {
            try {
                // The test only looks for a plus or minus sign anywhere in the text, not for a
                // well-formed offset.
                if (!s.contains("+") && !s.contains("-") && f.toPattern().contains(" Z")) {
                    // A zoned pattern needs an offset in the text
                } else {
                    // UTC only affects the unzoned pattern. With the zoned pattern the parsed
                    // offset decides the instant.
                    f.setTimeZone(TimeZone.getTimeZone("UTC"))
                    // SimpleDateFormat.parse reads from the start and ignores trailing text. A
                    // failure throws ParseException, which is swallowed so the next pattern is
                    // tried.
                    val d = f.parse(s)
                    if (d != null) {
                        return d.getTime() / 1000L
                    }
                }
            } catch (e: Exception) {
            }
        }
        // Last attempt: the first 14 characters read as UTC. Any failure yields 0.
        try {
            val utcFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
            val d = utcFormat.parse(s.take(14))
            return if (d != null) d.getTime() / 1000L else 0L
        } catch (e: Exception) {
            return 0L
        }
    }

    fun normalizeChannelName(name: String): String {
        // Uses the device locale for lowercasing. Example: "  News   One HD " becomes "news one
        // hd".
        var s = name.lowercase(Locale.getDefault())
        s = Pattern.compile("\\s+").matcher(s).replaceAll(" ").trim()
        return s
    }

    /**
     * Takes seconds and renders them in the device's default zone and locale, so the same
     * timestamp can display differently across devices.
     */
    fun formatTimestamp(ts: Long): String {
        return try {
            val displayFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            displayFormat.setTimeZone(TimeZone.getDefault())
            displayFormat.format(Date(ts * 1000L))
        } catch (e: Exception) {
            ""
        }
    }
}
