/*
 * Shows the detail fragment for a series passed in the launching intent, forwarding it unchanged
 * as the fragment's argument under the same key.
 */
package com.example.unitv.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.R
import com.example.unitv.models.Series
import app.ui2.SeriesDetailFragment

class SeriesDetalheActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_detalhe)

        if (savedInstanceState == null) {
            // Pega a Series passada via Intent (Serializable)
            val serie = intent.getSerializableExtra("serie") as? Series

            // serie is null when the extra is missing or is not a Series, and that null is still
            // put into the arguments.
            val frag = SeriesDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("serie", serie)
                }
            }

            supportFragmentManager.beginTransaction()
                .replace(R.id.detail_container, frag)
                .commit()
        }
    }
}
