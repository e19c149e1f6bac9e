/*
 * Hosts GloboplayFragment in a full-screen activity_main layout. Each SessionState list that is
 * still empty is first refilled from SessionStore, and the channel view model starts loading
 * channels before the fragment is added. Back presses pop the fragment back stack until one entry
 * remains, and after that they leave through the default behaviour.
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
import app.ui2.GloboplayFragment
import viewmodel.ChannelGuideViewModel

class GloboplayActivity : ActivityBase() {

    private val viewModel: ChannelGuideViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarHelper?.let { it.hide() }

        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_main)

        // Carrega sessão salva
        if (SessionState.currentUser == null) {
            // let assigns only a non-null loaded value, so an empty store leaves the in-memory
            // state as it was. Values already in memory are never replaced here.
            SessionStore.loadCurrentUser(this)?.let { SessionState.currentUser = it }
        }

        if (SessionState.watchlist.isNullOrEmpty()) {
            SessionStore.loadWatchlist(this)?.let { SessionState.watchlist = it }
        }

        if (SessionState.history.isNullOrEmpty()) {
            SessionStore.loadHistory(this)?.let { SessionState.history = it }
        }

        if (SessionState.continueWatching.isNullOrEmpty()) {
            SessionStore.loadContinueWatching(this)?.let { SessionState.continueWatching = it }
        }

        if (SessionState.favorites.isNullOrEmpty()) {
            SessionStore.loadFavorites(this)?.let { SessionState.favorites = it }
        }

        if (SessionState.recentSearches.isNullOrEmpty()) {
            SessionStore.loadRecentSearches(this)?.let { SessionState.recentSearches = it }
        }

        if (SessionState.downloads.isNullOrEmpty()) {
            SessionStore.loadDownloads(this)?.let { SessionState.downloads = it }
        }

        // Carrega os canais
        viewModel.loadChannels()

        // Carrega GloboplayFragment
        if (savedInstanceState == null) {
            // This is added only on a first launch. After recreation the fragment manager restores
            // the existing fragment, so replacing it again would stack a duplicate.
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentContainer, GloboplayFragment())
                .commit()
        }

        // Back nativo
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // For example, with three entries back pops to two. With a single entry the
                // activity is left rather than showing an empty container.
                if (supportFragmentManager.backStackEntryCount > 1) {
                    supportFragmentManager.popBackStack()
                } else {
                    // Desabilita o callback atual e procede com o comportamento padrão de voltar
                    this.isEnabled = false
                    // The callback is disabled before this call, so the dispatcher passes over it
                    // to the next enabled callback or the default instead of looping back into
                    // this handler.
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }
}
