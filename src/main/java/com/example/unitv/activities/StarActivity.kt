/*
 * Copies the signed-in user and each cached list from SessionStore into SessionState when memory
 * lacks them. It then loads the channel guide view model and shows StarFragment in full screen,
 * and back presses go to DismissKeyListener.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commit
import com.example.unitv.R
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import app.ui2.StarFragment
import app.listeners.DismissKeyListener
import viewmodel.ChannelGuideViewModel

class StarActivity : AppCompatActivity() {

    private val viewModel: ChannelGuideViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_star)

        // Stored values fill only null or empty entries, so data already in memory wins. A null
        // from SessionStore leaves the entry as it is.
        if (SessionState.currentUser == null) {
            SessionStore.load(this)?.let { SessionState.currentUser = it }
        }

        if (SessionState.watchlist.isNullOrEmpty()) {
            SessionStore.watchlist(this)?.let { SessionState.watchlist = it }
        }

        if (SessionState.history.isNullOrEmpty()) {
            SessionStore.history(this)?.let { SessionState.history = it }
        }

        if (SessionState.continueWatching.isNullOrEmpty()) {
            SessionStore.continueWatching(this)?.let { SessionState.continueWatching = it }
        }

        if (SessionState.favorites.isNullOrEmpty()) {
            SessionStore.favorites(this)?.let { SessionState.favorites = it }
        }

        if (SessionState.recentSearches.isNullOrEmpty()) {
            SessionStore.recentSearches(this)?.let { SessionState.recentSearches = it }
        }

        if (SessionState.downloads.isNullOrEmpty()) {
            SessionStore.downloads(this)?.let { SessionState.downloads = it }
        }

        // Runs after the restore above, so the session is filled before loading begins.
        viewModel.loadData()

        // On recreation the fragment manager restores StarFragment by itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.fragmentContainerView, StarFragment())
            }
        }

        // The callback is bound to this activity's lifecycle, so it is removed when the activity
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, DismissKeyListener(this, 9))

    }

}
