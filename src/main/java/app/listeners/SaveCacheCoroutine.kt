/*
 * Loads VOD categories through VodCategoryCache with the given refresh flag and discards any
 * exception, so a failed load never reaches the caller.
 */
package app.listeners

import com.example.unitv.activities.MainActivity
import com.example.unitv.utils.VodCategoryCache

internal class SaveCacheCoroutine(
    private val activity: MainActivity,
    private val refresh: Boolean
) {
    suspend operator fun invoke() {
        try {
            VodCategoryCache.loadCategories(this.activity, this.refresh)
        } catch (e: Exception) {
            // silently ignore
        }
    }
}
