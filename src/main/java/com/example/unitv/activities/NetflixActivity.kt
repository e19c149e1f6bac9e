/*
 * Hosts NetflixFragment in a full-screen activity after restoring session data. Each SessionState
 * field that is empty is filled from SessionStore, the view model's loadData runs, and the
 * fragment is added on first creation. Back presses are consumed, so the back key never leaves
 * this screen.
 */
package com.example.unitv.activities

import viewmodel.ChannelGuideViewModel
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import com.example.unitv.R
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import app.ui2.NetflixFragment

class NetflixActivity : AppCompatActivity() {

    /**
     * The view model is scoped to the activity, so fragments can share the same instance.
     */
    val viewModel: ChannelGuideViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_netflix)

        // Restore last session if SessionState is empty
        if (SessionState.userInfo == null) {
            // A null result from the store leaves SessionState untouched; the other restore steps
            // below follow the same rule.
            val saved = SessionStore.loadUserInfo(this)
            if (saved != null) {
                SessionState.userInfo = saved
            }
        }

        // Each list is restored only when it is null or empty, so data already in memory is never
        // overwritten by stored copies.
        if (SessionState.liveCategories.isNullOrEmpty()) {
            val cats = SessionStore.loadLiveCategories(this)
            if (cats != null) {
                SessionState.liveCategories = cats
            }
        }
        if (SessionState.liveStreams.isNullOrEmpty()) {
            val channels = SessionStore.loadLiveStreams(this)
            if (channels != null) {
                SessionState.liveStreams = channels
            }
        }
        if (SessionState.vodCategories.isNullOrEmpty()) {
            val movieCats = SessionStore.loadVodCategories(this)
            if (movieCats != null) {
                SessionState.vodCategories = movieCats
            }
        }
        if (SessionState.vodStreams.isNullOrEmpty()) {
            val movies = SessionStore.loadVodStreams(this)
            if (movies != null) {
                SessionState.vodStreams = movies
            }
        }
        if (SessionState.seriesCategories.isNullOrEmpty()) {
            val seriesCats = SessionStore.loadSeriesCategories(this)
            if (seriesCats != null) {
                SessionState.seriesCategories = seriesCats
            }
        }
        if (SessionState.seriesList.isNullOrEmpty()) {
            val seriesList = SessionStore.loadSeries(this)
            if (seriesList != null) {
                SessionState.seriesList = seriesList
            }
        }

        // Runs after the restore, so anything it reads from SessionState already holds the stored
        // values.
        viewModel.loadData()

        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // again here would create a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(R.id.content, NetflixFragment())
            }
        }

        // Block Back key from navigating out of the app
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is registered as enabled and bound to this activity's lifecycle, so
            // every back press while the activity is active ends here.
            override fun handleOnBackPressed() {
                // intentionally empty: block default back behavior
            }
        })
    }
}
