/*
 * Focus handler shared by several list adapters, where kind picks how holder and payload are cast
 * and what a focus change does. Kind 0 handles guide channel rows, 1 and 2 movie and series cards,
 * 3 and 4 rows of a ContentAdapter, and any other value category rows. Four of these branches
 * update the row view's selected flag, and kind 3 and the default branch also scale it to 1.02
 * over 140 ms. Other branches store the focused position in the adapter or pass the bound item to
 * a selection callback.
 */
package app.listeners;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContentAdapter;
import app.adapters.DeferredFocusRunnable;
import app.adapters.LiveChannelViewHolder;
import app.adapters.StreamViewHolder;
import app.adapters.TextItemViewHolder;
import app.ui.CategoryAdapter;

import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;


import kotlin.jvm.functions.Function1;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    /**
     * The roles of holder and payload swap between kinds: for 3 and 4, holder is the adapter and
     * payload the view holder; for 0 and the default branch it is the reverse.
     */
    public final Object holder;
    public final Object payload;

    public FocusChangeListener(int kind, Object holder, Object payload) {
        this.kind = kind;
        this.holder = holder;
        this.payload = payload;
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            default: {
                TextItemViewHolder textItemViewHolder = (TextItemViewHolder) this.holder;
                int position = textItemViewHolder.getBindingAdapterPosition();
                CategoryAdapter categoryAdapter = (CategoryAdapter) this.payload;
                boolean computingLayout = false;
                // A row that loses focus stays selected when it is the adapter's selectedIndex;
                // for example, focus leaving row 2 while selectedIndex is 2 leaves that row
                // selected.
                boolean selected = hasFocus || position == categoryAdapter.selectedIndex;
                view.setSelected(selected);
                view.animate().scaleX(hasFocus ? 1.02f : 1.0f).scaleY(hasFocus ? 1.02f : 1.0f).setDuration(140L).start();
                RecyclerView recyclerView = categoryAdapter.recyclerView;
                // When RecyclerView.isComputingLayout() reports true, the view is treated as busy and a follow-up
                // is posted.
                if (recyclerView != null && recyclerView.isComputingLayout()) {
                    computingLayout = true;
                }
                boolean attached = view.isAttachedToWindow();
                // The follow-up is posted only while the list is busy or the view is detached.
                if (!computingLayout && attached) {
                    return;
                }
                // The posted runnable gets the same view, focus flag, holder and adapter, so the
                // follow-up works from the same inputs on a later message-loop turn.
                view.post(new DeferredFocusRunnable(view, hasFocus, textItemViewHolder, categoryAdapter));
                return;
            }
            case 4: {
                if (hasFocus) {
                    // selectedPosition is stored only when focus is gained; losing focus clears
                    // the view's selected flag but leaves selectedPosition unchanged.
                    int position = ((StreamViewHolder)this.payload).getBindingAdapterPosition();
                    ((ContentAdapter)this.holder).selectedPosition = position;
                    view.setSelected(true);
                    return;
                }
                view.setSelected(false);
                return;
            }
            case 3: {
                if (hasFocus) {
                    int position = ((LiveChannelViewHolder)this.payload).getBindingAdapterPosition();
                    ((ContentAdapter)this.holder).selectedPosition = position;
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
                // Case 3 differs from case 4 only by this scale animation, which goes to 1.02
                // while focused and back to 1.0 over 140 ms.
                ViewPropertyAnimator animator = view.animate();
                float scaleX = hasFocus ? 1.02f : 1.0f;
                ViewPropertyAnimator scaledAnimator = animator.scaleX(scaleX);
                float scaleY = hasFocus ? 1.02f : 1.0f;
                scaledAnimator.scaleY(scaleY).setDuration(140L).start();
                return;
            }
            case 2: {
                if (hasFocus) {
                    ((Function1) ((StreamCardAdapter)this.holder).onItemSelected).invoke((Series) this.payload);
                    return;
                }
                return;
            }
            case 1: {
                if (hasFocus) {
                    ((Function1) ((StreamCardAdapter)this.holder).onItemSelected).invoke((VodStream) this.payload);
                    return;
                }
                return;
            }
            case 0: 
        }
        int position = ((GuideChannelViewHolder)this.holder).getBindingAdapterPosition();
        GuideChannelAdapter guideChannelAdapter = (GuideChannelAdapter)this.payload;
        // getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) for a holder with no
        // adapter position, so the selection and the items.get lookup are skipped then.
        if (hasFocus && position != -1) {
            guideChannelAdapter.selectPosition(position);
            Object item = guideChannelAdapter.items.get(position);
            guideChannelAdapter.focusHandler.invoke((GuideChannelItem) item);
        }
        // A row losing focus keeps its selected state only while it is still the adapter's
        // selected position.
        boolean selected = hasFocus || position == guideChannelAdapter.getSelectedPosition();
        view.setSelected(selected);
    }
}
