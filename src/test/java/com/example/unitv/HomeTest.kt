package com.example.unitv

import android.view.View
import android.widget.TextView
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.activities.MainActivity
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Home, behind the licence: a saved session of the stand-in's active account. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class HomeTest {
    @Before
    fun signIn() = Session.signIn()

    private fun home(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Home is ready once the hero synopsis is neither empty nor the loading text.
        Host.runUntil { home.heroTxtDesc.text.toString() !in listOf("", "Carregando sinopse...") }
        return home
    }

    @Test
    fun homeOpensOnTheCatalogueWithTheHeroSynopsisAndTheExpiry() {
        val home = home()
        val texts = Host.texts(home)
        // The hero rotates; whichever movie it shows, it shows that movie's synopsis from get_vod_info.
        val movie = movies().first { it["name"].asString == home.heroTxtName.text.toString() }
        assertEquals(movie["plot"].asString, home.heroTxtDesc.text.toString())
        assertTrue(texts.toString(), "Toy Story" in texts)
        assertTrue(texts.toString(), "Vence em: 01/01/2100" in texts)
    }

    @Test
    fun aMenuItemUnderMaintenanceShowsTheMessageAndOneInServiceOpensItsScreen() {
        val home = home()
        menuItem(home, "Séries").performClick()
        // Gives a toast or a started activity time to arrive before checking that none was
        // started.
        Host.runUntil(2) { false }
        assertEquals("Séries em manutenção. Voltamos em breve.", ShadowToast.getTextOfLatestToast())
        assertNull(Host.nextStarted())
        menuItem(home, "Filmes").performClick()
        assertEquals(FilmesActivity::class.java.name, Host.nextStarted()!!.component!!.className)
    }

    private fun movies() = JsonParser.parseString(File(System.getProperty("stubs.dir"), "data/xc.json").readText())
        .asJsonObject["vod_streams"].asJsonArray.map { it.asJsonObject }

    /** The menu row whose title is [title]. */
    private fun menuItem(home: MainActivity, title: String): View {
        val row = home.recyclerHome
        // Only rows that are laid out are children, so a menu item scrolled off screen is not
        // found.
        for (i in 0 until row.childCount) {
            val item = row.getChildAt(i)
            if (item.findViewById<TextView>(R.id.menu_title)?.text?.toString() == title) return item
        }
        error("no menu item $title in ${Host.texts(home)}")
    }

    @Test
    fun aChannelMadeFavouriteInLiveTvShowsOnHomeAndOpensFullScreen() {
        assertTrue(Session.warmUp(RuntimeEnvironment.getApplication()))
        val live = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        Host.tap(live, "GLOBO")
        Host.tap(live, "Favorito")
        val home = home()
        Host.tap(home, "Globo HD")
        val full = Host.nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, full.component!!.className)
        // Plays the session server's live URL for stream 101 as HLS, with an https fallback.
        assertTrue(full.getStringExtra("extra_primary_url")!!.endsWith("/live/demo/demo123/101.m3u8"))
        assertTrue(full.getStringExtra("extra_fallback_url")!!.startsWith("https://"))
    }

    @Test
    fun reloadFetchesTheListsAgainFromTheServer() {
        val home = home()
        home.findViewById<View>(R.id.profileButton).performClick()
        // Reload goes back to the server, so it gets up to 15 seconds instead of the default 10.
        Host.runUntil(15) { ShadowToast.getTextOfLatestToast() == "Lista atualizada!" }
        assertEquals("Lista atualizada!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAccountButtonShowsTheProfileOfTheSession() {
        val home = home()
        // searchButton is the view that opens ProfileInfoDialog.
        home.findViewById<View>(R.id.searchButton).performClick()
        Host.runUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null }
        val profile = home.supportFragmentManager.findFragmentByTag("ProfileInfoDialog") as androidx.fragment.app.DialogFragment
        val lines = Host.texts(profile.requireView())
        assertTrue(lines.toString(), lines.containsAll(listOf("Usuário: demo", "Status: Active", "Vence em: 01/01/2100")))
    }

    @Test
    fun anAccountEndingInThreeDaysIsWarnedOnHome() {
        assertTrue(Session.warmUp(RuntimeEnvironment.getApplication()))
        val user = com.example.unitv.utils.SessionState.userInfo!!
        // exp_date is in seconds since the epoch: now + 3 × 86,400 + 3,600 = now + 262,800. The
        // extra hour keeps a whole-day count at 3 while the test runs.
        com.example.unitv.utils.SessionState.userInfo = user.copy(exp_date = System.currentTimeMillis() / 1000 + 3 * 86_400 + 3_600)
        val alert = try {
            home()
            Host.runUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null }
            Host.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)
        } finally {
            // Restored in finally so that later tests see the stored user.
            com.example.unitv.utils.SessionState.userInfo = user
        }
        assertTrue(alert.toString(), alert.containsAll(listOf("Sua assinatura vence em 3 dias.", "Copiar chave", "RENOVE AGORA")))
    }

    @Test
    fun aFavouriteChannelWithNoLogoKeepsThePlaceholderOnACardThatWasLoadingALogo() {
        assertTrue(Session.warmUp(RuntimeEnvironment.getApplication()))
        val home = home()
        val favourites = home.getSharedPreferences("AppFavorites", 0)
        // The favourite switches from 101 to 104 with 50 ms between, so the card is reused while
        // 101's logo may still be loading.
        for (id in listOf(101, 104)) {
            favourites.edit().putString("favoriteLive", "[\"$id\"]").commit()
            home.refreshFavorites()
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
        Host.runUntil(3) { false }
        // With a single favourite, child 0 is its card.
        val card = home.recyclerChannels.getChildAt(0)
        assertEquals("Record SD", card.findViewById<TextView>(R.id.txtChannelCardName).text.toString())
        // After the switch the card shows 104's name and must still hold a BitmapDrawable.
        assertEquals("BitmapDrawable", card.findViewById<android.widget.ImageView>(R.id.imgChannelCardIcon).drawable.javaClass.simpleName)
    }
}
