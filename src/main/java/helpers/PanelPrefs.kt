package helpers

import android.content.Context
import android.content.SharedPreferences
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson

/** What the panel said of this device, in prefs PREF_PANEL (APP_INFO_MODEL holds the whole answer). */
class PanelPrefs(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("PREF_PANEL", Context.MODE_PRIVATE)
    val gson = Gson()

    /**
     * apply() writes to disk in the background; a read in this process right after still sees the
     * new value.
     */
    fun saveAppInfo(model: AppInfoModel) = prefs.edit().putString("APP_INFO_MODEL", gson.toJson(model)).apply()
    /**
     * A null list is saved as [], so a reader always finds a JSON array under URL_LIST.
     */
    fun saveUrlList(urls: List<AppInfoModel.UrlModel>?) = prefs.edit().putString("URL_LIST", gson.toJson(urls.orEmpty())).apply()
    fun saveMacAddress(mac: String) = prefs.edit().putString("MAC_ADDRESS", mac).apply()
    fun saveDeviceKey(key: String) = prefs.edit().putString("DEVICE_KEY", key).apply()
    fun saveExpireDate(date: String) = prefs.edit().putString("EXPIRE_DATE", date).apply()
    fun savePlaylistPosition(position: Int) = prefs.edit().putInt("playlist_position", position).apply()
}
