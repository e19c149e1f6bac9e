package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/** The views of layout channel_guide that ChannelGuideFragment and its helpers use (written as view binding would make it). */
class ChannelGuideBinding private constructor(val root: View) {
    /**
     * Every lookup runs once, at construction; a layout missing any of these ids makes
     * construction throw.
     */
    val actionButton: View = root.findViewById(R.id.actionButton)
    val allChannelsTab: TextView = root.findViewById(R.id.allChannelsTab)
    val favoritesTab: TextView = root.findViewById(R.id.favoritesTab)
    val categoryList: RecyclerView = root.findViewById(R.id.categoryList)
    val categorySearch: EditText = root.findViewById(R.id.categorySearch)
    val channelList: RecyclerView = root.findViewById(R.id.channelList)
    /**
     * This getter and the ones below are aliases, so every name returns the same view instance.
     */
    val channelGrid: RecyclerView get() = channelList
    val recyclerCanais: RecyclerView get() = channelList
    val etCategorySearch: EditText get() = categorySearch
    val etSearch: EditText get() = channelSearch
    val categoryRecycler: RecyclerView get() = categoryList
    /**
     * It is initialised after the etSearch getter is declared, which is fine because that getter
     * reads it only when called, after construction.
     */
    val channelSearch: EditText = root.findViewById(R.id.channelSearch)
    val channelName: TextView = root.findViewById(R.id.channelName)
    val headerTitle: TextView = root.findViewById(R.id.headerTitle)
    val epgLine1: TextView = root.findViewById(R.id.epgLine1)
    val epgLine2: TextView = root.findViewById(R.id.epgLine2)
    val epgLine3: TextView = root.findViewById(R.id.epgLine3)
    val epgLine4: TextView = root.findViewById(R.id.epgLine4)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val loadingIndicator: View = root.findViewById(R.id.loadingIndicator)
    val menuItemFirst: TextView = root.findViewById(R.id.menuItemFirst)
    val menuItemSecond: TextView = root.findViewById(R.id.menuItemSecond)
    val menuItemThird: TextView = root.findViewById(R.id.menuItemThird)
    val playerView: PlayerView = root.findViewById(R.id.playerView)

    companion object {
        // With attachToParent true and a container, the root joins the container at once; pass
        // false when a fragment or adapter attaches it later.
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
            ChannelGuideBinding(inflater.inflate(R.layout.channel_guide, container, attachToParent))
    }
}
