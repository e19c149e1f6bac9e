/*
 * Wraps a CanaisActivity as a no-argument function that returns its view-model factory, store or
 * creation extras, chosen by action.
 */
package app.listeners

import com.example.unitv.activities.CanaisActivity

class CanaisActivitySupplier(
    val activity: CanaisActivity,
    val action: Int
) :
    () -> Any {
    override fun invoke(): Any {
        return when (action) {
            0 -> activity.defaultViewModelProviderFactory
            1 -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
