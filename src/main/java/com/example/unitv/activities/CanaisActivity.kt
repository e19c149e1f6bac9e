/*
 * Full-screen activity for the channel guide. It hides the action bar and system bars, sets its
 * layout and adds a ChannelGuideFragment only on a fresh start. It then runs ChannelsStartupStep
 * off the main thread.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import base.ActivityBase
import com.example.unitv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.ChannelsStartupStep
import app.ui2.ChannelGuideFragment
import viewmodel.ChannelGuideViewModel

class CanaisActivity : ActivityBase() {

    /**
     * Created on first access, scoped to this activity and kept across configuration changes.
     */
    val viewModel: ChannelGuideViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarHelper?.hide()
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_canais)

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ChannelGuideFragment())
                .commit()
        }

        // The IO dispatcher keeps the startup step off the main thread, and lifecycleScope cancels
        // the coroutine when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            ChannelsStartupStep(this@CanaisActivity).run()
        }
    }
}
