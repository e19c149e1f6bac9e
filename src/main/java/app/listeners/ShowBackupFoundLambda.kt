/*
 * Reports that a backup was found, as status text, a loading message, both or neither. Each of the
 * two flags is checked independently.
 */
package app.listeners

import com.example.unitv.activities.MainActivity

/**
 * Exibe mensagens de backup encontrado.
 */
class ShowBackupFoundLambda(
    private val activity: MainActivity,
    private val showBackupFound: Boolean,
    private val showBackupDialog: Boolean,
) {
    suspend operator fun invoke() {
        if (showBackupFound) {
            activity.setStatusText("Backup encontrado. Atualizando lista...")
        }
        if (showBackupDialog) {
            activity.showLoadingMessage("Backup encontrado. Atualizando lista...")
        }
    }
}
