package com.example.unitv.utils

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Applies the remote texts to each fragment's views once they are created. */
class ManagerLifecycleCallbacks(private val kind: Int) : FragmentManager.FragmentLifecycleCallbacks() {
    /**
     * Runs once for each created fragment view. Texts that code sets later are not replaced.
     */
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        RemoteTextManager.applyToView(v)
    }
}
