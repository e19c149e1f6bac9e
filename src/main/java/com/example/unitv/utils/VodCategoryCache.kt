/*
 * Groups video streams into a fixed list of cartoon categories by case-insensitive substring match
 * on the stream name, and caches the result in memory. The source is the session favorites when
 * there are any, otherwise the stored stream list. A cached payload is reused while its source
 * key, made of the stored cache owner and the source size, is unchanged, unless a reload is
 * forced. Only categories with at least one stream appear, with ids counting up from 9000. clear
 * drops the cache so the next load rebuilds it.
 */
package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import java.util.ArrayList
import java.util.LinkedHashMap

object VodCategoryCache {

    /** The cartoon categories, their streams by category name, and the source they were built from. */
    data class Payload(val categories: List<VodCategory>, val streamsByCategory: Map<String, List<VodStream>>, val sourceKey: String)

    /**
     * Not synchronized: it only nulls the volatile field, so the next loadCategories call rebuilds
     * the payload.
     */
    fun clear() {
        cachedResult = null
    }

    /**
     * Order decides both the result order and the match priority. A name containing several
     * entries goes to the earliest one, so "Superman e Batman" lands in "Batman". Short entries
     * such as "Thor" also match inside longer words.
     */
    val categoryNames = listOf(
                "Boruto", "Naruto", "Dragon Ball", "Pokemon", "One Piece",
                "Bleach", "Demon Slayer", "Jujutsu Kaisen", "Attack on Titan", "Death Note",
                "Saint Seiya", "Yu-Gi-Oh", "Digimon", "Hunter x Hunter", "Sailor Moon",
                "Fullmetal Alchemist", "My Hero Academia", 
                "Ben 10", "Apenas um Show", "Hora de Aventura", "O Incrível Mundo de Gumball",
                "As Meninas Superpoderosas", "Laboratório de Dexter", "Johnny Bravo",
                "Coragem o Cão Covarde", "Du Dudu e Edu", "KND A Turma do Bairro",
                "Mansão Foster", "Billy e Mandy", "Samurai Jack", "Mutante Rex",
                "Steven Universo", "Ursos sem Curso", "Bob Esponja",
                "Os Padrinhos Mágicos", "Avatar A Lenda de Aang", "A Lenda de Korra",
                "Danny Phantom", "iCarly", "Rugrats", "Hey Arnold", "CatDog", "Invasor Zim",
                "Tartarugas Ninja", "Winx Club", "Monster High", "Barbie",
                "Jovens Titãs", "Liga da Justiça", "Batman", "Superman", "Mulher Maravilha",
                "Homem Aranha", "Vingadores", "X-Men", "Homem de Ferro", "Hulk", "Thor", "Guardiões da Galáxia", "Quarteto Fantástico",
                "Peppa", "Patrulha Canina", "Mickey", "Minnie", "Galinha Pintadinha", "Mundo Bita",
                "Bluey", "Pocoyo", "Dora a Aventureira", "Bob o Construtor", "Thomas e Seus Amigos",
                "Show da Luna", "PJ Masks", "Masha e o Urso", "Miraculous Ladybug",
                "Os Simpsons", "Uma Família da Pesada", "South Park", "Rick and Morty", "Futurama",
                "American Dad", "BoJack Horseman", "Beavis and Butt-Head",
                "Pica-Pau", "Tom e Jerry", "Scooby-Doo", "Looney Tunes", "Os Flintstones", "Os Jetsons",
                "Pantera Cor-de-Rosa", "Popeye", "Garfield", "Snoopy",
                "Toy Story", "Shrek", "Carros", "Frozen", "Kung Fu Panda",
                "Como Treinar o Seu Dragão", "Meu Malvado Favorito", "Minions", "Madagascar", "A Era do Gelo", "Procurando Nemo", "Rei Leão", "A Pequena Sereia", "Aladdin"
            )

    /**
     * Volatile so that clear and readers see the latest payload without taking the lock.
     */
    @Volatile
    var cachedResult: Payload? = null

    @Synchronized
    fun loadCategories(context: Context, forceReload: Boolean): Payload {
        // A null stored list is treated as empty.
        val source: List<VodStream> =
            SessionState.favorites.takeIf { it.isNotEmpty() }
                ?: (SessionStore.loadVodStreams(context)
                        ?: java.util.Collections.emptyList<VodStream>())

        val gson = SessionStore.gson

        val prefs = context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE)
        val cacheOwner = prefs.getString("cache_owner_v1", null)
        // Example: owner "abc" with 120 streams gives "abc|120", and a missing owner gives "|120".
        // Only the owner and the count enter the key, not the stream contents.
        val sourceKey = (cacheOwner ?: "") + "|" + source.size

        val cached = cachedResult
        if (!forceReload && cached != null && cached.sourceKey == sourceKey) {
            return cached
        }

        // Pre-seeded in list order so the later pass can keep that order.
        val streamsByCat = LinkedHashMap<String, MutableList<VodStream>>()
        for (catName in categoryNames) {
            streamsByCat[catName] = ArrayList()
        }

        for (vod in source) {
            val name = vod.name
            val normalized = name?.trim() ?: ""
            // Null or blank names cannot match and are skipped.
            if (normalized.isEmpty()) continue

            var matchedCat: String? = null
            for (catName in categoryNames) {
                if (normalized.contains(catName, true)) {
                    matchedCat = catName
                    break
                }
            }
            matchedCat?.let { streamsByCat[it]?.add(vod) }
        }

        val categories = ArrayList<VodCategory>()
        val categoriesWithStreams = LinkedHashMap<String, List<VodStream>>()
        // Ids are given only to non-empty categories. If just the first and third categories have
        // streams, they get "9000" and "9001".
        var catId = 9000
        for (catName in categoryNames) {
            val streamsList = streamsByCat[catName] ?: java.util.Collections.emptyList<VodStream>()
            if (streamsList.isNotEmpty()) {
                categoriesWithStreams[catName] = streamsList
                categories.add(VodCategory((catId++).toString(), catName, 0))
            }
        }

        val payload = Payload(categories, categoriesWithStreams, sourceKey)
        // Stored even when no category matched, so an empty result is also reused under the same
        // key.
        cachedResult = payload
        return payload
    }
}
