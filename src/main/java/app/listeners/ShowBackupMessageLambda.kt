/*
 * Sets status text saying the main server failed and a backup is being sought, but only when the
 * flag is true.
 */
package app.listeners

import com.example.unitv.activities.MainActivity

/**
 * Exibe mensagem de busca por backup.
 */
class ShowBackupMessageLambda(
    private val activity: MainActivity,
    private val showBackupMessage: Boolean,
) {
    suspend operator fun invoke() {
        if (showBackupMessage) {
            activity.setStatusText("Servidor principal falhou. Procurando backup...")
        }
    }
}
