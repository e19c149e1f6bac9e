/*
 * Shows a full-screen error page with a fixed message, the username stored in shared preferences
 * and the account expiration read from the saved user. It connects three buttons to
 * ErrorActionListener instances that differ only by index, and keeps the screen on while the page
 * is displayed.
 */
package com.example.unitv.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import base.ActivityBase
import com.example.unitv.R
import com.example.unitv.utils.SessionStore
import app.listeners.DefaultFocusListener
import app.listeners.ErrorActionListener

class ErrorActivity : ActivityBase() {

    private lateinit var txtMessage: TextView
    private lateinit var txtUsuarioLogado: TextView
    private lateinit var txtVencimento: TextView
    private lateinit var btnLogin: Button
    private lateinit var btnExit: Button
    private lateinit var btnRetry: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarHelper?.let { it.hide() }

        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_error_screen)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        txtMessage = findViewById(R.id.txtMessage)
        txtUsuarioLogado = findViewById(R.id.txtLoggedUser)
        txtVencimento = findViewById(R.id.txtExpiration)
        btnLogin = findViewById(R.id.btnLogin)
        btnExit = findViewById(R.id.btnExit)
        btnRetry = findViewById(R.id.btnRetry)

        txtMessage.text = "Problema ao carregar o conteúdo. Verifique sua lista ou entre em contato com o suporte."

        val prefs = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // The default text is used only when the key is absent from the preferences.
        val user = prefs.getString("username", "Desconhecido")
        txtUsuarioLogado.text = "Acesso: $user"

        // A missing saved user and a null exp_date both lead to the N/A text.
        val expDate = SessionStore.loadCurrentUser(this)?.exp_date
        // Zero and negative values are treated as having no expiration.
        if (expDate != null && expDate > 0) {
            // exp_date is in seconds and Date expects milliseconds, so 1,500 becomes 1,500,000.
            // The result is printed as day/month/year in the device's default locale and time
            // zone.
            val date = java.util.Date(expDate * 1000)
            val formattedDate = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(date)
            txtVencimento.text = "Expiração: $formattedDate"
        } else {
            txtVencimento.text = "Expiração: N/A"
        }

        // All three buttons get the same focus behaviour through DefaultFocusListener with the
        // same argument.
        btnLogin.onFocusChangeListener = DefaultFocusListener(2)
        btnRetry.onFocusChangeListener = DefaultFocusListener(2)
        btnExit.onFocusChangeListener = DefaultFocusListener(2)

        btnLogin.setOnClickListener(ErrorActionListener(this, 0))
        btnExit.setOnClickListener(ErrorActionListener(this, 1))
        btnRetry.setOnClickListener(ErrorActionListener(this, 2))
    }
}
