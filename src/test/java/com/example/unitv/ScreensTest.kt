package com.example.unitv

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.listeners.GameWebBridge
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.activities.EpgGuideActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.KidsActivity
import com.example.unitv.activities.PlayerActivity
import app.adapters.ContentAdapter
import com.example.unitv.models.LogicalChannel
import com.example.unitv.activities.SeriesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config

/** The screens home opens, on the catalogue the splash downloads from the stand-in behind the licence. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class ScreensTest {
    @Before
    fun signInAndDownload() = Session.signInAndDownload()

    /**
     * This builds the screen, waits until every expected text shows, then asserts with the whole
     * text list as the message, so a failure prints what was on screen.
     */
    private fun <T : Activity> shows(type: Class<T>, vararg expected: String): T {
        val screen = Robolectric.buildActivity(type).setup().get()
        Host.runUntil { Host.texts(screen).containsAll(expected.toList()) }
        val texts = Host.texts(screen)
        assertTrue(texts.toString(), texts.containsAll(expected.toList()))
        return screen
    }

    @Test
    fun liveTvGroupsTheQualitiesOfAChannel() { shows(CanaisActivity::class.java, "GLOBO", "HD · 2 opções") }

    @Test
    fun eachLiveTvMenuItemOpensItsScreen() {
        val live = shows(CanaisActivity::class.java, "GLOBO")
        for ((label, screen) in listOf("Canais" to CanaisActivity::class.java, "Filmes" to FilmesActivity::class.java, "Séries" to SeriesActivity::class.java)) {
            Host.tap(live, label)
            // The label is the assertion message, so a failure names the menu item.
            assertEquals(label, screen.name, Host.nextStarted()?.component?.className)
        }
    }

    /**
     * These are the GLOBO programme titles; a listing or EPG line for GLOBO must be one of them.
     */
    private val globo = listOf("Corujão", "Bom Dia Brasil", "Jornal Hoje", "Sessão da Tarde", "Novela das Seis", "Jornal Nacional", "Novela das Nove")

    @Test
    fun theGuideShowsTheProgrammesOfTheChosenChannelWithTheirTimesFromTheXmltv() {
        val guide = shows(EpgGuideActivity::class.java, "GLOBO", "SBT", "Programação disponível")
        Host.runUntil { "Agora e próximos horários de GLOBO." in Host.texts(guide) }
        val first = guide.programAdapter.items.first() as com.example.unitv.models.EpgListing
        // startTimestamp is in seconds, and Date takes milliseconds. The row must start with this
        // "HH:mm - " in the default locale and time zone.
        val start = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault()).format(java.util.Date(first.startTimestamp * 1000))
        val texts = Host.texts(guide)
        assertTrue(texts.toString(), first.title in globo && first.title in texts && texts.any { it.startsWith("$start - ") })
        // A plain one-word title whose length is a multiple of four is shown as it is, not decoded as Base64.
        // SBT's guide holds four of its five daily programmes, and one of these two at any hour.
        Host.tap(guide, "SBT")
        // first() throws when neither title is among SBT's listings, which fails the test.
        val plain = guide.programAdapter.items.map { (it as com.example.unitv.models.EpgListing).title }.first { it == "Desenhos" || it == "Reprises" }
        // A RecyclerView binds only the rows in view, so the row is scrolled to before its text is
        // looked for.
        guide.recyclerPrograms.scrollToPosition(guide.programAdapter.items.indexOfFirst { (it as com.example.unitv.models.EpgListing).title == plain })
        Host.runUntil { plain in Host.texts(guide) }
        assertTrue(Host.texts(guide).toString(), plain in Host.texts(guide))
        // "Desenhos" has 8 characters, a multiple of four, and must come back unchanged. The
        // encoded title must come back as "Jornal Hoje".
        assertEquals(listOf("Desenhos", "Jornal Hoje"), listOf("Desenhos", "Sm9ybmFsIEhvamU=").map { PlayerActivity.decodeText(it) })
    }

    @Test
    fun liveTvWithTheShortEpgRefusedShowsTheChannelsProgrammesFromTheXmltv() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // The saved account changes to proxy/proxy123 before the download, so the catalogue comes
        // from that account, whose short EPG is refused.
        Session.save(app, "proxy", "proxy123")
        assertTrue(Session.warmUp(app, "proxy", "proxy123"))
        val live = shows(CanaisActivity::class.java, "GLOBO")
        Host.tap(live, "GLOBO")
        val line = live.findViewById<android.widget.TextView>(R.id.epgLine1)
        Host.runUntil { line.text.contains(" • ") }
        // The line must read "HH:MM • title", with the title taken from GLOBO's XMLTV programmes.
        assertTrue(line.text.toString(), line.text.matches(Regex("\\d\\d:\\d\\d • (.+)")) && line.text.toString().substringAfter(" • ") in globo)
    }

    @Test
    fun moviesAndSeriesCountTheCatalogue() {
        shows(FilmesActivity::class.java, "Total Disponíveis: 15")
        shows(SeriesActivity::class.java, "Total Disponíveis: 3")
    }

    @Test
    fun kidsListsTheCartoonCategoriesOfTheCatalogueAndASearchKeepsTheMatchingOnes() {
        val kids = shows(KidsActivity::class.java, "Naruto", "Toy Story", "Shrek", "Naruto o Filme")
        assertTrue(Host.texts(kids).toString(), listOf("Ação", "Terror", "Adultos", "Missão Resgate").none { it in Host.texts(kids) })
        kids.findViewById<android.view.View>(R.id.search_layout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.EditText>(R.id.search_input).setText("toy")
        dialog.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        // The condition is never true, so this just runs for the whole bound of 2 and lets the
        // filtered list settle.
        Host.runUntil(2) { false }
        val texts = Host.texts(kids)
        assertTrue(texts.toString(), "Toy Story" in texts && "Naruto" !in texts && "Shrek" !in texts)
    }

    @Test
    fun liveTvFromTheMoviesScreenListsTheCategoriesAndTheChannelsOfTheChosenOne() {
        val movies = shows(FilmesActivity::class.java, "Canais")
        movies.findViewById<android.view.View>(R.id.navLiveFragment).performClick()
        Host.runUntil { Host.texts(movies).containsAll(listOf("Abertos", "Esportes")) }
        Host.tap(movies, "Esportes")
        Host.runUntil { "ESPN" in Host.texts(movies) }
        assertTrue(Host.texts(movies).toString(), "ESPN" in Host.texts(movies) && "GLOBO" !in Host.texts(movies))
    }

    @Test
    fun aMovieAddedDaysAgoIsUnderRecentes() {
        // "Lancados" has no accent because the label must match the screen exactly.
        val movies = shows(FilmesActivity::class.java, "Recentes Lancados (1)")
        Host.tap(movies, "Recentes Lancados (1)")
        Host.runUntil { "Planeta Azul" in Host.texts(movies) }
        assertTrue(Host.texts(movies).toString(), "Planeta Azul" in Host.texts(movies) && "Missão Resgate" !in Host.texts(movies))
    }

    @Test
    fun aGameFromTheSchedulePlaysTheBestQualityOfItsChannel() {
        val screen = Robolectric.buildActivity(CanaisJogosActivity::class.java).setup().get()
        assertTrue(screen.assets.open("jogos.html").reader().readText().contains("Android.openGame("))
        // The page calls the bridge; under Robolectric the WebView runs no script, so the call is made as the page makes it.
        val bridge = shadowOf(screen.webViewJogos).getJavascriptInterface("Android") as GameWebBridge
        bridge.openGame("""{"competicao":"Libertadores","horario":"21:30","times":{"time1":{"nome":"Grêmio"},"time2":{"nome":"Boca"}},"canais":[{"nome":"ESPN"}]}""")
        Host.runUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.dialog_game_channel_recycler)
        // The dialog's list is never laid out on its own, and findViewHolderForAdapterPosition
        // finds nothing until it is.
        list.measure(0, 0); list.layout(0, 0, 800, 600)
        assertEquals(listOf("Grêmio x Boca", "Libertadores • 21:30", "1 canal disponível"), listOf(R.id.dialog_game_title, R.id.dialog_game_subtitle, R.id.dialog_game_badge).map { dialog.findViewById<android.widget.TextView>(it).text.toString() })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val played = Host.nextStarted()!!
        assertEquals("LightPlayerActivity", played.component!!.shortClassName.substringAfterLast('.'))
        // The stream URL is base/live/user/password/id.m3u8, and 202 is the stream expected for
        // ESPN's best quality.
        assertTrue(played.getStringExtra("EXTRA_URL")!!, played.getStringExtra("EXTRA_URL")!!.endsWith("/live/demo/demo123/202.m3u8"))
        // Left for another app and back, the channel plays again.
        val light = Robolectric.buildActivity(com.example.unitv.activities.LightPlayerActivity::class.java, played).setup()
        // This is a full leave-and-return lifecycle round trip.
        light.pause().stop().restart().start().resume()
        val exo = light.get().player!!
        // The same player must still be attached to the view and still be on stream 202.
        assertTrue(exo === light.get().playerView.player && exo.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/202.m3u8"))
    }

    @Test
    fun aSecondTapOnThePlayingChannelOpensItFullScreenAndAnAdultOneAsksForThePin() {
        val screen = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        Host.runUntil { Host.texts(screen).contains("GLOBO") }
        val list = screen.findViewById<RecyclerView>(R.id.channelList)
        fun tap(name: String) {
            val position = (list.adapter as ContentAdapter).items.indexOfFirst { (it as LogicalChannel).displayName == name }
            // The 4000 px height lets rows far down the list be bound and found.
            list.measure(0, 0); list.layout(0, 0, 800, 4000)
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            // This lets the work the click posted run.
            Host.runUntil(2) { false }
        }
        tap("CANAL ADULTO XXX")
        assertTrue(ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.inputPin) != null)
        // The PIN dialog is dismissed so it doesn't stay open over the GLOBO taps.
        ShadowDialog.getLatestDialog().dismiss()
        tap("GLOBO")
        // The first tap only plays GLOBO in place, so no screen is started.
        assertEquals(null, Host.nextStarted())
        tap("GLOBO")
        val full = Host.nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, full.component!!.className)
        assertTrue(full.getStringExtra("extra_primary_url")!!, full.getStringExtra("extra_primary_url")!!.endsWith("/live/demo/demo123/101.m3u8"))
        assertTrue(full.getStringExtra("extra_fallback_url")!!.startsWith("https://"))
    }

    /** The full-screen player started on Globo HD, as live TV starts it. */
    private fun globoFullScreen(): PlayerActivity {
        // The trim avoids a double slash, since the property may end with '/' (as Session's
        // default does).
        val base = System.getProperty("stub.xc").trimEnd('/')
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("extra_primary_url", "$base/live/demo/demo123/101.m3u8").putExtra("extra_channel_name", "Globo HD")
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    @Test
    fun withNoChannelsInTheSessionLeftInFullScreenOpensTheEmptyChannelList() {
        // An empty list checks that the overlay still opens with nothing in it.
        com.example.unitv.utils.SessionState.liveStreams = emptyList()
        val player = globoFullScreen()
        player.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(android.view.View.VISIBLE, player.channelListOverlay.visibility)
    }

    @Test
    fun anOwnPlayerStandingInForTheSharedOneIsReleasedAtStop() {
        val base = System.getProperty("stub.xc").trimEnd('/')
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("extra_primary_url", "$base/live/demo/demo123/101.m3u8").putExtra("extra_keep_shared_player", true)
        val screen = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        // What the screen does when the shared player fails: it builds a player of its own.
        screen.get().recreatePlayer()
        val own = screen.get().player!!
        screen.pause().stop()
        // A player the screen built itself must be released at stop.
        assertTrue(own.isReleased)
    }

    @Test
    fun aRefusedPinForAnAdultChannelInFullScreenSaysSoAndTheEarlierChannelPlaysOn() {
        val player = globoFullScreen()
        player.playChannel(com.example.unitv.utils.SessionState.liveStreams.first { it.name == "Canal Adulto XXX" })
        // Cancel counts as a refused PIN.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btnCancel).performClick()
        assertEquals("PIN incorreto. Acesso negado.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        val exo = player.player!!
        assertTrue(exo.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/101.m3u8"))
        // Buffering with playWhenReady true shows stream 101 was neither stopped nor replaced.
        assertEquals(androidx.media3.common.Player.STATE_BUFFERING, exo.playbackState)
        assertTrue(exo.playWhenReady)
    }

    @Test
    fun fullScreenShowsNowAndNextOfTheChannelOnEnter() {
        val player = globoFullScreen()
        player.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER))
        Host.runUntil { Host.texts(player).any { it.startsWith("Agora (") } }
        assertTrue(Host.texts(player).toString(), Host.texts(player).any { it.startsWith("Agora (") } && Host.texts(player).any { it.startsWith("A seguir (") })
    }

    @Test
    fun aStallInFullScreenSwitchesToTheChannelsOtherQualityAndSaysSo() {
        val player = globoFullScreen()
        player.playChannel(com.example.unitv.utils.SessionState.liveStreams.first { it.name == "Globo HD" })
        // The stall check the player's listener posts while the stream buffers, as it runs when due.
        app.listeners.HideOverlayRunnable(player, 0).run()
        // Globo FHD is Globo HD's other quality, and its stream is 102.
        assertEquals("Travamento detectado: Globo FHD", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(player.player!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/102.m3u8"))
    }

    @Test
    fun theFullScreenChannelListShowsTheFavouriteChannelsUnderFavoritos() {
        // commit writes at once, so the favourite is saved before the player reads it. With only
        // "103" favourited, Favoritos must show SBT HD and not Globo FHD.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("AppFavorites", 0).edit().putString("favoriteLive", "[\"103\"]").commit()
        val player = globoFullScreen()
        player.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT))
        Host.tap(player, "Favoritos")
        Host.runUntil { "SBT HD" in Host.texts(player) }
        assertTrue(Host.texts(player).toString(), "SBT HD" in Host.texts(player) && "Globo FHD" !in Host.texts(player))
    }
}
