package com.example.unitv

import android.app.Activity
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.EpgGuideActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.KidsActivity
import com.example.unitv.activities.SeriesActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.Stubs

/** The screens home opens, on the catalogue the splash downloads from the stand-in behind the licence. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class ScreensTest {
    @Before
    fun signInAndDownload() {
        Stubs.start()
        Host.createProviders()
        val app = RuntimeEnvironment.getApplication()
        Session.save(app)
        assertTrue(Session.warmUp(app))
    }

    private fun <T : Activity> shows(type: Class<T>, vararg expected: String) {
        val screen = Robolectric.buildActivity(type).setup().get()
        Host.runUntil { Host.texts(screen).containsAll(expected.toList()) }
        val texts = Host.texts(screen)
        assertTrue(texts.toString(), texts.containsAll(expected.toList()))
    }

    @Test
    fun liveTvGroupsTheQualitiesOfAChannel() = shows(CanaisActivity::class.java, "GLOBO", "HD · 2 opções")

    @Test
    fun theGuideListsTheChannelsThatHaveAProgramme() = shows(EpgGuideActivity::class.java, "GLOBO", "SBT", "Programação disponível")

    @Test
    fun moviesAndSeriesCountTheCatalogue() {
        shows(FilmesActivity::class.java, "Total Disponíveis: 12")
        shows(SeriesActivity::class.java, "Total Disponíveis: 3")
    }

    @Test
    fun kidsShowsTheCategoriesAndTheProgramsOfTheFirst() = shows(KidsActivity::class.java, "Infantil", "Missão Resgate", "Perseguição Final")
}
