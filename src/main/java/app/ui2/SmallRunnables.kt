package app.ui2

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

/** Kind 1: focus the first row of the channel list. */
class FocusRequestRunnable(private val kind: Int, private val fragment: ChannelGuideFragment) : Runnable {
    override fun run() {
        // When the binding is null the runnable does nothing.
        val list = fragment.binding?.channelList ?: return
        (list.findViewHolderForAdapterPosition(0)?.itemView ?: list).requestFocus()
    }
}

/** Brings a channel of the list into view and focuses it. */
class ScrollToChannelRunnable(private val index: Int, private val fragment: ChannelGuideFragment) : Runnable {
    override fun run() {
        val list = fragment.binding.channelList
        // A negative index is ignored.
        if (index < 0) return
        list.scrollToPosition(index)
        // Posted because the row's view holder exists only after the scroll is laid out. If the
        // row is still unbound, focus stays where it was.
        list.post { list.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() }
    }
}

/** Kind 4: focus the first row of a list after it is laid out. */
class ViewPostRunnable(private val target: View, private val kind: Int) : Runnable {
    override fun run() {
        // A target that is not a RecyclerView, or a list whose row 0 is not bound yet, takes focus
        // itself.
        val list = target as? RecyclerView
        (list?.findViewHolderForAdapterPosition(0)?.itemView ?: target).requestFocus()
    }
}

/** 23: focus a PIN field and show the keyboard; 25: run the task given (a pending focus). */
class PendingFocusTask(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            23 -> {
                // Kind 23 needs an EditText, and every other kind needs a Runnable. A target of
                // another type throws ClassCastException.
                val field = target as EditText
                field.requestFocus()
                (field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
            }
            else -> (target as Runnable).run()
        }
    }
}

object FontManager {
    /** Sets the font on every text of a view tree. */
    fun applyTypefaceRecursively(context: Context, view: View, fontRes: Int) {
        // When getFont gives null, no view is changed.
        val typeface: Typeface = ResourcesCompat.getFont(context, fontRes) ?: return
        apply(view, typeface)
    }

    private fun apply(view: View, typeface: Typeface) {
        if (view is TextView) view.typeface = typeface
        // Walks the whole tree, so TextViews in nested groups get the typeface too.
        if (view is ViewGroup) for (i in 0 until view.childCount) apply(view.getChildAt(i), typeface)
    }
}
