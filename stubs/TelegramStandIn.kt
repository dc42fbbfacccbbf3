/*
 * STAND-IN for the Telegram Bot API (a server that can't be reached here): an HTTP server on
 * 127.0.0.1 that answers /bot<TOKEN>/sendMessage for the one bot token it is given. It records
 * each message (chat id, text, parse mode) and answers it with a new message id; a wrong token
 * gets 401 and a missing chat id or text 400, with ok=false and a description, as the API does.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.TelegramStandInKt
 * -Dexec.args="PORT TOKEN", then run the app with -Dwelnonex.telegram.api=http://127.0.0.1:PORT
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class TelegramStandIn(private val token: String, port: Int = 0) : AutoCloseable {
    data class Message(val chatId: String, val text: String, val parseMode: String?)

    val messages = CopyOnWriteArrayList<Message>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { ex -> ex.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(ex: HttpExchange) {
        val path = ex.requestURI.path
        val form = (ex.requestURI.rawQuery.orEmpty() + "&" + ex.requestBody.readBytes().toString(Charsets.UTF_8))
            .split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val chatId = form["chat_id"].orEmpty()
        val text = form["text"].orEmpty()
        when {
            path != "/bot$token/sendMessage" -> reply(ex, 401, """{"ok":false,"error_code":401,"description":"Unauthorized"}""")
            chatId.isEmpty() -> reply(ex, 400, """{"ok":false,"error_code":400,"description":"Bad Request: chat_id is empty"}""")
            text.isEmpty() -> reply(ex, 400, """{"ok":false,"error_code":400,"description":"Bad Request: message text is empty"}""")
            else -> {
                messages.add(Message(chatId, text, form["parse_mode"]))
                println("Telegram stand-in: message to $chatId:\n$text")
                reply(ex, 200, """{"ok":true,"result":{"message_id":${messages.size},"chat":{"id":${json(chatId)}},"text":${json(text)}}}""")
            }
        }
    }

    private fun json(s: String) = "\"" + s.flatMap {
        when (it) {
            '"' -> "\\\"".toList(); '\\' -> "\\\\".toList(); '\n' -> "\\n".toList()
            else -> if (it < ' ') "\\u%04x".format(it.code).toList() else listOf(it)
        }
    }.joinToString("") + "\""

    private fun reply(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}

fun main(args: Array<String>) {
    val bot = TelegramStandIn(token = args.getOrElse(1) { "123:TEST" }, port = args.getOrElse(0) { "8081" }.toInt())
    println("Telegram Bot API stand-in on ${bot.url}")
    Thread.currentThread().join()
}
