/*
 * Shows an expiry dialog when the account's expiry timestamp is near. showExpiration normalises
 * the timestamp to milliseconds and counts the whole days left. It then reads the panel's stored
 * app info with Gson and builds the dialog layout in code. The three buttons get listeners that
 * take this helper together with the device key, the app info or the dialog.
 */
package com.example.unitv.utils

import android.app.AlertDialog
import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.example.unitv.models.AppInfoModel
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import helpers.PanelPrefs
import java.util.concurrent.TimeUnit

private data class AlertaStatusResponse(
    @SerializedName("alerta_vencimento_ativo")
    val alerta_vencimento_ativo: Boolean,
    @SerializedName("mensagem_vencimento_hoje")
    val mensagem_vencimento_hoje: String?,
    @SerializedName("mensagem_vencimento_dias")
    val mensagem_vencimento_dias: String?
)

/**
 * The expiry alert of the home screen: when the account ends within [ALERT_DAYS] days it says so,
 * with the device key to copy and a button to renew (WhatsApp of the panel, or its link).
 */
class VencimentoAlertHelper(@JvmField val context: Context) {
    fun showExpiration(expDate: Long?, anchor: TextView) {
        val exp = expDate ?: return
        // Values below 10^10 are treated as seconds. For example, 1_700_000_000 becomes
        // 1_700_000_000_000 ms.
        val expMs = if (exp < 10_000_000_000L) exp * 1000L else exp
        // toDays truncates, so 4 days 23 hours gives 4, and anything under 24 hours gives 0, which
        // selects the "today" message.
        val daysLeft = TimeUnit.MILLISECONDS.toDays(expMs - System.currentTimeMillis())
        // Past dates and more than 5 days left show nothing. Exactly 5 days still shows the
        // dialog.
        if (expMs < System.currentTimeMillis() || daysLeft > ALERT_DAYS) return
        // A missing or unparsable APP_INFO_MODEL leaves appInfo null, and the buttons then receive
        // empty strings.
        val appInfo = try {
            Gson().fromJson(PanelPrefs(context).prefs.getString("APP_INFO_MODEL", null), AppInfoModel::class.java)
        } catch (e: Exception) {
            null
        }
        val message = if (daysLeft == 0L) "Sua assinatura vence hoje." else "Sua assinatura vence em $daysLeft dias."
        // The dialog is created before its content because the close button's listener needs it.
        val dialog = AlertDialog.Builder(context).create()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = RemoteTextManager.resolve(context, message); textSize = 18f })
            addView(Button(context).apply { text = "Copiar chave"; setOnClickListener(MultiClickListener(1, this@VencimentoAlertHelper, appInfo?.device_key.orEmpty())) })
            addView(Button(context).apply { text = "RENOVE AGORA"; setOnClickListener(WhatsAppClickListener(this@VencimentoAlertHelper, appInfo, 0, appInfo?.qr_url_short.orEmpty())) })
            addView(Button(context).apply { text = "Fechar"; setOnClickListener(DismissClickListener(this@VencimentoAlertHelper, dialog, 1)) })
        }
        dialog.setView(content)
        // Posting defers show() until the anchor's message queue runs it.
        anchor.post { dialog.show() }
    }

    private companion object {
        const val ALERT_DAYS = 5L
    }
}
