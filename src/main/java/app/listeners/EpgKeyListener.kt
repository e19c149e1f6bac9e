/*
 * Handles D-pad presses on the EPG guide screen, with one listener class serving three roles
 * chosen by kind. Kind 0 moves focus down into the channel list. Kind 1 moves focus from the
 * channel list up to the back button or right into the program list. Any other kind moves focus
 * left back to the selected channel. Only ACTION_DOWN events act; other events return false so
 * default focus handling continues.
 */
package app.listeners

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.unitv.activities.EpgGuideActivity

class EpgKeyListener(
    private val kind: Int,
    private val activity: EpgGuideActivity
) : View.OnKeyListener {
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        return when (kind) {
            0 -> {
                // Kind 0: DPAD_DOWN hands focus to the channel list and consumes the event, while
                // other keys and key-up events fall through unhandled.
                val handled = if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    activity.recyclerChannels.requestFocus()
                    true
                } else {
                    false
                }
                
                handled
            }
            1 -> {
                val action = event.action
                if (action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> {
                            // position stays -1 when the layout manager is not a
                            // LinearLayoutManager, and findFirstCompletelyVisibleItemPosition also
                            // gives -1 when no row is fully visible; the check below treats both
                            // cases as the top of the list.
                            var position = -1
                            val layoutManager = activity.recyclerChannels.layoutManager
                            val linearLayoutManager = layoutManager as? LinearLayoutManager
                            if (linearLayoutManager != null) {
                                position = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                            }
                            // At the top of the channel list, move focus up to the back button
                            if (position <= 0) {
                                activity.btnBack.requestFocus()
                                return true
                            }
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // Focus moves right only when the program adapter has items, so it
                            // does not go into an empty program list; otherwise the key reaches
                            // the false below.
                            if ((activity.programAdapter.items as List<*>).size > 0) {
                                activity.recyclerPrograms.requestFocus()
                                return true
                            }
                        }
                    }
                }
                false
            }
            else -> {
                // DPAD_LEFT is consumed even when no channel name is selected or no group has that
                // displayName, so in those cases focus simply stays where it is.
                val handled = if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    activity.selectedChannelName?.let { selectedName ->
                        val selectedIndex = activity.channelGroups.indexOfFirst { channel ->
                            channel.displayName == selectedName
                        }

                        if (selectedIndex < 0) return@let
                        // Posted to the channel list's message queue, so the scroll and focus work
                        // runs after this key event has been handled rather than inside it.
                        activity.recyclerChannels.post(
                            EpgScrollFocusTask(activity, selectedIndex, 0)
                        )
                    }
                    true
                } else {
                    false
                }
                
                handled
            }
        }
    }
}
