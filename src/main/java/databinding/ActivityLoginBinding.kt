package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.example.unitv.R

/** The views of layout activity_login that LoginActivity binds (written as view binding would make it). */
class ActivityLoginBinding private constructor(val root: View) {
    /**
     * Each view is looked up once, when the binding is built; an id missing from activity_login
     * puts null into a non-null property and fails here.
     */
    val infoText: TextView = root.findViewById(R.id.infoText)
    val loadingImage: ImageView = root.findViewById(R.id.loadingImage)
    val loginButton: Button = root.findViewById(R.id.loginButton)
    val macText: TextView = root.findViewById(R.id.macText)
    val passwordInput: EditText = root.findViewById(R.id.passwordInput)
    val secondaryButton: Button = root.findViewById(R.id.secondaryButton)
    val statusText: TextView = root.findViewById(R.id.statusText)
    val usernameInput: EditText = root.findViewById(R.id.usernameInput)
    val loginStatusText: TextView = root.findViewById(R.id.loginStatusText)

    companion object {
        // Inflated with no parent and not attached; the caller must set root as the content view.
        fun inflate(inflater: LayoutInflater) = ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false))
    }
}
