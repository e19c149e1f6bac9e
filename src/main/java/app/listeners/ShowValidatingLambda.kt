/*
 * Announces that access is being validated, on the status line when useStatusToast is set and as a
 * loading message when useStatusDialog is set.
 */
package app.listeners

import com.example.unitv.activities.MainActivity

/**
 * Exibe mensagens de validação.
 */
class ShowValidatingLambda(
    private val activity: MainActivity,
    private val useStatusToast: Boolean,
    private val useStatusDialog: Boolean,
) {
    suspend operator fun invoke() {
        if (useStatusToast) {
            activity.setStatusText("Validando acesso...")
        }
        if (useStatusDialog) {
            activity.showLoadingMessage("Validando acesso...")
        }
    }
}
