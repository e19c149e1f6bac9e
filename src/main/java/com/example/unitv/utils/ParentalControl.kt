/*
 * Gates adult content behind a four-digit PIN: names are screened by whole-token keyword matching
 * on accent-stripped lowercase text, and a dialog checks the entry against a value kept in the
 * parental_pin_prefs SharedPreferences. The same preferences file holds the failed-attempt count,
 * the lockout deadline that promptPin reads before showing the dialog, and the unlock deadline
 * that requestUnlock checks before prompting. Callers learn the outcome through the onResult
 * callback: true on a correct PIN, false on cancel, back or lockout.
 */
package com.example.unitv.utils

import android.app.Dialog
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.example.unitv.R
import android.app.Activity
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

object ParentalControl {
    /**
     * Five wrong entries in a row trigger a lockout of 2 × 60 × 1000 = 120000 ms, two minutes.
     */
    private const val MAX_FAILED_ATTEMPTS = 5
    private const val LOCK_DURATION_MS = 2 * 60 * 1000L

    /**
     * Base term list; matching goes through adultKeywordsLazy, not this list directly.
     */
    @JvmField val adultKeywords = listOf(
        "18+",
        "18 anos",
        "adult",
        "XXX OnlyFans",
        "OF",
        "adulto",
        "adultos",
        "amador",
        "anal",
        "babes",
        "bdsm",
        "boquete",
        "bunda",
        "bunduda",
        "cam boy",
        "camgirl",
        "dominatrix",
        "erotic",
        "erotico",
        "erótico",
        "fetish",
        "gay",
        "girls",
        "gostosa",
        "gostoso",
        "hardcore",
        "hentai",
        "hot",
        "lésbica",
        "lésbico",
        "masturba",
        "masturbando",
        "masturbação",
        "mature",
        "milf",
        "nua",
        "nu",
        "nude",
        "nud",
        "onlyfans",
        "oral",
        "orgasmo",
        "peit",
        "peitos",
        "pelada",
        "pelado",
        "penis",
        "playboy",
        "porn",
        "porno",
        "pornô",
        "putaria",
        "pênis",
        "rabo",
        "safada",
        "safado",
        "sex",
        "sexo",
        "sexo ao vivo",
        "strip",
        "striptease",
        "swing",
        "teen",
        "transa",
        "trio",
        "vagina",
        "webcam",
        "xxx",
        "sextreme"
    )
    /**
     * Built once on first access: each base term is passed to RemoteTextManager.get with the term
     * itself as the second and fourth arguments, and blank results are dropped; the list is not
     * rebuilt afterwards.
     */
    val adultKeywordsLazy: Lazy<List<String>> =
        lazy { adultKeywords.map { RemoteTextManager.get("adult_terms", it, "adult_keywords", it) }.filter { it.isNotBlank() } }

    fun isAdultName(name: String): Boolean {
        return containsAdultWord(name)
    }

    fun promptPin(context: Context, onResult: (Boolean) -> Unit) {
        val prefs = context.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE)
        // 1) Checa lockout completo
        val lockUntilMs = prefs.getLong("parental_pin_lock_until", 0L)
        val now = System.currentTimeMillis()
        // A deadline still in the future refuses at once without showing the dialog; remaining
        // time is floored to whole seconds but shown as at least 1, so 90500 ms left reads 90s and
        // 400 ms reads 1s.
        if (lockUntilMs - now > 0L) {
            val remainingSec = Math.max(1L, (lockUntilMs - now) / 1000L)
            Toast.makeText(
                context,
                "Tente novamente em ${remainingSec}s.",
                Toast.LENGTH_SHORT
            ).show()
            onResult(false)
            return
        }

