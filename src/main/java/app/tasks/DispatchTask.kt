/*
 * Carries one deferred UI action as a Runnable: the numeric type picks the branch in run, and
 * target and payload are cast to whatever that branch expects. Codes 13 to 15 show a toast or set
 * a status text, 16 rebuilds a channel guide's displayed list, and any other code focuses an edit
 * field and asks for the soft keyboard. The casts are only checked when run executes, so the
 * caller must pair each code with the matching target and payload types, or run throws a
 * ClassCastException.
 */
package app.tasks

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.ParentalControl
import com.example.unitv.utils.RemoteTextManager
import com.example.unitv.utils.SessionState
import app.ui2.ChannelGuideFragment
import app.ui2.ChannelGuideFragment.ContentMode
import app.ui2.FocusScrollRunnable
import app.ui2.NetflixFragment

/**
 * type selects the branch; target is the object acted on and payload the value it receives, both
 * cast per branch.
 */
class DispatchTask(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (type) {

            // ── 13 · toast ───────────────────────────────────────────────────
            13 -> Toast.makeText(
                target as ChangePlaylistActivity,
                payload as String?,
                Toast.LENGTH_SHORT
            ).show()

            // ── 14 · initial loading text ────────────────────────────────────
            14 -> (target as MainActivity).messageText?.text = payload as String?

            // ── 15 · splash status text ──────────────────────────────────────
            15 -> {
                val activity = target as SplashActivity
                // The payload is passed through RemoteTextManager.resolve with the activity before
                // display, so it is not necessarily shown verbatim.
                activity.statusText.text = RemoteTextManager.resolve(activity, payload as String)
            }

            // ── 16 · channel list refresh ────────────────────────────────────
            16 -> {
                val f = target as ChannelGuideFragment
                // Nullable here; the favorites branch tolerates null through orEmpty, but the
                // other two branches dereference it with !! and throw on null.
                var channels = payload as List<LiveStream>?
                if (f.favoritesSelected) {
                    // A non-empty SessionState.history takes precedence over the payload in both
                    // the favorites and the all-channels branches.
                    val cached = SessionState.history
                    f.displayedChannels = f.groupStreamsByName(if (cached.isNotEmpty()) cached else channels.orEmpty()); f.refreshChannelSearch()
                    if (f.scrollPending && f.contentMode == ContentMode.CHANNELS) {
                        f.binding!!.channelGrid.post(FocusScrollRunnable(6, f))
                    }
                } else if (f.allChannelsSelected) {
                    // In all-channels mode nothing changes unless the guide is currently showing
                    // channels.
                    if (f.contentMode == ContentMode.CHANNELS) {
                        val cached = SessionState.history
                        if (cached.isNotEmpty()) {
                            channels = cached
                        }
                        // blocked channels are left out
                        val visible = channels!!.filter { !ParentalControl.isAdultName(it.name) }
                        f.displayedChannels = f.groupStreamsByName(visible)
                        f.refreshChannelSearch()
                        if (f.scrollPending) {
                            f.binding!!.channelGrid.post(FocusScrollRunnable(7, f))
                        }
                    }
                } else if (f.contentMode == ContentMode.CHANNELS) {
                    // Other categories group the payload as is, without the parental filter.
                    f.displayedChannels = f.groupStreamsByName(channels!!)
                    f.refreshChannelSearch()
                    if (f.scrollPending) {
                        f.binding!!.channelGrid.post(FocusScrollRunnable(8, f))
                    }
                }
            }

            // ── other · focus the field and show the keyboard ────────────────
            else -> {
                val v = target as EditText
                v.requestFocus()
                v.requestFocusFromTouch()
                val text: CharSequence? = v.text
                // Puts the cursor after the last character; empty or null text gives position 0.
                v.setSelection(text?.length ?: 0)
                val helper = ContextCompat.getSystemService(
                    (payload as NetflixFragment).requireContext(), InputMethodManager::class.java)
                // If no InputMethodManager is available, the keyboard request is skipped.
                helper?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
