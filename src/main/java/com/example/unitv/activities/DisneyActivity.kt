/*
 * Opens a full-screen screen that hosts DisneyFragment inside the shared activity_main layout.
 * Before the fragment is added, each list held in SessionState is refilled from SessionStore if it
 * is still empty, and the channel view model starts loading channels, so the fragment starts with
 * the restored session. A back callback pops the fragment back stack while more than one entry
 * remains and otherwise gives back control to the default behaviour.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import base.ActivityBase
import com.example.unitv.R
import com.example.unitv.utils.SessionState
import com.example.unitv.utils.SessionStore
import app.ui2.DisneyFragment
import viewmodel.ChannelGuideViewModel

class DisneyActivity : ActivityBase() {

    private val viewModel: ChannelGuideViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarHelper?.let {
            it.hide()
        }

        // Modo Imersivo
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        // The window flag hides the status bar for the whole window, alongside the view flags
        // above.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_main)

        // Carrega sessão salva
        if (SessionState.currentUser == null) {
            // The state is restored only when the in-memory value is missing, so a session already
            // in memory is not overwritten. A null from the store leaves the state unchanged.
            SessionStore.loadCurrentUser(this)?.let { SessionState.currentUser = it }
        }

        if (SessionState.watchlist.isNullOrEmpty()) {
            val saved = SessionStore.loadWatchlist(this)
            if (saved != null) SessionState.watchlist = saved
        }

        if (SessionState.history.isNullOrEmpty()) {
            val saved = SessionStore.loadHistory(this)
            if (saved != null) SessionState.history = saved
        }

        if (SessionState.continueWatching.isNullOrEmpty()) {
            val saved = SessionStore.loadContinueWatching(this)
            if (saved != null) SessionState.continueWatching = saved
        }

        if (SessionState.favorites.isNullOrEmpty()) {
            val saved = SessionStore.loadFavorites(this)
            if (saved != null) SessionState.favorites = saved
        }

        if (SessionState.recentSearches.isNullOrEmpty()) {
            val saved = SessionStore.loadRecentSearches(this)
            if (saved != null) SessionState.recentSearches = saved
        }

        if (SessionState.downloads.isNullOrEmpty()) {
            val saved = SessionStore.loadDownloads(this)
            if (saved != null) SessionState.downloads = saved
        }

        // Carrega os canais
        viewModel.loadChannels()

        // Carrega o DisneyFragment
        if (savedInstanceState == null) {
            // This runs only on a first launch. After recreation the fragment manager restores the
            // existing fragment, and replacing it again would build a second one.
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentContainer, DisneyFragment())
                .commit()
        }

        // Back nativo
        onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // With two entries, back pops to one. With one entry or none, the activity is left
                // instead of showing an empty container.
                if (supportFragmentManager.backStackEntryCount > 1) {
                    supportFragmentManager.popBackStack()
                } else {
                    // Desabilita o callback atual e procede com o comportamento padrão de voltar
                    this.isEnabled = false
                    // Disabling first makes the dispatcher skip this callback, so it runs the next
                    // enabled one or the default instead of calling this handler again.
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }
}
