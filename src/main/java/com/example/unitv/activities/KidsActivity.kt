/*
 * Shows the kids area. It sets a kids background on the window, inflates activity_kids and shows a
 * loading overlay with a message. It then hands the rest of the setup, together with the saved
 * state, to KidsScreenInitializer in a coroutine tied to the activity's lifecycle. showLoading and
 * hideLoading let other code show and hide the overlay.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import base.ActivityBase
import com.example.unitv.R
import kotlinx.coroutines.launch
import app.listeners.KidsScreenInitializer

class KidsActivity : ActivityBase() {

    lateinit var loadingOverlay: FrameLayout
    private lateinit var loadingText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarHelper?.hide()

        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The window background is set before the layout, so the image shows behind the content
        // wherever the layout does not draw over it.
        window.setBackgroundDrawableResource(R.mipmap.kids)

        setContentView(R.layout.activity_kids)

        loadingOverlay = findViewById(R.id.loadingOverlay)
        loadingText = findViewById(R.id.loadingText)

        showLoading("Abrindo área infantil...")

        // lifecycleScope runs on the main thread by default and is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            KidsScreenInitializer(savedInstanceState, this@KidsActivity).run()
        }
    }

    fun showLoading(message: String) {
        // Calls that arrive before the views are bound are ignored instead of throwing an
        // uninitialized-property error.
        if (!::loadingOverlay.isInitialized) return
        loadingText.text = message
        loadingOverlay.isVisible = true
    }

    fun hideLoading() {
        if (::loadingOverlay.isInitialized) loadingOverlay.isVisible = false
    }

}
