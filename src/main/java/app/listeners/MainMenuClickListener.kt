/*
 * Handles clicks on main menu views by an action code fixed at construction. Code 0 opens
 * settings, 1 shows the profile dialog, and any other value reloads both live TV and VOD/series
 * data.
 */
package app.listeners

import android.content.Intent
import android.view.View
import app.dialogs.ProfileDialogFragment
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SettingsActivity

class MainMenuClickListener(
    private val activity: MainActivity,
    private val action: Int        // Seleciona a ação executada por onClick
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> activity.startActivity(Intent(activity, SettingsActivity::class.java))
            1 -> {
                // Evita abrir o dialog de perfil duas vezes
                try {
                    val fm = activity.supportFragmentManager
                    // Looking up the tag finds a dialog already added under it, so repeated clicks
                    // show at most one.
                    if (fm.findFragmentByTag("ProfileInfoDialog") == null) {
                        val dlg = ProfileDialogFragment()
                        dlg.show(fm, "ProfileInfoDialog")
                    }
                } catch (e: Exception) {
                    // Failures are only logged, so the click silently does nothing.
                    android.util.Log.e("MainActivity", "Erro Dialog Perfil: ${e.message}")
                }
            }
            else -> activity.reloadData(reloadLiveTv = true, reloadVodSeries = true)
        }
    }
}
