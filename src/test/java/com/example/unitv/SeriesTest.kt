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
        val seasons = Robolectric.buildActivity(SeriesDetalheActivity::class.java, Host.nextStarted()).setup().get()
        Host.runUntil { "E2: A Estrada" in Host.texts(seasons) }
        assertTrue(Host.texts(seasons).toString(), Host.texts(seasons).containsAll(listOf("Temp. 1", "Temp. 2", "E1: Partida", "E2: A Estrada")))
        seasons.findViewById<RecyclerView>(R.id.rvEpisodes).getChildAt(0).performClick()
        val player = Robolectric.buildActivity(SeriesPlayerActivity::class.java, Host.nextStarted()).setup().get()
        val view = player.window.decorView.findViewById<View>(R.id.player_view) as PlayerView
        assertEquals(System.getProperty("stub.xc").trimEnd('/') + "/series/demo/demo123/700101.mp4",
            view.player!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        // At the end of the episode (as the player reports it) the next one of the queue plays.
        PlayerEventListener(0, view.player!!, player).onPlaybackStateChanged(androidx.media3.common.Player.STATE_ENDED)
        assertEquals(1, view.player!!.currentMediaItemIndex)
        assertTrue(view.player!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/700102.mp4"))
        assertTrue(view.player!!.playWhenReady)
    }
}
