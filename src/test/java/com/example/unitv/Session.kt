package com.example.unitv

import android.content.Context

/** A saved session in UnitVPrefs, as a login leaves it, pointing at the XC stand-in's active account. */
object Session {
    fun save(context: Context, username: String = "demo", password: String = "demo123") {
        context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE).edit()
            .putString("baseUrl", System.getProperty("stub.xc", "http://xc.example:8080/"))
            .putString("username", username)
            .putString("password", password)
            .putString("key_base_url_id", "1")
            .putBoolean("isLoggedIn", true)
            .commit()
    }
}
