/*
 * Client of the RouterOS API (TCP, port 8728). A command is a sentence of length-prefixed words
 * ended by an empty word; the router answers with !re sentences (one row each), then !done, or
 * with !trap / !fatal. One command runs at a time on the socket, on Dispatchers.IO, and every
 * error comes back as a failed Result.
 */
package com.welnonex.android.network

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class RouterOsApi {
    private val lock = Mutex()
    private var socket: Socket? = null
    private var input: InputStream? = null
    private var output: OutputStream? = null

    @Volatile
    var isConnected = false
        private set

    /** Opens a new socket (closing an earlier one) and logs in with /login name and password. */
    suspend fun connect(host: String, port: Int, user: String, pass: String): Result<Unit> = withContext(Dispatchers.IO) {
        lock.withLock {
            close()
            try {
                val s = Socket()
                s.connect(InetSocketAddress(host, port), 10_000)
                s.soTimeout = 30_000
                socket = s
                input = BufferedInputStream(s.getInputStream())
                output = BufferedOutputStream(s.getOutputStream())
                talk(listOf("/login", "=name=$user", "=password=$pass")).map { isConnected = true }
                    .onFailure { close() }
            } catch (e: IOException) {
                close()
                Result.failure(e)
            }
        }
    }

    /**
     * Runs one command: a key starting with "?" is sent as the query word "?key=value", any other
     * key as the attribute "=key=value". Rows come back as maps; the attributes of !done (such as
     * ret after an add) come as one more row.
     */
    suspend fun comm(path: String, params: Map<String, String> = emptyMap()): Result<List<Map<String, String>>> =
        withContext(Dispatchers.IO) {
            lock.withLock {
                if (!isConnected) return@withLock Result.failure(IOException("Belum terhubung ke router"))
                val words = listOf(path) + params.map { (k, v) -> if (k.startsWith("?")) "$k=$v" else "=$k=$v" }
                try {
                    talk(words)
                } catch (e: IOException) {
                    close()
                    Result.failure(e)
                }
            }
        }

    fun disconnect() {
        close()
    }

    private fun close() {
        isConnected = false
        try { socket?.close() } catch (_: IOException) { }
        socket = null
        input = null
        output = null
    }

    private fun talk(words: List<String>): Result<List<Map<String, String>>> {
        val out = output ?: throw IOException("Belum terhubung ke router")
        val inp = input ?: throw IOException("Belum terhubung ke router")
        words.forEach { writeWord(out, it) }
        writeWord(out, "")
        out.flush()
        val rows = mutableListOf<Map<String, String>>()
        var trap: String? = null
        while (true) {
            val sentence = readSentence(inp)
            val attrs = attributes(sentence)
            when (sentence.firstOrNull()) {
                "!re" -> rows.add(attrs)
                "!trap" -> trap = attrs["message"] ?: "trap"
                "!fatal" -> {
                    close()
                    return Result.failure(IOException(sentence.getOrNull(1) ?: "fatal"))
                }
                "!done" -> {
                    if (trap != null) return Result.failure(Exception(trap))
                    if (attrs.isNotEmpty()) rows.add(attrs)
                    return Result.success(rows)
                }
            }
        }
    }

    companion object {
        /** "=key=value" words of a sentence as a map; the value may itself hold "=". */
        fun attributes(sentence: List<String>): Map<String, String> =
            sentence.drop(1).filter { it.startsWith("=") }.associate {
                val eq = it.indexOf('=', 1)
                if (eq < 0) it.substring(1) to "" else it.substring(1, eq) to it.substring(eq + 1)
            }

        /** The word's UTF-8 length in RouterOS' 1 to 5 byte encoding, then its bytes. */
        fun writeWord(out: OutputStream, word: String) {
            val bytes = word.toByteArray(Charsets.UTF_8)
            val len = bytes.size
            when {
                len < 0x80 -> out.write(len)
                len < 0x4000 -> writeBig(out, len or 0x8000, 2)
                len < 0x200000 -> writeBig(out, len or 0xC00000, 3)
                len < 0x10000000 -> writeBig(out, len or 0xE0000000.toInt(), 4)
                else -> { out.write(0xF0); writeBig(out, len, 4) }
            }
            out.write(bytes)
        }

        private fun writeBig(out: OutputStream, value: Int, count: Int) {
            for (i in count - 1 downTo 0) out.write((value ushr (8 * i)) and 0xFF)
        }

        fun readWord(inp: InputStream): String {
            val b = readByte(inp)
            val len = when {
                b and 0x80 == 0 -> b
                b and 0xC0 == 0x80 -> ((b and 0x3F) shl 8) or readByte(inp)
                b and 0xE0 == 0xC0 -> ((b and 0x1F) shl 16) or readBig(inp, 2)
                b and 0xF0 == 0xE0 -> ((b and 0x0F) shl 24) or readBig(inp, 3)
                else -> readBig(inp, 4)
            }
            val bytes = ByteArray(len)
            var off = 0
            while (off < len) {
                val n = inp.read(bytes, off, len - off)
                if (n < 0) throw EOFException("Koneksi ditutup router")
                off += n
            }
            return String(bytes, Charsets.UTF_8)
        }

        /** Words up to the empty word that ends a sentence. */
        fun readSentence(inp: InputStream): List<String> {
            val words = mutableListOf<String>()
            while (true) {
                val w = readWord(inp)
                if (w.isEmpty()) return words
                words.add(w)
            }
        }

        private fun readBig(inp: InputStream, count: Int): Int {
            var v = 0
            repeat(count) { v = (v shl 8) or readByte(inp) }
            return v
        }

        private fun readByte(inp: InputStream): Int {
            val b = inp.read()
            if (b < 0) throw EOFException("Koneksi ditutup router")
            return b
        }
    }
}
