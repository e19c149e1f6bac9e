/*
 * Front for EmojiInputHelper that checks the static field k of i_2 on every call. While it is
 * null, setAllCaps does nothing, setEnabled only records the flag without touching the view, and
 * getFilters returns the array it was given. Once it is set, each call goes to the helper.
 */
package widget.emoji;

import android.text.InputFilter;
import android.widget.TextView;

import base.MathUtils;

public final class EmojiTextViewHelper extends MathUtils {
    public final EmojiInputHelper helper;

    public EmojiTextViewHelper(TextView textView) {
        this.helper = new EmojiInputHelper(textView);
    }

    @Override
    public final void setAllCaps(boolean allCaps) {
        if (!(androidx.emoji2.text.i_2.k != null)) {
            return;
        }
        this.helper.setAllCaps(allCaps);
    }

    @Override
    public final void setEnabled(boolean enabled) {
        if (!(androidx.emoji2.text.i_2.k != null)) {
            this.helper.enabled = enabled;
        } else {
            this.helper.setEnabled(enabled);
        }
    }

    @Override
    public final InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        return !(androidx.emoji2.text.i_2.k != null) ? inputFilterArr : this.helper.getFilters(inputFilterArr);
    }
}
