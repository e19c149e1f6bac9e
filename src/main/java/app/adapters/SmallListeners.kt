package app.adapters

import android.view.KeyEvent
import android.view.View
import com.example.unitv.models.Series

/** A series card chosen: the screen's handler opens it. */
class SeriesClickListener(private val callback: Any, private val series: Series, private val kind: Int) : View.OnClickListener {
    /**
     * The cast is unchecked: a callback that is not a function taking a Series throws
     * ClassCastException on click.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        (callback as (Series) -> Any?)(series)
    }
}

/** A long press on a row acts as a press (the remote's OK held down). */
class LongPressListener(private val kind: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean = v.performClick()
}

/** A season row takes the selection as soon as it has focus. */
class SeasonFocusListener(private val position: Int, private val adapter: ContentAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The check skips selectAt when focus comes back to the row already chosen.
        if (hasFocus && adapter.selectedPosition != position) ContentAdapter.selectAt(position, adapter)
    }
}

/** OK on a stream row opens it, like a click. */
class StreamKeyListener(private val holder: Any, private val position: Int) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only key up acts, so one press opens the stream once; key down falls through to the
        // default handling.
        if (event.action != KeyEvent.ACTION_UP) return false
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        return v.performClick()
    }
}

/** A channel row of the home list, or its button: the row's channel goes to the screen's handler. */
class ActionClickListener(private val holder: ActionViewHolder, private val adapter: app.listeners.HomeContentAdapter, private val kind: Int) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        val position = holder.bindingAdapterPosition
        // A row that is being removed or is not yet laid out has no position, and the click is
        // ignored.
        if (position == androidx.recyclerview.widget.RecyclerView.NO_POSITION) return
        (adapter.clickHandler as (Any?) -> Any?)(adapter._items[position])
    }
}
