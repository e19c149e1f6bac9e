/*
 * Reacts to focus changes in one of two roles, chosen by mode. With mode 0 the owner is the games
 * activity, and the payload is a filter icon that scales and fades by focus and selection. With
 * any other mode the owner is a content adapter: when a category row gains focus, it becomes the
 * selected position, both rows are redrawn, and the category is passed to the adapter's listener.
 */
package app.listeners

import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import app.adapters.VodCategoryViewHolder
import app.adapters.ContentAdapter
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.models.VodCategory

class FocusHandler(val owner: Any, val tag: Any, val mode: Int, val payload: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (mode) {
            0 -> {
                val isSelected = getCurrentFilter() == tag
                // An icon that is both focused and the current filter grows the most, to 1.16;
                // after it loses focus, a selected icon stays slightly enlarged at 1.08.
                val targetScale = if (hasFocus && isSelected) 1.16f else if (hasFocus) 1.1f else if (isSelected) 1.08f else 1.0f
                val icon = payload as ImageView
                icon.animate().scaleX(targetScale).scaleY(targetScale).setDuration(180L).setInterpolator(DecelerateInterpolator()).start()
                icon.alpha = if (hasFocus || isSelected) 1.0f else 0.82f
            }
            else -> {
                if (hasFocus) {
                    val oldPos = getSelected()
                    setSelected((tag as VodCategoryViewHolder).bindingAdapterPosition)
                    // The old row is redrawn so it drops its selected look; -1 means no row was
                    // selected before.
                    if (oldPos != -1) {
                        notifyItemChanged(oldPos)
                    }
                    val newPos = getSelected()
                    if (newPos != -1) {
                        notifyItemChanged(newPos)
                        (getListener() as (Any?) -> Any?)(payload as VodCategory)
                    }
                }
            }
        }
    }
    fun getActivity() = owner as CanaisJogosActivity
    fun getCurrentFilter() = getActivity().currentFilter
    fun getAdapter() = owner as ContentAdapter
    fun getSelected() = getAdapter().selectedPosition
    fun setSelected(value: Int) { getAdapter().selectedPosition = value }
    fun getListener() = getAdapter().listener
    fun notifyItemChanged(value: Int) = getAdapter().notifyItemChanged(value)
}
