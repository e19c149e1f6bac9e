package com.example.unitv

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The settings menu behind the licence: history clearing and the app reset. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun signInAndDownload() = Session.signInAndDownload()

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun moviesShow(label: String) {
        val movies = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
        // Continuar Assistindo is the third category
        movies.findViewById<RecyclerView>(R.id.categoriesRecyclerView).scrollToPosition(2)
        Host.runUntil { Host.texts(movies).contains(label) }
        assertTrue(Host.texts(movies).toString(), Host.texts(movies).contains(label))
    }

    @Test
    fun clearingTheMovieHistoryEmptiesContinueWatching() {
        // Where VodPlayerActivity leaves a movie stopped at one minute of ninety.
        app.getSharedPreferences("vod_resume", Context.MODE_PRIVATE).edit()
            .putLong("vod_5001", 60_000).putLong("vod_dur_5001", 5_400_000).commit()
        // One resume entry must count as one movie under Continuar Assistindo.
        moviesShow("Continuar Assistindo (1)")
        Host.tap(settings(), "Limpar histórico de filmes")
        moviesShow("Continuar Assistindo (0)")
    }

    @Test
    fun resetClearsTheSessionAndStartsAgainAtTheSplash() {
        Host.tap(settings(), "Zerar Aplicativo")
        assertEquals(SplashActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        // The reset must remove the saved username along with the rest of the session.
        assertEquals(null, app.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).getString("username", null))
    }

    @Test
    fun changingThePinAsksForTheCurrentOne() {
        val screen = settings()
        Host.tap(screen, "Controle dos pais")
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        fun change(current: String, new: String): String {
            dialog.findViewById<android.widget.EditText>(R.id.editCurrent).setText(current)
            dialog.findViewById<android.widget.EditText>(R.id.editNew).setText(new)
            dialog.findViewById<android.widget.EditText>(R.id.editConfirm).setText(new)
            dialog.findViewById<android.view.View>(R.id.btnSave).performClick()
            // The 9999 default means an unset PIN reads as the default one.
            return app.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE).getString("parental_pin_value", "9999")!!
        }
        assertEquals("9999", change("1234", "4321"))
        assertEquals("PIN atual incorreto.", dialog.findViewById<android.widget.TextView>(R.id.txtMsg).text.toString())
        assertEquals("4321", change("9999", "4321"))
    }
}
