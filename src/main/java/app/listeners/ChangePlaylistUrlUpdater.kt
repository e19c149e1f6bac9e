/*
 * Binds an activity to one URL entry and passes both to the static loginWithPlaylistUrl on run.
 */
package app.listeners

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel

class ChangePlaylistUrlUpdater(private val activity: ChangePlaylistActivity, private val url: AppInfoModel.UrlModel) {
    suspend fun run() = ChangePlaylistActivity.loginWithPlaylistUrl(activity, url)
}
