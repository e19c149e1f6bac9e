/*
 * Click listeners for SeriesFragment's navigation and options buttons. Channels and movies open
 * their own activities. Series and search replace the fragment in the activity's main content
 * container and add the change to the back stack. Settings opens a dialog whose two options launch
 * system settings screens. Each getter builds a new listener on every access.
 */
package app.ui2

import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.unitv.R
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity

val SeriesFragment.openCanaisListener: View.OnClickListener
    get() = View.OnClickListener {
        // Abre a CanaisActivity
        val intent = Intent(requireContext(), CanaisActivity::class.java)
        startActivity(intent)
    }
val SeriesFragment.openFilmesListener: View.OnClickListener
    get() = View.OnClickListener {
        val intent = Intent(requireContext(), FilmesActivity::class.java)
        startActivity(intent)
    }
val SeriesFragment.openSeriesListener: View.OnClickListener
    get() = View.OnClickListener {
        // A new SeriesFragment is created on each click, and because the transaction is added to
        // the back stack, Back returns to the fragment shown before.
        val fragment = SeriesFragment()
        // When found, the view's id is R.id.container_main_content itself. It is null when the
        // fragment has no activity or the layout has no such container, and then only a warning is
        // logged.
        val containerId = activity?.findViewById<View>(R.id.container_main_content)?.id
        if (containerId != null) {
            parentFragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit()
        } else {
            Log.w("SeriesFragment", "Nenhum container encontrado para abrir SeriesFragment.")
        }
    }
val SeriesFragment.openSearchListener: View.OnClickListener
    get() = View.OnClickListener {
        val fragment = SearchFragment()
        val containerId = activity?.findViewById<View>(R.id.container_main_content)?.id
        if (containerId != null) {
            parentFragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit()
        } else {
            Log.w("SeriesFragment", "Nenhum container encontrado para abrir SearchFragment.")
        }
    }
val SeriesFragment.openSettingsListener: View.OnClickListener
    get() = View.OnClickListener {
        // Infla o layout customizado
        val dialogView = layoutInflater.inflate(R.layout.dialog_options, null, false)

        // Encontra as opções dentro da view inflada
        val optionFirstName = dialogView.findViewById<TextView>(R.id.option_settings)
        val optionSecondName = dialogView.findViewById<TextView>(R.id.option_close_app)

        val dialog = AlertDialog.Builder(requireContext(),
            R.style.BlurDialogStyle)
            .setView(dialogView)
            .create()

        // Clique na opção "Configurações"
        optionFirstName.setOnClickListener {
            // The dialog is dismissed before the settings screen starts, so it is not still
            // showing when the user comes back.
            dialog.dismiss()
            startActivity(Intent( Settings.ACTION_SETTINGS))
        }

        // Clique na segunda opção
        optionSecondName.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(Settings.ACTION_HOME_SETTINGS))
        }

        // Exibe o diálogo
        dialog.show()
    }
