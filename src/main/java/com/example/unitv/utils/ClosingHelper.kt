package com.example.unitv.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.net.NetworkInterface
import java.util.UUID

/**
 * The device's identity for the panel: its network MAC (wlan0, then eth0, then any other interface),
 * or, where the system hides it, 12 hex digits taken from ANDROID_ID or from an id kept in prefs.
 */
object ClosingHelper {
    /** "AA:BB:CC:DD:EE:FF". */
    fun getDeviceMac(context: Context): String = deviceMacHex12(context).chunked(2).joinToString(":")

    /** "AABBCCDDEEFF". */
    fun getDeviceMacHex(context: Context): String = deviceMacHex12(context)

    fun deviceMacHex12(context: Context): String = hardwareMac() ?: fallbackId(context)

    private fun hardwareMac(): String? = try {
        val interfaces = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.hardwareAddress?.size == 6 && it.hardwareAddress.any { b -> b.toInt() != 0 } }
        // wlan0 wins over eth0, and eth0 wins over any other valid interface.
        val chosen = interfaces.firstOrNull { it.name == "wlan0" } ?: interfaces.firstOrNull { it.name == "eth0" } ?: interfaces.firstOrNull()
        // Each byte becomes two uppercase hex digits, so 0x0a gives "0A" and six bytes give 12
        // characters.
        chosen?.hardwareAddress?.joinToString("") { "%02X".format(it) }
    } catch (_: Exception) {
        null
    }

    @SuppressLint("HardwareIds")
    private fun fallbackId(context: Context): String {
        val androidId = try { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) } catch (_: Exception) { null }
        // Keeps only letters and digits. An ANDROID_ID of 12 or more such characters always takes
        // precedence over the stored id.
        val hex = androidId?.filter { it.isLetterOrDigit() }?.uppercase()
        if (hex != null && hex.length >= 12) return hex.take(12)
        val prefs = context.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        // A dashless UUID has 32 hex digits and is cut to 12. It is stored once, so later runs
        // reuse the same id.
        return prefs.getString("device_id_fallback", null) ?: UUID.randomUUID().toString().replace("-", "").take(12).uppercase()
            .also { prefs.edit().putString("device_id_fallback", it).apply() }
    }
}
