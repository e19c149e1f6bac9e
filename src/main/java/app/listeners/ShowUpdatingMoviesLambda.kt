/*
 * Shows the updating-movies message as status text when showToast is set and as a loading message
 * when showDialog is set. Both can apply.
 */
package app.listeners

import com.example.unitv.activities.MainActivity

/**
 * Exibe mensagens enquanto filmes são atualizados.
 */
class ShowUpdatingMoviesLambda(
    private val activity: MainActivity,
    private val showToast: Boolean,
    private val showDialog: Boolean,
) {
    suspend operator fun invoke() {
        if (showToast) {
            activity.setStatusText("Atualizando filmes...")
        }
        if (showDialog) {
            activity.showLoadingMessage("Atualizando filmes...")
        }
    }
}
