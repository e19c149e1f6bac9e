package com.example.unitv

import android.view.View
import android.widget.EditText
import com.example.unitv.activities.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Search over the cached catalogue, behind the licence. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class SearchTest {
    @Before
    fun signInAndDownload() = Session.signInAndDownload()

    private val screen by lazy { Robolectric.buildActivity(SearchActivity::class.java).setup().get() }

    private fun type(text: String, until: () -> Boolean) {
        screen.findViewById<EditText>(R.id.inputSearch).setText(text)
        Host.runUntil(done = until)
    }

    @Test
    fun partOfANameFindsMoviesAndSeriesAndANonsenseTextFindsNothing() {
        type("perdid") { Host.texts(screen).contains("Estrada Perdida") }
        assertTrue(Host.texts(screen).toString(), Host.texts(screen).containsAll(listOf("A Ilha Perdida", "Estrada Perdida")))
        // "zzqx" matches nothing, so the empty message shows and the result list is GONE.
        type("zzqx") { screen.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rvSearchResult).visibility)
    }

    @Test
    fun anAdultTitleAsksForThePinBeforeItPlays() {
        type("adulta") { Host.texts(screen).contains("Noite Adulta XXX") }
        Host.tap(screen, "Noite Adulta XXX")
        assertNotNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.inputPin))
        // Nothing may start until the PIN is given.
        assertNull(Host.nextStarted())
    }
}
