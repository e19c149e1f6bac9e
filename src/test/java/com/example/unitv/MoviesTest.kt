package com.example.unitv

import android.widget.TextView
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.VodPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class MoviesTest {
    @Before
    fun signIn() = Session.signIn()

    @Test
    fun aMovieShowsItsDetailsAndPlaysFromTheSessionServer() {
        // A low-memory device, where the details screen lets its images go while it is stopped.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager::class.java)).setIsLowRamDevice(true)
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), FilmeDetalhesActivity::class.java)
            .putExtra("extra_vod_name", "Missão Resgate").putExtra("extra_vod_id", 5001).putExtra("extra_vod_ext", "mp4")
        val screen = Robolectric.buildActivity(FilmeDetalhesActivity::class.java, intent).setup()
        val details = screen.get()
        val plot = "Uma equipe de elite tem 24 horas para resgatar reféns numa plataforma de petróleo."
        Host.runUntil { plot in Host.texts(details) }
        assertTrue(Host.texts(details).toString(), Host.texts(details).containsAll(listOf(plot, "Ana Souza", "Pedro Lima")))
        details.findViewById<android.view.View>(R.id.btn_play).performClick()
        // Stopped after Play, as when the player opens, so the low-memory screen drops its images
        // here.
        screen.pause().stop()
        val play = Host.nextStarted()!!
        assertEquals(VodPlayerActivity::class.java.name, play.component!!.className)
        val player = Robolectric.buildActivity(VodPlayerActivity::class.java, play).setup().get()
        // Gives the player time to set its media item.
        Host.runUntil(3) { false }
        // trimEnd keeps a single slash: the base ends with / and the path starts with one.
        assertEquals(System.getProperty("stub.xc").trimEnd('/') + "/movie/demo/demo123/5001.mp4",
            player.findViewById<androidx.media3.ui.PlayerView>(R.id.playerViewVod).player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // Back from the player, the poster shows again.
        screen.restart().start().resume()
        assertTrue(details.findViewById<android.widget.ImageView>(R.id.filme_poster).drawable != null)
    }

    @Test
    fun aHorrorMovieKeepsItsGenreWhenTmdbsDetailsArrive() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), FilmeDetalhesActivity::class.java)
            .putExtra("extra_vod_name", "A Casa do Fim da Rua").putExtra("extra_vod_id", 5008).putExtra("extra_vod_ext", "mp4")
        val details = Robolectric.buildActivity(FilmeDetalhesActivity::class.java, intent).setup().get()
        Host.runUntil { "Clara Nunes" in Host.texts(details) }
        // Once Clara Nunes is shown, the TMDB details are in. The genre must still be Terror, with
        // no Mistério.
        assertTrue(Host.texts(details).toString(), "Clara Nunes" in Host.texts(details) && "Terror" in Host.texts(details) && "Mistério" !in Host.texts(details))
    }

    @Test
    fun theFavouriteButtonAddsTheMovieToFavouritesAndRemovesItAgain() {
        assertTrue(Session.warmUp(RuntimeEnvironment.getApplication()))
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), FilmeDetalhesActivity::class.java)
            .putExtra("extra_vod_name", "Missão Resgate").putExtra("extra_vod_id", 5001).putExtra("extra_vod_ext", "mp4")
        val details = Robolectric.buildActivity(FilmeDetalhesActivity::class.java, intent).setup().get()
        // The first click adds the movie (1 favourite) and the second removes it (0). A new movies
        // screen is built each time so it reads the saved favourites.
        for (count in listOf(1, 0)) {
            details.findViewById<android.view.View>(R.id.btn_favorito).performClick()
            val movies = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
            Host.runUntil { "Favoritos ($count)" in Host.texts(movies) }
            assertTrue(Host.texts(movies).toString(), "Favoritos ($count)" in Host.texts(movies))
        }
    }

    @Test
    fun anAdultMovieAsksForThePinAndStaysShutOnceThePinLocks() {
        assertTrue(Session.warmUp(RuntimeEnvironment.getApplication()))
        val movies = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
        val grid = movies.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.moviesRecyclerView)
        Host.runUntil { (grid.adapter?.itemCount ?: 0) > 0 }
        // Scrolled into view first, because tap only finds views that are laid out.
        grid.scrollToPosition((grid.adapter as app.adapters.VodStreamAdapter).streams.indexOfFirst { it.name == "Noite Adulta XXX" })
        Host.tap(movies, "Noite Adulta XXX")
        val pin = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Five tries with 0000; no player may start at any point.
        repeat(5) {
            pin.findViewById<android.widget.EditText>(R.id.inputPin).setText("0000")
            pin.findViewById<android.view.View>(R.id.btnOk).performClick()
        }
        assertEquals(null, Host.nextStarted())
    }

    @Test
    fun theMoviesScreenLeftWhileItReadsTheDiskCacheReadsItAgainWhenShownAgain() {
        assertTrue(Session.warmUp(RuntimeEnvironment.getApplication()))
        // Empties the in-memory session and marks warm-up not ready, so the screen has to read the
        // disk cache.
        com.example.unitv.utils.SessionStore.clear()
        com.example.unitv.utils.SessionWarmupState.ready = false
        val screen = Robolectric.buildActivity(FilmesActivity::class.java).create().start()
        val fragments = screen.get().supportFragmentManager
        val movies = fragments.fragments.first { it is app.ui2.FilmesFragment }
        // Detached while the disk read runs in the background, so its result arrives while the
        // fragment is not shown.
        fragments.beginTransaction().detach(movies).commitNow()
        // Real time for the background read to finish while the fragment is detached.
        Thread.sleep(500)
        Host.runUntil(1) { false }
        fragments.beginTransaction().attach(movies).commitNow()
        screen.resume()
        // 15 is the number of movies the warm-up cached on disk, the same count CatalogueTest
        // checks.
        Host.runUntil { "Total Disponíveis: 15" in Host.texts(screen.get()) }
        assertTrue(Host.texts(screen.get()).toString(), "Total Disponíveis: 15" in Host.texts(screen.get()))
    }
}
