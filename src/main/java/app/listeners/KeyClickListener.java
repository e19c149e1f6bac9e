/*
 * Turns hardware key presses into item actions for several adapters and one dialog, choosing the
 * behaviour by the mode fixed at construction. Each case casts target and item to the types that
 * mode expects, so a listener built with a mode that doesn't match its pair fails with a
 * ClassCastException on the first handled key. Modes 0 to 6 act only on the key-down of DPAD
 * center or enter and consume it. Every other mode handles back and DPAD down in the dialog.
 * Returning false leaves the event to the view's default handling.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.adapters.CategoryViewHolder;
import app.adapters.ContentAdapter;

import com.example.unitv.models.LiveStream;
import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;


/**
 * Single View.OnKeyListener shared by several lists and a dialog.
 *
 * <p>Mode is encoded as a final int field; each call site passes the
 * correct mode at construction time. Modes 0 to 6 react to DPAD center or
 * enter; the last mode handles back and DPAD down inside a dialog.</p>
 */
public final class KeyClickListener implements View.OnKeyListener {

    /**
     * Selects the case in onKey; any value outside 0 to 6 falls into the dialog case.
     */
    public final int mode;
    /**
     * Meaning depends on mode: an adapter in most modes, the view holder in mode 1, and a TextView
     * in the dialog case.
     */
    public final Object target;
    /**
     * Meaning depends on mode: the bound model in modes 0 and 2 to 5, the adapter in mode 1, the
     * view holder in mode 6, and the DialogInterface in the dialog case.
     */
    public final Object item;

    public KeyClickListener(int mode, Object target, Object item) {
        this.mode = mode;
        this.target = target;
        this.item = item;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0: {
                // LiveChannelAdapter – key listener
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                         keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ((LiveChannelAdapter) target).actionHandler.invoke((LiveStream) item);
                    return true;
                }
                return false;
            }

            case 1: {
                // GuideChannelAdapter – key listener
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                         keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // -1 is RecyclerView.NO_POSITION, returned when the holder has no current
                    // binding position; reading it now keeps the index in step with later moves of
                    // the item.
                    int pos = ((GuideChannelViewHolder) target).getBindingAdapterPosition();
                    if (pos != -1) {
                        GuideChannelAdapter self = (GuideChannelAdapter) item;
                        // Selecting first means the click handler runs after the adapter's
                        // selection has moved to pos.
                        self.selectPosition(pos);
                        Object selected = self.items.get(pos);
                        self.clickHandler.invoke((GuideChannelItem) selected);
                    }
                    // The key is consumed even when there is no position, so such a press is
                    // swallowed without selection or click.
                    return true;
                }
                return false;
            }

            case 2: {
                // HomeContentAdapter - key listener
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                         keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // The same clickHandler field is cast to MainActivityActionHandler here, while
                    // mode 5 invokes it as a Kotlin Function1.
                    MainActivityActionHandler h = (MainActivityActionHandler) ((HomeContentAdapter) target).clickHandler;
                    h.invoke((HomeMenuItem) item);
                    return true;
                }
                return false;
            }

            case 3: {
                // StreamCardAdapter – key listener (Vod)
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                         keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ((kotlin.jvm.functions.Function1) ((StreamCardAdapter) target).onItemFocused).invoke((VodStream) item);
                    return true;
                }
                return false;
            }

            case 4: {
                // StreamCardAdapter – key listener (Series)
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                         keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ((kotlin.jvm.functions.Function1) ((StreamCardAdapter) target).onItemFocused).invoke((Series) item);
                    return true;
                }
                return false;
            }

            case 5: {
                // HomeContentAdapter – key listener with an ActionCallback handler
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                         keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Only the menu item's id is handed to the handler, not the item itself.
                    final Object h = ((HomeContentAdapter) target).clickHandler;
                    ((kotlin.jvm.functions.Function1) h).invoke(((SettingMenuItem) item).getId());
                    return true;
                }
                return false;
            }

            case 6: {
                // CategoryViewHolder - capture adapter position at key-press time
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                         keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // selectAt receives this value unchecked, so -1 is passed through when the
                    // holder has no binding position.
                    int pos = ((CategoryViewHolder) item).getBindingAdapterPosition();
                    ContentAdapter.selectAt(pos, (ContentAdapter) target);
                    return true;
                }
                return false;
            }

            default: {
                // Dialog: back dismisses it, DPAD down moves focus to the text view
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the key-down is acted on; the matching key-up and all other keys return
                    // false and go on to default handling.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            ((android.content.DialogInterface) item).dismiss();
                            return true;
                        }
                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            ((TextView) target).requestFocus();
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }
}
