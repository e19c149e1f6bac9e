/*
 * Routes a menu click on FilmesFragment by kind: 0, 1 and 2 start the channels, films and series
 * activities, 3 opens a SearchFragment, and any other value shows the exit dialog.
 */
package app.ui2

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.example.unitv.R
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.SeriesActivity

class FilmesMenuClickListener(
    val kind:Int,
    val fragment: FilmesFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> { fragment.startActivity(Intent(fragment.requireContext(),
                CanaisActivity::class.java)) }
            1 -> { fragment.startActivity(Intent(fragment.requireContext(),
                FilmesActivity::class.java))}
            2 ->  {fragment.startActivity(Intent(fragment.requireContext(),
                SeriesActivity::class.java))}

            3 -> {

                val searchFragment = SearchFragment()
                // Looks for fragment_container_main first, then fragment_container; if the
                // fragment is detached or neither view is present, containerId stays null and only
                // a warning is logged.
                val containerId = fragment.activity?.findViewById<View>(R.id.fragment_container_main)?.id
                    ?: fragment.activity?.findViewById<View>(R.id.fragment_container)?.id
                if (containerId != null) {

                    val fm: FragmentManager = fragment.parentFragmentManager
                    // Replacing instead of adding swaps out the current screen, and the back-stack
                    // entry lets Back restore it.
                    fm.beginTransaction()
                        .replace(containerId, searchFragment)
                        .addToBackStack(null)
                        .commit()
                } else {
                    Log.w("FilmesFragment", "Nenhum container de fragment encontrado para abrir SearchFragment.")
                }
            }

            else -> {
                // Inflated without a parent because the dialog hosts the view through setView.
                val view = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_exit, null, false)
                val dialog: AlertDialog = AlertDialog.Builder(fragment.requireContext())
                    .setView(view)
                    .create()

                // Both buttons get the same fragment and dialog and differ only in the last
                // argument: 0 for no, 1 for yes.
                view.findViewById<View>(R.id.btn_no)?.setOnClickListener(
                    ConfirmDialogClickListener(fragment,dialog, 0)
                )
                view.findViewById<View>(R.id.btn_yes)?.setOnClickListener(
                    ConfirmDialogClickListener(fragment,dialog, 1)
                )

                dialog.show()
            }
        }
    }

}