        val dialog = Dialog(context)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_pin, null, false)
        dialog.setContentView(view)
        // Not cancelable, so the only exits are the buttons, a lockout and the back-key handler,
        // each of which calls onResult.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog spans 92% of the screen width, e.g. 1920 px gives 1766 px.
        val widthPx = (context.resources.displayMetrics.widthPixels * 0.92f).toInt()
        dialog.window?.setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            gravity = Gravity.CENTER
        }

        val inputPin = view.findViewById<EditText>(R.id.inputPin)
        val errorMsg = view.findViewById<TextView>(R.id.errorMsg)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        val btnOk = view.findViewById<Button>(R.id.btnOk)

        // Numeric password input capped at four characters.
        inputPin.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        inputPin.filters = arrayOf(InputFilter.LengthFilter(4))
        inputPin.imeOptions = EditorInfo.IME_ACTION_DONE
        inputPin.isSingleLine = true

        btnCancel.setOnClickListener {
            dialog.dismiss()
            onResult(false)
        }

        // Shared by the OK button and the keyboard action; it rereads the stored PIN on each try,
        // falling back to "9999" when none is saved.
        val submit: () -> Unit = {
            val entered = inputPin.text?.toString()?.trim() ?: ""
            val pinPrefs = context.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE)
            val pinValue = pinPrefs.getString("parental_pin_value", "9999") ?: "9999"
            errorMsg.visibility = View.GONE

            if (entered == pinValue) {
                // Success clears both the failure count and any lockout.
                pinPrefs.edit().putInt("parental_pin_attempts", 0).putLong("parental_pin_lock_until", 0L).apply()
                dialog.dismiss()
                onResult(true)
            } else {
                // The fifth consecutive miss stores a deadline two minutes ahead and resets the
                // count to 0, so once the lock ends the user gets five more tries.
                val attempts = pinPrefs.getInt("parental_pin_attempts", 0) + 1
                val editor = pinPrefs.edit().putInt("parental_pin_attempts", attempts)
                if (attempts >= MAX_FAILED_ATTEMPTS) {
                    editor.putLong("parental_pin_lock_until", System.currentTimeMillis() + LOCK_DURATION_MS)
                    editor.putInt("parental_pin_attempts", 0)
                }
                editor.apply()
                inputPin.text?.clear()
                errorMsg.text = "PIN incorreto."
                errorMsg.visibility = View.VISIBLE
                // apply() updates the in-memory preferences at once, so this read sees the
                // deadline just set; when it is in the future the dialog closes and reports false,
                // otherwise it stays open for another try with no callback yet.
                val lockedUntil = pinPrefs.getLong("parental_pin_lock_until", 0L)
                if (lockedUntil - System.currentTimeMillis() > 0L) {
                    dialog.dismiss()
                    Toast.makeText(
                        context,
                        "Bloqueado por muitas tentativas.",
                        Toast.LENGTH_SHORT
                    ).show()
                    onResult(false)
                }
            }
        }

        btnOk.setOnClickListener { submit() }
        inputPin.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || (event?.keyCode == KeyEvent.KEYCODE_ENTER)) {
                submit()
                true
            } else {
                false
            }
        }
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                dialog.dismiss()
                onResult(false)
                true
            } else {
                false
            }
        }
        dialog.show()
        inputPin.requestFocus()
    }

    fun requestUnlock(activity: Activity, onResult: (Boolean) -> Unit) {
        val prefs = activity.getSharedPreferences("parental_pin_prefs", Context.MODE_PRIVATE)
        val allowUntil = prefs.getLong("parental_pin_unlock_until", 0L)
        val now = System.currentTimeMillis()
        // An unlock deadline still in the future grants access without a prompt.
        if (allowUntil > now) {
            onResult(true)
            return
        }
        // A right PIN also opens the next thirty minutes (DispatchCallback 0).
        promptPin(activity, DispatchCallback(0, activity, onResult))
    }

    @JvmStatic fun normalizeText(value: String): String {
        // NFD splits accented letters into a base letter plus a combining mark, which the pattern
        // strips, so "Pornô" becomes "porno" after lowercasing.
        val noAccent = Normalizer.normalize(value, Normalizer.Form.NFD)
        val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        return pattern.matcher(noAccent).replaceAll("").lowercase(Locale.getDefault())
    }

    fun containsAdultWord(text: String?): Boolean {
        // Null or blank input is never flagged.
        val normalized = normalizeText((text ?: "").trim())
        if (normalized.isEmpty()) {
            return false
        }
        val adultTerms = adultKeywordsLazy.value
        if (adultTerms.isEmpty()) {
            return false
        }
        for (keyword in adultTerms) {
            // The keyword is normalized the same way and quoted so characters like "+" in "18+"
            // match literally; the boundary groups need a non-alphanumeric character or the text
            // edge on both sides, so "hot" flags "canal hot" but not "hotel".
            val tokenRegex = "(^|[^a-z0-9])" + Pattern.quote(normalizeText(keyword)) + "([^a-z0-9]|$)"
            val pattern = Pattern.compile(tokenRegex, Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
            if (pattern.matcher(normalized).find()) {
                return true
            }
        }
        return false
    }
}
