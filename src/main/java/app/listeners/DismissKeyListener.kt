package app.listeners

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui2.SeriesFragment
import com.example.unitv.activities.MainActivity

/**
 * The Back key of the screens, by [kind]: on home (4) it asks before leaving; in a fragment with a
 * category list (15, 16) it first moves focus from the titles back to the categories; elsewhere it
 * goes back a fragment, or leaves the screen when there is none.
 */
class DismissKeyListener(private val owner: Any, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            4 -> (owner as MainActivity).showConfirmDialog()
            // When the series list has focus, Back moves it to the categories instead of leaving
            // the screen.
            15 -> (owner as SeriesFragment).let { if (it.rvSeries.hasFocus()) it.rvCategorias.requestFocus() else passOn(it.requireActivity()) }
            11, 16 -> passOn((owner as Fragment).requireActivity())
            else -> {
                val activity = owner as AppCompatActivity
                // At least two entries are needed to pop, so the last fragment is never popped and
                // Back finishes the activity instead.
                if (activity.supportFragmentManager.backStackEntryCount > 1) activity.supportFragmentManager.popBackStack() else activity.finish()
            }
        }
    }

    /** Lets the screen's own Back handling run. */
    private fun passOn(activity: androidx.fragment.app.FragmentActivity) {
        // Disabled first, or the dispatcher would call this callback again in a loop; it stays
        // disabled afterwards.
        isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
    }
}
