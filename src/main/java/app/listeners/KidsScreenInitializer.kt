/*
 * Sets up the kids activity. It first preloads session data on the IO dispatcher, then returns to
 * the caller's context to add the first fragment and register a back handler.
 */
package app.listeners

import android.os.Bundle
import app.ui2.NetflixFragment
import com.example.unitv.R
import com.example.unitv.activities.KidsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KidsScreenInitializer(private val savedInstanceState: Bundle?, private val activity: KidsActivity) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            KidsDataPreloader(activity).run()
        }
        // On a fresh start only, because after recreation the fragment manager restores the
        // fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            activity.supportFragmentManager.beginTransaction().add(R.id.kidsActivityFragmentContainer, NetflixFragment()).commitNowAllowingStateLoss()
        }
        // The activity is the lifecycle owner, so the callback is removed when the activity is
        // destroyed.
        activity.onBackPressedDispatcher.addCallback(activity, DismissKeyListener(activity, 3))
    }
}
