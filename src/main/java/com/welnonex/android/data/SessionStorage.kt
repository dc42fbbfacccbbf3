/*
 * Keeps the saved router sessions, the last session used, the theme and the chosen Bluetooth
 * printer in the app's SharedPreferences; sessions are stored as one JSON array.
 */
package com.welnonex.android.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every getter reads SharedPreferences on each access and every setter writes with apply, so a
 * read right after a set already sees the new value in memory while the disk write finishes later.
 */
class SessionStorage(context: Context) {
    private val prefs = context.getSharedPreferences("welnonex", Context.MODE_PRIVATE)

    var isDarkTheme: Boolean
        get() = prefs.getBoolean("dark_theme", false)
        set(value) = prefs.edit().putBoolean("dark_theme", value).apply()

    var lastSessionId: String?
        get() = prefs.getString("last_session_id", null)
        set(value) = prefs.edit().putString("last_session_id", value).apply()

    /**
     * Both printer values read as empty strings until savePrinter has run once.
     */
    val printerName: String get() = prefs.getString("printer_name", "") ?: ""
    val printerAddress: String get() = prefs.getString("printer_address", "") ?: ""

    /**
     * Name and address go in one edit, so they are written together.
     */
    fun savePrinter(name: String, address: String) {
        prefs.edit().putString("printer_name", name).putString("printer_address", address).apply()
    }

    fun loadSessions(): List<RouterSession> {
        // With nothing saved, the default "[]" gives an empty list; a stored value that is not a
        // JSON array makes the JSONArray constructor throw.
        val arr = JSONArray(prefs.getString("sessions", "[]"))
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // Only id is required (getString throws when it is missing). The other fields fall
            // back: strings to empty, port to 8728, currency to "Rp" and tgEnabled to false. A
            // missing username becomes empty here, not the class default admin.
            RouterSession(
                id = o.getString("id"),
                name = o.optString("name"),
                host = o.optString("host"),
                port = o.optInt("port", 8728),
                username = o.optString("username"),
                password = o.optString("password"),
                hotspotName = o.optString("hotspotName"),
                dnsName = o.optString("dnsName"),
                currency = o.optString("currency", "Rp"),
                tgEnabled = o.optBoolean("tgEnabled"),
                tgToken = o.optString("tgToken"),
                tgChatId = o.optString("tgChatId"),
            )
        }
    }

    /**
     * Rewrites the whole array from the given list, so a session left out of the list is gone from
     * storage.
     */
    fun saveSessions(list: List<RouterSession>) {
        val arr = JSONArray()
        list.forEach { s ->
            arr.put(
                JSONObject()
                    .put("id", s.id).put("name", s.name).put("host", s.host).put("port", s.port)
                    .put("username", s.username).put("password", s.password)
                    .put("hotspotName", s.hotspotName).put("dnsName", s.dnsName).put("currency", s.currency)
                    .put("tgEnabled", s.tgEnabled).put("tgToken", s.tgToken).put("tgChatId", s.tgChatId)
            )
        }
        // Same key that loadSessions reads; apply writes asynchronously.
        prefs.edit().putString("sessions", arr.toString()).apply()
    }
}
