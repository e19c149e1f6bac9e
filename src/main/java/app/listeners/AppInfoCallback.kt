/*
 * Handles an app-info fetch result for the playlist screen. A null result, or one whose summary
 * matches the stored one, only posts a refresh runnable when notifyUser is set. New info is stored
 * on the activity, persisted via prefPanel and ServerAuthManager, then an update runnable is
 * posted to the UI thread.
 */
package app.listeners

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel
import com.example.unitv.utils.ServerAuthManager

class AppInfoCallback(
    private val notifyUser: Boolean,
    private val activity: ChangePlaylistActivity
) : (AppInfoModel?) -> Unit {
    override fun invoke(appInfo: AppInfoModel?) {
        if (appInfo == null) {
            if (notifyUser) {
                activity.runOnUiThread(ChangePlaylistRefreshRunnable(activity, 0))
            }
        } else {
            val summary = ChangePlaylistActivity.buildInfoSummary(appInfo)
            // Same info as the last fetch, nothing to update
            if (summary == activity.appInfoSummary) {
                if (notifyUser) activity.runOnUiThread(ChangePlaylistRefreshRunnable(activity, 1))
            } else {
                activity.appInfoSummary = summary
                activity.appInfo = appInfo
                activity.prefPanel.saveAppInfo(appInfo)
                // A failure saving the URL list is swallowed, so saving the server candidates and
                // the UI update still run.
                runCatching {
                    activity.prefPanel.saveUrlList(appInfo.result)
                }

                val candidates = ServerAuthManager.collectCandidates(appInfo, emptyList(), null)
                ServerAuthManager.saveMultiServers(activity, candidates)
                activity.runOnUiThread(ChangePlaylistUpdateRunnable(activity, appInfo, notifyUser))
            }
        }
    }
}
