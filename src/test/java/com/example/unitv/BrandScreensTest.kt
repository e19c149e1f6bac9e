package com.example.unitv

import android.app.Activity
import com.example.unitv.activities.DisneyActivity
import com.example.unitv.activities.GloboplayActivity
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.NetflixActivity
import com.example.unitv.activities.ParamountActivity
import com.example.unitv.activities.PrimeVideoActivity
import com.example.unitv.activities.StarActivity
import com.example.unitv.activities.VodPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The brand screens, started by intent as the host would, each filtering the cached catalogue its own way. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class BrandScreensTest {
    @Before
    fun signInAndDownload() = Session.signInAndDownload()

    /** Starts [type] and checks that it shows exactly [titles] among the stand-in's titles. */
    private fun <T : Activity> shows(type: Class<T>, vararg titles: String): T {
        val screen = Robolectric.buildActivity(type).setup().get()
        // If time runs out, nothing fails here; the assert below then reports what was shown.
        Host.runUntil { Host.texts(screen).containsAll(titles.toList()) }
        val catalogue = listOf("Missão Resgate", "A Ilha Perdida", "Toy Story", "Faroeste Caboclo", "Suspense na Madrugada", "Disney Reino Encantado", "Noite Adulta XXX", "Estrada Perdida")
        // Exact and ordered: the given titles must appear in view order, and no other catalogue
        // title may show.
        assertEquals(titles.toList(), Host.texts(screen).filter { it in catalogue })
        return screen
    }

    @Test
    fun disneyShowsItsCategoriesAndAMoviePlays() {
        val screen = shows(DisneyActivity::class.java, "A Ilha Perdida", "Disney Reino Encantado")
        Host.tap(screen, "Disney Reino Encantado")
        val played = Host.nextStarted()!!
        assertEquals(VodPlayerActivity::class.java.name, played.component!!.className)
        assertEquals(5011, played.getIntExtra("extra_vod_id", -1))
    }

    @Test
    fun globoplayMatchesTitles() { shows(GloboplayActivity::class.java, "Faroeste Caboclo") }

    @Test
    fun paramountMatchesTitles() { shows(ParamountActivity::class.java, "Suspense na Madrugada") }

    @Test
    fun primeVideoMatchesTitles() { shows(PrimeVideoActivity::class.java, "Suspense na Madrugada") }

    @Test
    fun starListsItsCategoriesAndASeriesOpensItsInfo() {
        val screen = shows(StarActivity::class.java, "A Ilha Perdida")
        // The series is only listed after its category is tapped.
        Host.tap(screen, "Séries Drama")
        Host.tap(screen, "Estrada Perdida")
        assertEquals(InfoSeriesActivity::class.java.name, Host.nextStarted()!!.component!!.className)
    }

    @Test
    fun netflixShowsTheCartoonCategoriesOfTheCatalogue() { shows(NetflixActivity::class.java, "Toy Story") }
}
