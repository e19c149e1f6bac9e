package com.example.unitv.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.net.URLEncoder

object SupportContact {
    /** Opens a WhatsApp chat with the panel's number and a first message; without a number, says so. */
    fun openWhatsApp(activity: Activity, phone: String, text: String) {
        if (phone.isBlank()) {
            Toast.makeText(activity, RemoteTextManager.resolve(activity, "WhatsApp não configurado no painel."), Toast.LENGTH_SHORT).show()
            return
        }
        // The phone is inserted as given. The text is URL-encoded so spaces and "&" cannot break
        // the query.
        val url = "https://api.whatsapp.com/send?phone=$phone&text=" + URLEncoder.encode(text, "UTF-8")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            Toast.makeText(activity, RemoteTextManager.resolve(activity, "Não foi possível abrir o WhatsApp."), Toast.LENGTH_SHORT).show()
        }
    }
}
