/*
 * Applies one of three connection-status changes to MainActivity, selected by an action code, as a
 * Runnable. Code 0 builds a non-cancelable dialog with a status text and an animated GIF, and
 * stores the dialog and its views on the activity. While that dialog is still showing, later
 * code-0 runs only update the status text instead of opening a second dialog. Code 1 hides the
 * initial loading overlay, and any other code shows the loading overlay.
 */
package app.listeners

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.activities.MainActivity

class MainConnectionDialog(
    private val activity: MainActivity,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            // 0 = show the connection dialog
            0 -> {
                try {
                    // No dialog is opened while the activity is finishing. A stored dialog that is
                    // no longer showing counts as absent and is replaced by a new one.
                    val shouldShowDialog = !activity.isFinishing &&
                        ((activity.activeDialog == null) || !activity.activeDialog!!.isShowing)
                    if (shouldShowDialog) {
                        val dialog = Dialog(activity)
                        dialog.setContentView(R.layout.movie_category)
                        dialog.setCancelable(false)
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                        // The dialog's views are stored on the activity, so other code can update
                        // them while the dialog is open.
                        activity.statusText = dialog.findViewById(R.id.radios_result)
                        activity.posterView = dialog.findViewById(R.id.details_cast)

                        activity.statusText?.text = "Conectando ao servidor..."

                        activity.posterView?.let { imageView ->
                            Glide.with(activity)
                                .asGif()
                                .load(R.drawable.cat_tv_8)
                                .into(imageView)
                        }

                        activity.activeDialog = dialog
                        dialog.show()
                    } else {
                        activity.setStatusText("Conectando ao servidor...")
                    }
                } catch (e: Exception) {
                }
            }

            // 1 = hide the initial loading overlay
            1 -> activity.initialLoadingOverlay.visibility = View.GONE

            // default shows the loading overlay
            else -> activity.showLoadingOverlay("Conectando ao servidor...")
        }
    }
}
