/*
 * Asks the backend for app info, identifying the device by its encoded id and a "tv" or "mobile"
 * type, and suspends until the callback passed to the fetcher resumes it.
 */
package app.listeners

import android.util.Log
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.AppInfoModel
import com.example.unitv.utils.AppInfoFetcher
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Consulta as informações do aplicativo no backend.
 */
class FetchAppInfoLambda(private val activity: SplashActivity) {
    suspend operator fun invoke(): AppInfoModel? {
        return try {
            val androidId = activity.deviceIdEncoded
            val deviceType = if (SplashActivity.isTvDevice(activity)) "tv" else "mobile"
            // Any exception thrown here is logged and turned into a null result.
            suspendCancellableCoroutine { cont ->
                AppInfoFetcher.fetchAppInfo(activity, androidId, deviceType, ResumeWithModelCallback(cont))
            }
        } catch (e: Exception) {
            Log.w("SplashIBO", "Erro consultando painel: ${e.message}")
            null
        }
    }
}
