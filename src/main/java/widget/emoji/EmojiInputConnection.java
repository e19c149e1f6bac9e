/*
 * Input connection that wraps the editor's own connection for an EditText. When the static field k
 * of i_2 is set and b() returns 1, the constructor writes the emoji metadata version and a
 * replaceAll flag of false into the EditorInfo extras, creating the bundle if it is missing. Both
 * delete methods first offer the request to a_2.q with the editable text and a code-point flag,
 * and pass it on to the wrapped connection only when that returns false.
 */
package widget.emoji;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import emojidata.EmojiMetadataList;
import flatdata.BufferTable;

import java.nio.ByteBuffer;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText textView;
    public final com.bumptech.glide.manager.a_2 helper;

    public EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        // Passing false makes the wrapper immutable, so setTarget cannot later swap the wrapped
        // connection.
        super(inputConnection, false);
        this.textView = editText;
        this.helper = new com.bumptech.glide.manager.a_2(22);
        if (androidx.emoji2.text.i_2.k != null) {
            androidx.emoji2.text.i_2 emojiCompat = androidx.emoji2.text.i_2.a();
            // only once the emoji metadata has loaded
            if (emojiCompat.b() == 1) {
                // A null EditorInfo ends the constructor with no extras written.
                if (editorInfo == null) {
                    return;
                }
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                androidx.emoji2.text.e_2 internal = emojiCompat.e;
                BaseBundle extras = editorInfo.extras;
                BufferTable table = (EmojiMetadataList) internal.c.e;
                // When offset returns 0 the version written is 0; otherwise an int is read from
                // the buffer at that offset plus the table's position.
                int offset = table.offset(4);
                extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
                        offset != 0 ? ((ByteBuffer) table.buffer).getInt(offset + table.position) : 0);
                Bundle extras1 = editorInfo.extras;
                extras1.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
            }
        }
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable editableText = this.textView.getEditableText();
        return com.bumptech.glide.manager.a_2.q(this, editableText, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editableText = this.textView.getEditableText();
        return com.bumptech.glide.manager.a_2.q(this, editableText, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
