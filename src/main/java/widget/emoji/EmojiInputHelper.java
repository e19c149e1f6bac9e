package widget.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import base.MathUtils;

/**
 * Keeps a TextView's emoji handling in step with an enabled flag that starts true. setEnabled
 * records the flag, then rewraps or unwraps the view's transformation method and rebuilds its
 * filter array through getFilters. When enabled, the transformation is wrapped in an
 * EmojiTransformation and this helper's single EmojiFilter is appended to the filters; when
 * disabled, the wrapper is removed and every EmojiFilter is stripped. setAllCaps reapplies the
 * transformation only when caps are turned on.
 */
public final class EmojiInputHelper extends MathUtils {
    public final TextView textView;
    public boolean enabled;
    public final EmojiFilter filter;

    public EmojiInputHelper(TextView textView) {
        this.textView = textView;
        this.enabled = true;
        this.filter = new EmojiFilter(textView);
    }

    @Override
    public final void setAllCaps(boolean allCaps) {
        // Turning caps off does nothing here; turning them on rewraps whatever transformation the
        // view has now.
        if (allCaps) {
            updateTransformationMethod();
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateTransformationMethod();
        this.textView.setFilters(getFilters(this.textView.getFilters()));
    }

    public final void updateTransformationMethod() {
        TransformationMethod transformationMethod = this.textView.getTransformationMethod();
        if (this.enabled) {
            // An existing EmojiTransformation is not wrapped twice, and a password transformation
            // is left as it is.
            if (!(transformationMethod instanceof EmojiTransformation) && !(transformationMethod instanceof PasswordTransformationMethod)) {
                transformationMethod = new EmojiTransformation(transformationMethod);
            }
        } else if (transformationMethod instanceof EmojiTransformation) {
            transformationMethod = ((EmojiTransformation) transformationMethod).originalMethod;
        }
        this.textView.setTransformationMethod(transformationMethod);
    }

    @Override
    public final InputFilter[] getFilters(InputFilter[] inputFilterArr) {
        if (!this.enabled) {
            // Positions of every EmojiFilter, not just this helper's own, are collected; for
            // example [A, E, B] with E an EmojiFilter gives [A, B].
            SparseArray sparseArray = new SparseArray(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                if (inputFilter instanceof EmojiFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            if (sparseArray.size() == 0) {
                // With no EmojiFilter present the same array is returned, not a copy.
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length - sparseArray.size()];
            int kept = 0;
            for (int i = 0; i < length; i++) {
                if (sparseArray.indexOfKey(i) < 0) {
                    inputFilterArr2[kept] = inputFilterArr[i];
                    kept++;
                }
            }
            return inputFilterArr2;
        }
        int length2 = inputFilterArr.length;
        boolean present = false;
        int i = 0;
        while (true) {
            if (i >= length2) {
                break;
            } else if (inputFilterArr[i] == this.filter) {
                present = true;
                break;
            } else {
                i++;
            }
        }
        if (present) {
            return inputFilterArr;
        }
        // The filter goes last: [A, B] becomes [A, B, filter].
        InputFilter[] inputFilterArr3 = new InputFilter[inputFilterArr.length + 1];
        System.arraycopy(inputFilterArr, 0, inputFilterArr3, 0, inputFilterArr.length);
        inputFilterArr3[length2] = this.filter;
        return inputFilterArr3;
    }
}
