/*
 * Defines a ConstraintLayout that can take focus from key or remote navigation but not from touch,
 * and carries its own GradientDrawable for use as a focus background.
 */
package com.example.unitv.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.activity.d
import androidx.constraintlayout.widget.ConstraintLayout

class CoresLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    companion object {
        const val INITIAL_STATE = 0
    }

    val focusBackground = GradientDrawable()

    init {
        isFocusable = true
        isFocusableInTouchMode = false
        com.bumptech.glide.d.N(d(this, 3), 31)
    }
}
