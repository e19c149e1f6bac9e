/*
 * Implements a single function object whose behavior is picked by branch, with receiver and
 * payload holding the objects that branch needs. Each branch casts them to fixed types, so
 * building an instance with mismatched types fails with a ClassCastException only when it is
 * invoked. Most branches take a Boolean PIN or access result and act only on true, some showing a
 * denial message otherwise. Branches 1 and 2 take a chosen channel or category, and the final
 * branch takes a season key.
 */
package com.example.unitv.utils

import app.adapters.CategoryItem
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.widget.Toast
import base.ActivityBase
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.activities.SearchActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.models.VodStream
import app.ui2.CategoryChangeTask
import app.ui2.ChannelGuideFragment
import app.ui2.FilmesFragment
import app.ui2.SearchFragment
import app.ui2.SeriesDetailFragment

class DispatchCallback(
    val branch: Int,
    val receiver: Any?,
    val payload: Any?,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (branch) {
            // On success the unlock is remembered for 30 minutes, adding 30 * 60 * 1000 =
            // 1,800,000 ms to the current time. The callback in payload is called with the result
            // either way.
            0 -> { val unlocked = value as Boolean; if (unlocked) { (receiver as ActivityBase).getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE).edit().putLong("parental_pin_unlock_until", System.currentTimeMillis() + 30 * 60 * 1000L).apply() }; @Suppress("UNCHECKED_CAST") val callback = payload as (Boolean) -> Unit; callback.invoke(unlocked) }
            1 -> { val channel = value as LogicalChannel; val dialog = receiver as Dialog; dialog.dismiss(); (payload as CanaisJogosActivity).playChannel(channel) }
            // The unselected id, or a category whose name matches the favorites name, shows only
            // streams whose id as a string is among the stored favorites. Any other category
            // filters by category id.
            2 -> { val category = value as CategoryItem; val that = receiver as PlayerActivity; val filtered = if (category.categoryId == that.UNSELECTED_ID || category.categoryName.equals(that.FAVORITES_CATEGORY_NAME, ignoreCase = true)) { val favoriteIds = FavoritesStore.favoriteIds(that); (payload as List<LiveStream>).filter { it.streamId.toString() in favoriteIds } } else { (payload as List<LiveStream>).filter { it.categoryId == category.categoryId } }; that.CanalAdapterPlayer.setItems(filtered) }
            3 -> if ((value as Boolean)) (receiver as SearchActivity).openVodPlayer(payload as VodStream)
            // Here receiver is the task run on success and payload is the fragment used only for
            // the denial toast, the reverse of branch 5.
            4 -> if ((value as Boolean)) (receiver as CategoryChangeTask)() else Toast.makeText((payload as ChannelGuideFragment).requireContext(), "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show()
            5 -> if ((value as Boolean)) (receiver as ChannelGuideFragment).selectChannel(payload as LogicalChannel) else Toast.makeText((receiver as ChannelGuideFragment).requireContext(), "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show()
            6 -> if ((value as Boolean)) { (receiver as FilmesFragment).openDetails(payload as VodStream) } else { Log.d("FilmesFragment", "Acesso negado por PIN.") }
            7 -> if ((value as Boolean)) (receiver as SearchFragment).openVodPlayer(payload as VodStream)
            else -> { @Suppress("UNCHECKED_CAST") val seasonMap = payload as Map<String, List<com.example.unitv.models.Episode>> ; (receiver as SeriesDetailFragment).showEpisodes(seasonMap[value as String]) }
        }
    }
}
