/*
 * Opens a full-screen activity that only hosts FilmesFragment in the activity_main layout, with
 * the action bar hidden and the system bars in immersive mode.
 */
package com.example.unitv.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import base.ActivityBase
import com.example.unitv.R
import app.ui2.FilmesFragment

class FilmesActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarHelper?.let { it.hide() }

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
        setContentView(R.layout.activity_main)
        // Carrega FilmesFragment dentro do contentContainer
        if (savedInstanceState == null) {
            // This is skipped on recreation because the fragment manager brings back the existing
            // fragment, and replacing it again would create a duplicate.
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentContainer, FilmesFragment())
                .commit()
        }
    }

}
