package app.adapters

import android.graphics.Color
import android.view.View
import com.example.unitv.models.AppInfoModel

/** A playlist row grows and lights up while focused; the connected one keeps its green status. */
class ServerFocusListener(private val holder: ServerListAdapter.SectionViewHolder, private val isConnected: Boolean) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // A 1.04 scale grows a 100 px row to 104 px over 150 ms; losing focus returns it to 1.
        v.animate().scaleX(if (hasFocus) 1.04f else 1f).scaleY(if (hasFocus) 1.04f else 1f).setDuration(150).start()
        holder.titleView.setTextColor(if (hasFocus) Color.YELLOW else Color.WHITE)
        // The connected row's subtitle keeps the colour it was bound with, so focus never repaints
        // it.
        if (!isConnected) holder.subtitleView.setTextColor(if (hasFocus) Color.WHITE else Color.LTGRAY)
    }
}

/** Choosing a playlist logs in with it; the one already connected is chosen again all the same. */
class ServerClickListener(private val isConnected: Boolean, private val onClick: (AppInfoModel.UrlModel) -> Unit, private val item: AppInfoModel.UrlModel) : View.OnClickListener {
    override fun onClick(v: View) = onClick(item)
}
