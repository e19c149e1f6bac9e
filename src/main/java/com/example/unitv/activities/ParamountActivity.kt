/*
 * Shows a full-screen page that hosts one fragment backed by a shared view model. On creation it
 * hides the action bar and system bars, inflates the layout, and copies any missing session data
 * from persistent storage into the in-memory session. It then asks the view model to load its
 * data, adds the fragment on first creation only, and registers a back-press handler.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.listeners.DismissKeyListener
import com.example.unitv.R
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import app.ui2.ParamountFragment
import viewmodel.ChannelGuideViewModel

class ParamountActivity : AppCompatActivity() {

    val viewModel: ChannelGuideViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        // Sticky immersive mode hides the navigation and status bars; a swipe reveals them only
        // briefly before they hide again.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_movies)

        // User info is reloaded only when it is absent. The lists below are also reloaded when
        // they are present but empty. When the store returns null, the current value is left as it
        // is.
        if (SessionState.currentUser == null) {
            SessionStore.loadUserInfo(this)?.let { SessionState.currentUser = it }
        }
        if (SessionState.watchlist == null || SessionState.watchlist?.isEmpty() == true) {
            SessionStore.loadWatchlist(this)?.let { SessionState.watchlist = it }
        }
        if (SessionState.history == null || SessionState.history?.isEmpty() == true) {
            SessionStore.loadHistory(this)?.let { SessionState.history = it }
        }
        if (SessionState.continueWatching == null || SessionState.continueWatching?.isEmpty() == true) {
            SessionStore.loadContinueWatching(this)?.let { SessionState.continueWatching = it }
        }
        if (SessionState.favorites == null || SessionState.favorites?.isEmpty() == true) {
            SessionStore.loadFavorites(this)?.let { SessionState.favorites = it }
        }
        if (SessionState.recentSearches == null || SessionState.recentSearches?.isEmpty() == true) {
            SessionStore.loadRecentSearches(this)?.let { SessionState.recentSearches = it }
        }
        if (SessionState.downloads == null || SessionState.downloads?.isEmpty() == true) {
            SessionStore.loadDownloads(this)?.let { SessionState.downloads = it }
        }

        // Called only after the session restore above has finished.
        viewModel.loadData()

        // On recreation the fragment manager restores the existing fragment, so adding it here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_container, ParamountFragment())
                .commit()
        }

        // Registered with this activity as the lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, DismissKeyListener(this, 6))
    }
}
