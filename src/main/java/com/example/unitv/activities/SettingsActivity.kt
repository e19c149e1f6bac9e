/*
 * Shows the settings screen: a four-column grid of menu entries that open the parental PIN
 * handling, clear the movie, series or live-channel history, or reset everything, along with the
 * device MAC. The companion holds the PIN dialog helpers. configurePinInput limits an EditText to
 * four numeric password digits, and changePin checks the current, new and confirmation inputs
 * against the stored PIN before saving. History clearing and reset work by emptying
 * SharedPreferences files, and resetApp then restarts at SplashActivity in a fresh task.
 */
package com.example.unitv.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionCallback
import com.example.unitv.utils.ClosingHelper
import com.example.unitv.R
import com.example.unitv.utils.ParentalControl
import com.example.unitv.utils.RemoteTextManager
import com.example.unitv.utils.SessionStore
import app.listeners.HomeContentAdapter
import app.listeners.SettingMenuItem
import java.util.Locale

class SettingsActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun configurePinInput(editText: EditText) {
            editText.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
            // LengthFilter stops input at four characters, and the next-action IME button moves on
            // to the following field.
            editText.filters = arrayOf(android.text.InputFilter.LengthFilter(4))
            editText.imeOptions = android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
            editText.setSingleLine(true)
        }

        @JvmStatic
        fun showPinMessage(errorText: TextView, activity: SettingsActivity, message: String) {
            // Each message goes through RemoteTextManager.resolve before display; changePin hides
            // the view again at the start of every attempt.
            errorText.text = RemoteTextManager.resolve(activity, message)
            errorText.visibility = View.VISIBLE
        }

        @JvmStatic
        fun changePin(newPinInput: EditText, confirmPinInput: EditText, currentPinInput: EditText, activity: SettingsActivity, dialog: Dialog, errorText: TextView) {
            errorText.visibility = View.GONE
            val currentPin = currentPinInput.text?.toString()?.trim().orEmpty()
            val newPin = newPinInput.text?.toString()?.trim().orEmpty()
            val confirmPin = confirmPinInput.text?.toString()?.trim().orEmpty()
            // When no PIN has been stored, a built-in default is what the current PIN is compared
            // against.
            val savedPin = activity.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE).getString("parental_pin_value", "9999") ?: "9999"
            if (currentPin.length != 4) {
                showPinMessage(errorText, activity, "Digite o PIN atual com 4 dígitos.")
                return
            }
            if (currentPin != savedPin) {
                showPinMessage(errorText, activity, "PIN atual incorreto.")
                return
            }
            if (newPin.length != 4) {
                showPinMessage(errorText, activity, "O novo PIN deve ter 4 dígitos.")
                return
            }
            if (newPin != confirmPin) {
                showPinMessage(errorText, activity, "Confirmação do PIN não confere.")
                return
            }
            // Length is already known to be 4 here, so the test that matters is the digit check; a
            // new PIN containing any non-digit character falls through to the save-error message.
            if (newPin.all { char -> char.isDigit() } && newPin.length == 4) {
                activity.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE).edit().putString("parental_pin_value", newPin).apply()
                // Saving a new PIN also zeroes the attempt count and the lock-until time kept in
                // the same preferences file.
                activity.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE).edit().putInt("parental_pin_attempts", 0).putLong("parental_pin_lock_until", 0L).apply()
                Toast.makeText(activity, RemoteTextManager.resolve(activity, "PIN atualizado!"), Toast.LENGTH_SHORT).show()
                dialog.dismiss()
                return
            }
            showPinMessage(errorText, activity, "Erro ao salvar PIN.")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back closes only this screen.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        findViewById<View>(R.id.btn_close).setOnClickListener(View.OnClickListener { v: View? -> finish() })

        val tvStatusMac = findViewById<TextView>(R.id.tv_status_mac)
        // Locale.ROOT keeps upper-casing independent of the device language, so hex letters are
        // not changed by locale-specific casing rules.
        val macFormatted: String = ClosingHelper.getDeviceMac(this).uppercase(Locale.ROOT)
        tvStatusMac.setText("MAC: " + macFormatted)

        val rv = findViewById<RecyclerView>(R.id.rv_settings_options)
        rv.layoutManager = GridLayoutManager(this, 4)
        // Menu entries: key, label and app drawable id
        val items: List<SettingMenuItem> = listOf(
            SettingMenuItem("pin", RemoteTextManager.resolve(this, "Controle dos pais"), R.drawable.ic_settings_pin),
            SettingMenuItem("clear_vod", RemoteTextManager.resolve(this, "Limpar histórico de filmes"), R.drawable.ic_menu_filmes),
            SettingMenuItem("clear_series", RemoteTextManager.resolve(this, "Limpar série de histórico"), R.drawable.ic_menu_series),
            SettingMenuItem("clear_live", RemoteTextManager.resolve(this, "Limpar recentes canais"), R.drawable.ic_menu_canais),
            SettingMenuItem("reset", RemoteTextManager.resolve(this, "Zerar Aplicativo"), R.drawable.ic_settings_reset)
        )
        // The adapter passes back the key of the chosen entry. "pin" is handed to ActionCallback
        // with a placeholder item, and the other keys act directly. The lambda ends with Unit, so
        // it still returns Unit for the keys that branch into a Toast call.
        rv.setAdapter(HomeContentAdapter(items, { key: String ->
            if ("pin" == key) {
                    ActionCallback(this, 7).invoke(SettingMenuItem("pin", "", 0))
            } else if ("clear_vod" == key) {
                getSharedPreferences("vod_resume", MODE_PRIVATE).edit().clear().apply()
                Toast.makeText(this, "Histórico de filmes limpo", Toast.LENGTH_SHORT).show()
            } else if ("clear_series" == key) {
                clearSeriesHistory()
                Toast.makeText(this, "Histórico de séries limpo", Toast.LENGTH_SHORT).show()
            } else if ("clear_live" == key) {
                getSharedPreferences("live_recent", MODE_PRIVATE).edit().clear().apply()
                Toast.makeText(this, "Canais recentes limpos", Toast.LENGTH_SHORT).show()
            } else if ("reset" == key) {
                resetApp()
            }
            Unit
        }, 1))
    }

    fun clearSeriesHistory() {
        // Clears both the resume positions and the continue-watching records and order list that
        // SeriesPlayerActivity.saveProgress writes.
        getSharedPreferences("series_resume", MODE_PRIVATE).edit().clear().apply()
        getSharedPreferences("series_continue", MODE_PRIVATE).edit().clear().apply()
    }

    fun resetApp() {
        // Wipes the session, all histories and the connection preferences that buildMediaItem
        // reads. The favorites and PIN files are wrapped in runCatching, so a failure there does
        // not stop the reset; with the PIN file cleared, changePin goes back to the built-in
        // default.
        SessionStore.clear(this)
        getSharedPreferences("vod_resume", MODE_PRIVATE).edit().clear().apply()
        clearSeriesHistory()
        getSharedPreferences("live_recent", MODE_PRIVATE).edit().clear().apply()
        getSharedPreferences("UnitVPrefs", MODE_PRIVATE).edit().clear().apply()
        getSharedPreferences("UserPrefs", MODE_PRIVATE).edit().clear().apply()
        runCatching { getSharedPreferences("favorites_movies", MODE_PRIVATE).edit().clear().apply() }
        runCatching { getSharedPreferences("favorites_series", MODE_PRIVATE).edit().clear().apply() }
        runCatching { getSharedPreferences("parental_pin_prefs", MODE_PRIVATE).edit().clear().apply() }
        val splash = Intent(this, SplashActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so the splash
        // screen starts as the only root.
        splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(splash)
        finish()
    }

}
