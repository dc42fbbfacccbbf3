/*
 * STAND-IN for a MikroTik router (a device that can't be had here): it speaks the RouterOS API
 * wire protocol (length-prefixed words, sentences, /login, !re, !done, !trap) on a TCP port of
 * 127.0.0.1 and keeps each menu the app uses as an in-memory table with print (query words ANDed),
 * add, set, remove, enable and disable. It starts with a factory's rows, reports this machine's
 * memory, disk, CPU and its own uptime as /system/resource, stores scripts without running them,
 * and can take latencyMs before each reply, as a router over a slow link does.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.RouterStandInKt
 * -Dexec.args="PORT USER PASSWORD HOTSPOT_NAME"
 */
package stubs

import com.welnonex.android.network.RouterOsApi
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.lang.management.ManagementFactory
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

class RouterStandIn(
    private val user: String,
    private val password: String,
    hotspotName: String,
    port: Int = 0,
) : AutoCloseable {
    private val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
    private val startedAt = System.currentTimeMillis()
    private var nextId = 1
    var identity = "MikroTik"
    @Volatile
    var latencyMs = 0L
    private val tables = listOf(
        "/ip/hotspot", "/ip/hotspot/user", "/ip/hotspot/user/profile", "/ip/hotspot/active",
        "/ppp/secret", "/ppp/profile", "/ppp/active", "/system/script", "/system/scheduler",
    ).associateWith { mutableListOf<MutableMap<String, String>>() }

    val port: Int get() = server.localPort

    init {
        add("/ip/hotspot", mapOf("name" to hotspotName, "interface" to "bridge", "profile" to "default"))
        add("/ip/hotspot/user/profile", mapOf("name" to "default", "shared-users" to "1"))
        add("/ppp/profile", mapOf("name" to "default"))
        add("/ppp/profile", mapOf("name" to "default-encryption"))
        thread(isDaemon = true, name = "router-stand-in") {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { serve(client) }
            }
        }
    }

    /** Adds a row as the router's add command does and returns its new .id. */
    @Synchronized
    fun add(menu: String, attrs: Map<String, String>): String {
        val id = "*" + Integer.toHexString(nextId++).uppercase()
        val row = linkedMapOf(".id" to id)
        // add stores any attribute names as given, and set does the same, with no check for
        // required or known properties. RouterOS instead answers an unknown parameter with a
        // !trap.
        row.putAll(attrs.mapValues { (k, v) -> if (k == "disabled") flag(v) else v })
        row.putIfAbsent("disabled", "false")
        table(menu).add(row)
        return id
    }

    /** A copy of a menu's rows. */
    @Synchronized
    fun rows(menu: String): List<Map<String, String>> = table(menu).map { it.toMap() }

    override fun close() = server.close()

    private fun table(menu: String) = tables[menu] ?: throw IllegalArgumentException("no such command prefix")

    private fun flag(v: String) = if (v == "yes" || v == "true") "true" else "false"

    private fun serve(socket: Socket) = socket.use {
        val inp = BufferedInputStream(it.getInputStream())
        val out = BufferedOutputStream(it.getOutputStream())
        var loggedIn = false
        while (true) {
            val words = try { RouterOsApi.readSentence(inp) } catch (e: IOException) { return }
            if (words.isEmpty()) continue
            val attrs = RouterOsApi.attributes(words)
            val replies: List<List<String>> = when {
                words[0] == "/login" -> {
                    if (attrs["name"] == user && attrs["password"] == password) {
                        loggedIn = true
                        listOf(listOf("!done"))
                    } else {
                        listOf(listOf("!trap", "=message=invalid user name or password (6)"), listOf("!done"))
                    }
                }
                !loggedIn -> listOf(listOf("!trap", "=message=not logged in"), listOf("!done"))
                else -> try {
                    run(words[0], attrs, words.drop(1).filter { w -> w.startsWith("?") })
                } catch (e: IllegalArgumentException) {
                    listOf(listOf("!trap", "=message=${e.message}"), listOf("!done"))
                }
            }
            Thread.sleep(latencyMs)
            replies.forEach { sentence -> sentence.forEach { w -> RouterOsApi.writeWord(out, w) }; RouterOsApi.writeWord(out, "") }
            out.flush()
        }
    }

    @Synchronized
    private fun run(path: String, attrs: Map<String, String>, query: List<String>): List<List<String>> {
        val menu = path.substringBeforeLast('/')
        val action = path.substringAfterLast('/')
        fun re(rows: List<Map<String, String>>) = rows.map { row -> listOf("!re") + row.map { (k, v) -> "=$k=$v" } } + listOf(listOf("!done"))
        when (menu) {
            "/system/identity" -> return when (action) {
                "print" -> re(listOf(mapOf("name" to identity)))
                "set" -> { identity = attrs["name"] ?: identity; re(emptyList()) }
                else -> throw IllegalArgumentException("no such command")
            }
            "/system/resource" -> return re(listOf(resource()))
            "/system/routerboard" -> return re(listOf(mapOf("routerboard" to "false", "model" to "stand-in")))
        }
        val table = table(menu)
        fun byId(): MutableMap<String, String> = table.find { it[".id"] == attrs[".id"] } ?: throw IllegalArgumentException("no such item")
        return when (action) {
            "print" -> re(table.filter { row ->
                query.all { q ->
                    val eq = q.indexOf('=')
                    // Only ?name and ?name=value are matched. RouterOS query operators such as
                    // ?-name, ?<name=x or ?# are taken here as property names, so a row never
                    // matches them.
                    if (eq < 0) row.containsKey(q.substring(1)) else row[q.substring(1, eq)] == q.substring(eq + 1)
                }
            })
            "add" -> listOf(listOf("!done", "=ret=" + add(menu, attrs)))
            "set" -> { val row = byId(); attrs.forEach { (k, v) -> if (k != ".id") row[k] = if (k == "disabled") flag(v) else v }; re(emptyList()) }
            "remove" -> { table.remove(byId()); re(emptyList()) }
            "enable" -> { byId()["disabled"] = "false"; re(emptyList()) }
            "disable" -> { byId()["disabled"] = "true"; re(emptyList()) }
            else -> throw IllegalArgumentException("no such command")
        }
    }

    /** This machine's memory, disk and CPU, and the stand-in's own uptime. */
    private fun resource(): Map<String, String> {
        val os = ManagementFactory.getOperatingSystemMXBean() as com.sun.management.OperatingSystemMXBean
        val root = File("/")
        // Uptime is written in hours, minutes and seconds only, so 90000 seconds reads 25h0m0s,
        // where RouterOS also counts days and weeks.
        val secs = (System.currentTimeMillis() - startedAt) / 1000
        val mhz = runCatching {
            File("/proc/cpuinfo").readLines().firstOrNull { it.startsWith("cpu MHz") }?.substringAfter(':')?.trim()?.toDouble()?.toLong()
        }.getOrNull()
        return mapOf(
            "uptime" to "${secs / 3600}h${secs % 3600 / 60}m${secs % 60}s",
            "version" to "7.0 (stand-in)",
            "free-memory" to os.freeMemorySize.toString(),
            "total-memory" to os.totalMemorySize.toString(),
            "cpu-count" to os.availableProcessors.toString(),
            "cpu-frequency" to (mhz ?: 0L).toString(),
            "cpu-load" to (os.cpuLoad.coerceAtLeast(0.0) * 100).toInt().toString(),
            "free-hdd-space" to root.freeSpace.toString(),
            "total-hdd-space" to root.totalSpace.toString(),
            "architecture-name" to System.getProperty("os.arch"),
            "board-name" to "stand-in",
        )
    }
}

fun main(args: Array<String>) {
    val router = RouterStandIn(
        user = args.getOrElse(1) { "admin" },
        password = args.getOrElse(2) { "" },
        hotspotName = args.getOrElse(3) { "hotspot1" },
        port = args.getOrElse(0) { "8728" }.toInt(),
    )
    println("RouterOS API stand-in on 127.0.0.1:${router.port}")
    Thread.currentThread().join()
}
