package app.listeners

import android.widget.Toast
import com.example.unitv.activities.MainActivity

/**
 * Exibe um Toast informando que não há dados.
 */
class ShowNoDataToastLambda(private val activity: MainActivity) {
    suspend operator fun invoke() {
        // The toast uses the caller's dispatcher, so call this from the main thread.
        Toast.makeText(activity, "Sem dados", Toast.LENGTH_SHORT).show()
    }
}
