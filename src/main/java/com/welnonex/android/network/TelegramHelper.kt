/*
 * Sends a message through the Telegram Bot API's sendMessage, in HTML parse mode. An answer with
 * ok=false, or a network failure, comes back as a failed Result with the API's description.
 */
package com.welnonex.android.network

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object TelegramHelper {
    /** The Bot API's address; the system property welnonex.telegram.api points it elsewhere. */
    var apiBase: String = System.getProperty("welnonex.telegram.api") ?: "https://api.telegram.org"

    suspend fun sendMessage(token: String, chatId: String, text: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val conn = URL("$apiBase/bot$token/sendMessage").openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 15_000
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            val form = listOf("chat_id" to chatId, "text" to text, "parse_mode" to "HTML")
                .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
            conn.outputStream.use { it.write(form.toByteArray(Charsets.UTF_8)) }
            val code = conn.responseCode
            val ok = code in 200..299
            val body = (if (ok) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
            conn.disconnect()
            val json = runCatching { JSONObject(body) }.getOrNull()
            if (ok && json?.optBoolean("ok") == true) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(json?.optString("description")?.ifBlank { null } ?: "HTTP $code"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
