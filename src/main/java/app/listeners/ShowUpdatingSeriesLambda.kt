/*
 * Follows the same pattern for series: showUpdatingFound sends the text to the status line and
 * showUpdatingDialog to the loading message. Neither flag excludes the other.
 */
package app.listeners

import com.example.unitv.activities.MainActivity

/**
 * Exibe mensagens enquanto séries são atualizadas.
 */
class ShowUpdatingSeriesLambda(
    private val activity: MainActivity,
    private val showUpdatingFound: Boolean,
    private val showUpdatingDialog: Boolean,
) {
    suspend operator fun invoke() {
        if (showUpdatingFound) {
            activity.setStatusText("Atualizando séries...")
        }
        if (showUpdatingDialog) {
            activity.showLoadingMessage("Atualizando séries...")
        }
    }
}
