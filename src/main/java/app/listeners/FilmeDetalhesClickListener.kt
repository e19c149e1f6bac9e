/*
 * Handles clicks on the movie detail screen, chosen by the action code: 0 closes the screen, 1
 * opens the player for the current movie, and any other code toggles the movie as a favorite. The
 * player intent takes the name, id and extension from the activity, and the toggle saves the
 * updated set before flipping the activity's flag and updating its UI.
 */
package app.listeners

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.utils.FavoritesStore
import com.squareup.picasso.Picasso

internal class FilmeDetalhesClickListener(
    private val activity: FilmeDetalhesActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (this.action) {
            0 -> {
                this.activity.finish()
            }
            // A non-positive id means there is no playable movie, so only a short toast is shown.
            1 -> if (this.activity.movieId <= 0) {
                Toast.makeText(this.activity, "VOD inválido.", Toast.LENGTH_SHORT).show()
            } else {
                val activity = this.activity
                val intent = Intent(activity, VodPlayerActivity::class.java)
                intent.putExtra("extra_vod_name", this.activity.movieName)
                intent.putExtra("extra_vod_id", this.activity.movieId)
                intent.putExtra("extra_vod_ext", this.activity.extVod)

                // The Build fields fall back to empty strings so the checks below always have a
                // string to test.
                val manufacturer = Build.MANUFACTURER ?: ""
                val model = Build.MODEL ?: ""
                // On Fire TV and low-RAM devices the detail images are released before playback starts
                if (manufacturer.equals("Amazon", ignoreCase = true) || model.contains("AFT", ignoreCase = true) ||
                    (activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true
                ) {
                    // Each release step has its own try, so one failure does not skip the others
                    // before playback starts.
                    try { Picasso.get().cancelRequest(activity.movieBg) } catch (_: Exception) {}
                    try { Picasso.get().cancelRequest(activity.poster) } catch (_: Exception) {}
                    try { activity.movieBg.setImageDrawable(null) } catch (_: Exception) {}
                    try { activity.poster.setImageDrawable(null) } catch (_: Exception) {}
                }

                activity.startActivity(intent)
            }
            else -> if (this.activity.movieId > 0) {
                val idValue = this.activity.movieId.toString()
                // Ids are stored as strings, so the id is converted first, for example 42 becomes
                // "42"; because this is a set, adding an id already present changes nothing.
                val updatedFavorites = FavoritesStore.getFavoriteMovies(this.activity).toMutableSet().apply {
                    if (this@FilmeDetalhesClickListener.activity.isFavorite) remove(idValue)
                    else add(idValue)
                }
                // The whole set is written as JSON under "favoriteMovies", and apply saves it in
                // the background.
                this.activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE).edit().putString("favoriteMovies", FavoritesStore.gson.toJson(updatedFavorites)).apply()
                // The flag flips only after the save, and setFavoriteState then shows the new
                // value.
                this.activity.isFavorite = !this.activity.isFavorite
                this.activity.setFavoriteState(this.activity.isFavorite)
            }
        }
    }
}
