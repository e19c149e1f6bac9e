package com.example.unitv

import app.listeners.PlayerEventListener
import android.content.Intent
import android.view.View
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.activities.SeriesPlayerActivity
import com.example.unitv.utils.SessionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class SeriesTest {
    @Test
    fun aSeriesOpensItsSeasonsAndAnEpisodePlaysFromTheSessionServer() {
        Session.signIn()
        val app = RuntimeEnvironment.getApplication()
        Session.warmUp(app)
        val serie = SessionState.series.first { it.name == "Estrada Perdida" }
        val info = Robolectric.buildActivity(InfoSeriesActivity::class.java, Intent(app, InfoSeriesActivity::class.java).putExtra("serie", serie)).setup().get()
        info.findViewById<View>(R.id.rlbtnAssistirSeriesInfo).performClick()
        // The seasons screen is built from the intent the info screen started, so it gets the same
        // extras.
        val seasons = Robolectric.buildActivity(SeriesDetalheActivity::class.java, Host.nextStarted()).setup().get()
        Host.runUntil { "E2: A Estrada" in Host.texts(seasons) }
        assertTrue(Host.texts(seasons).toString(), Host.texts(seasons).containsAll(listOf("Temp. 1", "Temp. 2", "E1: Partida", "E2: A Estrada")))
        // The first child is the first episode row, E1.
        seasons.findViewById<RecyclerView>(R.id.rvEpisodes).getChildAt(0).performClick()
        val screen = Robolectric.buildActivity(SeriesPlayerActivity::class.java, Host.nextStarted()).setup()
        val player = screen.get()
        val view = player.window.decorView.findViewById<View>(R.id.player_view) as PlayerView
        // Episodes play from base/series/user/password/id.mp4 on the session's server.
        assertEquals(System.getProperty("stub.xc").trimEnd('/') + "/series/demo/demo123/700101.mp4",
            view.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // At the end of the episode (as the player reports it) the next one of the queue plays.
        PlayerEventListener(0, view.player!!, player).onPlaybackStateChanged(androidx.media3.common.Player.STATE_ENDED)
        // Index 1 is the second item of the queue, episode 700102.
        assertEquals(1, view.player!!.currentMediaItemIndex)
        assertTrue(view.player!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/700102.mp4"))
        assertTrue(view.player!!.playWhenReady)
        // Left for another app and back, the same episode plays on.
        screen.pause().stop().restart().start().resume()
        assertEquals(1, view.player!!.currentMediaItemIndex)
        assertTrue(view.player!!.playWhenReady)
    }

    @Test
    fun aSeriesCardOpensItsInfoAndEachButtonOfTheScreenDoesItsJob() {
        Session.signInAndDownload()
        val screen = Robolectric.buildActivity(com.example.unitv.activities.SeriesActivity::class.java).setup().get()
        Host.tap(screen, "Estrada Perdida")
        val info = Host.nextStarted()!!
        assertEquals(InfoSeriesActivity::class.java.name, info.component!!.className)
        assertEquals("Estrada Perdida", (info.getSerializableExtra("serie") as com.example.unitv.models.Series).name)
        fun press(label: String) = Host.tap(screen, label)
        // Each check takes the next started screen, so every button press must start exactly one.
        press("Início")
        assertEquals(com.example.unitv.activities.CanaisActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        press("Filmes")
        assertEquals(com.example.unitv.activities.FilmesActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        press("Ajustes")
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_settings) != null)
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss()
        press("Buscar")
        Host.runUntil { screen.findViewById<View>(R.id.inputSearch) != null }
        screen.findViewById<android.widget.EditText>(R.id.inputSearch).setText("perdid")
        Host.runUntil { Host.texts(screen).containsAll(listOf("A Ilha Perdida", "Estrada Perdida")) }
        assertTrue(Host.texts(screen).toString(), Host.texts(screen).containsAll(listOf("A Ilha Perdida", "Estrada Perdida")))
    }

    @Test
    fun withNothingInMemoryTheScreenListsTheAccountsSeriesFromTheDiskCache() {
        Session.signInAndDownload()
        // This empties only the in-memory session. The disk cache written by warmUp stays, and the
        // screen must load from it.
        com.example.unitv.utils.SessionStore.clear()
        val screen = Robolectric.buildActivity(com.example.unitv.activities.SeriesActivity::class.java).setup().get()
        Host.runUntil { "Estrada Perdida" in Host.texts(screen) }
        assertTrue(Host.texts(screen).toString(), Host.texts(screen).containsAll(listOf("Total Disponíveis: 3", "Estrada Perdida")))
    }

    @Test
    fun aSeriesWhoseYearDiffersFromTmdbsStillShowsTmdbsDetails() {
        Session.signInAndDownload()
        val serie = SessionState.series.first { it.name == "Bob Esponja" }
        val info = Robolectric.buildActivity(InfoSeriesActivity::class.java, Intent(RuntimeEnvironment.getApplication(), InfoSeriesActivity::class.java).putExtra("serie", serie)).setup().get()
        // The cast and the episode length are TMDB's (the server gives neither).
        Host.runUntil(15) { "Wallace Mendes" in Host.texts(info) }
        assertTrue(Host.texts(info).toString(), Host.texts(info).containsAll(listOf("Wallace Mendes", "00:11:00")))
    }

    @Test
    fun theCategorySearchGivesEveryCategoryBackOnceClearedAndAChosenCategoryStaysChosenOnReturn() {
        Session.signInAndDownload()
        val screen = Robolectric.buildActivity(com.example.unitv.activities.SeriesActivity::class.java).setup()
        Host.runUntil { "Desenhos (1)" in Host.texts(screen.get()) }
        val search = screen.get().findViewById<android.widget.EditText>(R.id.category_search_input)
        search.setText("drama")
        // Clearing the search must bring every category back, not keep the "drama" filter.
        search.setText("")
        Host.runUntil { "Desenhos (1)" in Host.texts(screen.get()) }
        assertTrue(Host.texts(screen.get()).toString(), Host.texts(screen.get()).containsAll(listOf("Séries Drama (1)", "Desenhos (1)")))
        search.setText("des")
        Host.tap(screen.get(), "Desenhos (1)")
        // pause/resume must not reset the chosen category to the first one.
        screen.pause().resume()
        Host.runUntil(1) { false }
        assertTrue(Host.texts(screen.get()).toString(), "Bob Esponja" in Host.texts(screen.get()) && "Estrada Perdida" !in Host.texts(screen.get()))
    }

    @Test
    fun aSeasonListTakesANewListWhole() {
        val seasons = app.adapters.ContentAdapter(listOf("1", "2"), com.example.unitv.utils.DispatchCallback(8, null, null))
        // setItems replaces the list as a whole and does not append to it.
        seasons.setItems(listOf("3"))
        assertEquals(listOf("3"), seasons.items)
    }
}
