/*
 * Reports a failed refresh: sets the failure status text only when showMessage is set, and shows
 * an error toast in every case.
 */
package app.listeners

import android.widget.Toast
import com.example.unitv.activities.MainActivity

class RefreshFailedCoroutine(
    private val activity: MainActivity,
    private val showMessage: Boolean
) {

    suspend operator fun invoke() {
        if (showMessage) {
            activity.setStatusText("Falha ao atualizar lista")
        }
        Toast.makeText(activity, "Erro ao conectar", Toast.LENGTH_SHORT).show()
    }
}
