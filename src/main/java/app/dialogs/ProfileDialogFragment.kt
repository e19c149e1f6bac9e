package app.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.example.unitv.utils.SessionState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The account: user, status, expiry and connections of the session, with a button to close. */
class ProfileDialogFragment : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val user = SessionState.userInfo
        // exp_date is in seconds and Date takes milliseconds, so 1700000000 becomes 1700000000000.
        // A missing user or date shows "-".
        val expiry = user?.exp_date?.let { SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR")).format(Date(it * 1000)) } ?: "-"
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The padding is in raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            for (line in listOf("Usuário: ${user?.username ?: "-"}", "Status: ${user?.status ?: "-"}", "Vence em: $expiry", "Conexões: ${user?.maxConnections ?: "-"}")) {
                addView(TextView(context).apply { text = line; textSize = 18f })
            }
            // The close button never allows state loss.
            addView(Button(context).apply { text = "Fechar"; setOnClickListener { closeDialog(true, false) } })
        }
    }

    /** Closes the dialog; [allowStateLoss] when the screen may be saving its state. */
    fun closeDialog(dismiss: Boolean, allowStateLoss: Boolean) {
        // With dismiss false the call does nothing.
        if (!dismiss) return
        if (allowStateLoss) dismissAllowingStateLoss() else dismiss()
    }
}
