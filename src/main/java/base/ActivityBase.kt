package base

import androidx.appcompat.app.AppCompatActivity

/** The app's screens that host fragments; remote texts are applied to their fragments too. */
open class ActivityBase : AppCompatActivity() {
    /**
     * The support action bar, which is null when the theme has none.
     */
    val actionBarHelper get() = supportActionBar
}
