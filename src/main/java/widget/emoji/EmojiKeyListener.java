/*
 * Key listener that wraps another one and adds its own handling of delete keys. Key-down events
 * for backspace (67) and forward delete (112) go first to RegexMatchResult.handleDelete with a
 * forward flag. All other events, and deletes that are not handled, pass to the wrapped listener
 * unchanged.
 */
package widget.emoji;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

import util.RegexMatchResult;

public final class EmojiKeyListener implements KeyListener {
    public final KeyListener delegate;
    public final com.bumptech.glide.manager.a_2 helper;

    public EmojiKeyListener(KeyListener keyListener) {
        com.bumptech.glide.manager.a_2 aVar = new com.bumptech.glide.manager.a_2(23);
        this.delegate = keyListener;
        this.helper = aVar;
    }

    @Override
    public final void clearMetaKeyState(View view, Editable editable, int states) {
        this.delegate.clearMetaKeyState(view, editable, states);
    }

    @Override
    public final int getInputType() {
        return this.delegate.getInputType();
    }

    @Override
    public final boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        boolean handled;
        switch (keyCode) {
            case 67:
                handled = RegexMatchResult.handleDelete(editable, keyEvent, false);
                break;
            case 112:
                handled = RegexMatchResult.handleDelete(editable, keyEvent, true);
                break;
            default:
                handled = false;
                break;
        }
        if (handled) {
            // After a handled delete, one-shot meta states in the editable are reset as the
            // platform expects after a keypress, since the wrapped listener does not see this
            // event.
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
        }
        // The wrapped listener runs only when the delete was not handled, so a key is not
        // processed twice.
        return handled || this.delegate.onKeyDown(view, editable, keyCode, keyEvent);
    }

    @Override
    public final boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return this.delegate.onKeyOther(view, editable, keyEvent);
    }

    @Override
    public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        return this.delegate.onKeyUp(view, editable, keyCode, keyEvent);
    }
}
