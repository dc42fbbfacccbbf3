/*
 * Holds the app's Compose-observable state for one RouterOS connection and runs every router,
 * printer and Telegram action on the given coroutine scope. On creation it restores the last-used
 * session from SessionStorage and tries to connect. A successful connect leads into refreshAll,
 * which reads identity, resources, hotspot, PPP and sales scripts, then fills the fields the
 * screens read. Voucher creation and PPP renewal write to the router through the shared
 * RouterOsApi, then call refreshAll again so the counters match the router. Theme, sessions and
 * the chosen printer are written back to SessionStorage whenever they change.
 */
package com.welnonex.android.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.welnonex.android.data.RouterSession
import com.welnonex.android.data.SessionStorage
import com.welnonex.android.network.RosScriptHelper
import com.welnonex.android.network.RouterOsApi
import com.welnonex.android.network.TelegramHelper
import com.welnonex.android.printer.BluetoothPrinterManager
import com.welnonex.android.printer.BtPrinterDevice
import com.welnonex.android.printer.VoucherPrintItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each var backed by mutableStateOf is observed by Compose, so assigning it from any launched
 * coroutine recomposes its readers. The single api instance below is shared by every command in
 * this class.
 */
class WelnonexAppState(
    private val context: Context,
    private val scope: CoroutineScope
) {
    val storage = SessionStorage(context)
    val api = RouterOsApi()
    val printerManager = BluetoothPrinterManager(context)

    /**
     * Seeded from storage; toggleTheme keeps the state and the stored flag in step.
     */
    var darkTheme by mutableStateOf(storage.isDarkTheme)
    var currentTab by mutableStateOf(MainTab.HOME)
    /**
     * Selected sub-tab indices, starting at 0.
     */
    var hotspotSubTab by mutableStateOf(0)
    var pppSubTab by mutableStateOf(0)

    // Sessions
    var sessions by mutableStateOf(storage.loadSessions())
    /**
     * Null until init picks a session; most router commands return early while it is null.
     */
    var activeSession by mutableStateOf<RouterSession?>(null)
    /**
     * isConnecting guards autoConnectIfNeeded against a second attempt. isConnected mirrors the
     * last connect or ping outcome kept here, not api.isConnected.
     */
    var isConnecting by mutableStateOf(false)
    var isConnected by mutableStateOf(false)
    /**
     * Set for the length of each launched operation. refreshAll clears it in finally, so early
     * returns and exceptions also reset it.
     */
    var isLoading by mutableStateOf(false)

    /**
     * Labels of the hotspot screen's tabs, by key.
     */
    val labels = UiText(mapOf("hs_users" to "Users", "hs_active" to "Active", "hs_profiles" to "Profiles"))

    // Global UI notices
    var snackbarMessage by mutableStateOf<String?>(null)

    // Router live system metadata
    var routerIdentity by mutableStateOf("WELNONEX")
    /**
     * Placeholder values stay until the first resource read returns a row.
     */
    var rosVersion by mutableStateOf("-")
    var cpuLoad by mutableStateOf("0")
    var freeMemory by mutableStateOf("-")
    var uptime by mutableStateOf("-")
    var boardName by mutableStateOf("-")
    var boardModel by mutableStateOf("-")
    var totalMemory by mutableStateOf("-")
    var cpuFrequency by mutableStateOf("-")
    var freeHdd by mutableStateOf("-")
    var totalHdd by mutableStateOf("-")

    // Dashboard counters
    var hotspotActiveCount by mutableStateOf(0)
    var hotspotUsersCount by mutableStateOf(0)
    var pppActiveCount by mutableStateOf(0)
    /**
     * Derived in refreshAll from pppSecrets, using the profile and comment test there.
     */
    var pppIsolirCount by mutableStateOf(0)
    var pppProfilesCount by mutableStateOf(0)

    /**
     * Today's and this month's sales, rebuilt from the sales scripts on each refresh; prices are
     * summed as Double.
     */
    var todayCount by mutableStateOf(0)
    var todayTotal by mutableStateOf(0.0)
    var monthCount by mutableStateOf(0)
    var monthTotal by mutableStateOf(0.0)
    var dailyByProfile by mutableStateOf<List<ProfileStat>>(emptyList())

    // Payload Caches
    var allSellingScripts by mutableStateOf<List<Map<String, String>>>(emptyList())
    /**
     * Always starts with the entry all, which the voucher commands treat as setting no server on
     * the user.
     */
    var hotspotServers by mutableStateOf<List<String>>(listOf("all"))
    var hotspotProfiles by mutableStateOf<List<Map<String, String>>>(emptyList())
    var hotspotUsers by mutableStateOf<List<Map<String, String>>>(emptyList())
    var hotspotActive by mutableStateOf<List<Map<String, String>>>(emptyList())
    var pppProfiles by mutableStateOf<List<Map<String, String>>>(emptyList())
    var pppSecrets by mutableStateOf<List<Map<String, String>>>(emptyList())
    var pppActive by mutableStateOf<List<Map<String, String>>>(emptyList())

    // Transient lists
    var generatedVouchers by mutableStateOf<List<VoucherPrintItem>>(emptyList())
    var pairedPrinters by mutableStateOf<List<BtPrinterDevice>>(emptyList())
    /**
     * Loaded from storage and rewritten by selectPrinter; a blank address blocks printing.
     */
    var selectedPrinterName by mutableStateOf(storage.printerName)
    var selectedPrinterAddr by mutableStateOf(storage.printerAddress)

    init {
        // Prefer the session used last. If its id no longer exists, fall back to the first saved
        // one, or stay null when none are saved.
        val lastId = storage.lastSessionId
        activeSession = sessions.find { it.id == lastId } ?: sessions.firstOrNull()
        autoConnectIfNeeded()
    }

    fun autoConnectIfNeeded() {
        val sess = activeSession ?: return
        // isConnecting is only set inside the coroutine, so this check stops a call only while an
        // earlier attempt is already inside connect.
        if (isConnecting) return
        scope.launch {
            // Not connected: one connect attempt, with a full refresh only on success. A failure
            // is silent here, unlike in connectToSession.
            if (!api.isConnected) {
                isConnecting = true
                val result = api.connect(sess.host, sess.port, sess.username, sess.password)
                isConnecting = false
                if (result.isSuccess) {
                    isConnected = true
                    refreshAll()
                } else {
                    isConnected = false
                }
            } else {
                // Already connected: check the link is still alive, reconnect if not
                val ping = api.comm("/system/identity/print")
                if (!ping.isFailure) return@launch
                isConnected = false
                isConnecting = true
                val retry = api.connect(sess.host, sess.port, sess.username, sess.password)
                isConnecting = false
                if (retry.isSuccess) {
                    isConnected = true
                    refreshAll()
                }
            }
        }
    }

    fun toggleTheme() {
        // Persisted immediately so the choice survives a restart.
        darkTheme = !darkTheme
        storage.isDarkTheme = darkTheme
    }

    fun notify(msg: String) {
        // A new message replaces any previous one; clearNotice resets it to null.
        snackbarMessage = msg
    }

    fun clearNotice() {
        snackbarMessage = null
    }

    // --- SESSION EDITOR COMMANDS ---
    fun saveSession(session: RouterSession) {
        // Upserts by id: an existing entry is replaced in place, keeping list order; otherwise the
        // session is appended, and the whole list is persisted. It becomes active when it already
        // was, or when nothing was active. No reconnect happens, so edited host or credentials
        // take effect on the next connect.
        val list = sessions.toMutableList()
        val idx = list.indexOfFirst { it.id == session.id }
        if (idx >= 0) list[idx] = session else list.add(session)
        sessions = list
        storage.saveSessions(list)
        if (activeSession?.id == session.id || activeSession == null) {
            activeSession = session
            storage.lastSessionId = session.id
        }
        notify("Session ${session.name} disimpan")
    }

    fun deleteSession(session: RouterSession) {
        // Removing an id that is not in the list leaves it unchanged but still persists and
        // notifies.
        val list = sessions.filter { it.id != session.id }
        sessions = list
        storage.saveSessions(list)
        // Only deleting the active session drops the link. The first remaining session becomes
        // active, or null when the list is now empty, and no reconnect is started.
        if (activeSession?.id == session.id) {
            activeSession = list.firstOrNull()
            isConnected = false
            api.disconnect()
        }
        notify("Session ${session.name} dihapus")
    }

    fun connectToSession(session: RouterSession) {
        // The choice is recorded before connecting, so even a failed attempt leaves this session
        // active and remembered for the next launch.
        activeSession = session
        storage.lastSessionId = session.id
        scope.launch {
            isConnecting = true
            // Connects without checking the current link, unlike autoConnectIfNeeded, and reports
            // either success or the failure message.
            val result = api.connect(session.host, session.port, session.username, session.password)
            isConnecting = false
            if (result.isSuccess) {
                isConnected = true
                notify("Terhubung ke ${session.name}")
                refreshAll()
            } else {
                isConnected = false
                notify("Gagal konek: ${result.exceptionOrNull()?.message}")
            }
        }
    }

    // --- MAIN ENGINE REFRESHES ---
    fun refreshAll() {
        // All reads run in order on one coroutine. Each list read falls back to empty on failure,
        // so one failed command blanks only its own state and the rest still run. A thrown
        // exception stops the remaining steps and is shown as a notice.
        val sess = activeSession ?: return
        scope.launch {
            isLoading = true
            try {
                // return@launch inside try still runs the finally block, so isLoading is reset on
                // every exit.
                if (!api.isConnected) {
                    val r = api.connect(sess.host, sess.port, sess.username, sess.password)
                    if (r.isFailure) {
                        isConnected = false
                        notify("Koneksi terputus: ${r.exceptionOrNull()?.message}")
                        return@launch
                    }
                    isConnected = true
                }

                // 1. Identity doubles as a liveness check; reconnect once if it fails
                var sysIdent = api.comm("/system/identity/print")
                if (sysIdent.isFailure) {
                    val reconn = api.connect(sess.host, sess.port, sess.username, sess.password)
                    if (reconn.isFailure) {
                        isConnected = false
                        notify("Koneksi terputus, silakan coba lagi")
                        return@launch
                    }
                    isConnected = true
                    sysIdent = api.comm("/system/identity/print")
                }
                routerIdentity = sysIdent.getOrNull()?.firstOrNull()?.get("name")
                    ?: activeSession?.name ?: "WELNONEX"

                // 2. Base Sys Resource
                val sysRes = api.comm("/system/resource/print")
                // Fields update only when the read returns at least one row; otherwise the
                // previous values stay.
                sysRes.getOrNull()?.firstOrNull()?.let {
                    rosVersion = it["version"] ?: "-"
                    cpuLoad = it["cpu-load"] ?: "0"
                    freeMemory = RosScriptHelper.formatBytes(it["free-memory"])
                    uptime = it["uptime"] ?: "-"
                    boardName = it["board-name"] ?: "-"
                    totalMemory = RosScriptHelper.formatBytes(it["total-memory"])
                    cpuFrequency = it["cpu-frequency"]?.let { f -> "$f MHz" } ?: "-"
                    freeHdd = RosScriptHelper.formatBytes(it["free-hdd-space"])
                    totalHdd = RosScriptHelper.formatBytes(it["total-hdd-space"])
                }
                boardModel = api.comm("/system/routerboard/print").getOrNull()?.firstOrNull()?.get("model") ?: "-"

                // 3. Hotspot Servers & Resources
                val hsRes = api.comm("/ip/hotspot/print")
                val servers = hsRes.getOrNull()?.mapNotNull { it["name"] } ?: emptyList()
                // Example: servers hs1, hs1, hs2 give all, hs1, hs2.
                hotspotServers = listOf("all") + servers.distinct()

                hotspotProfiles = api.comm("/ip/hotspot/user/profile/print").getOrNull() ?: emptyList()
                hotspotUsers = api.comm("/ip/hotspot/user/print").getOrNull() ?: emptyList()
                hotspotActive = api.comm("/ip/hotspot/active/print").getOrNull() ?: emptyList()

                hotspotActiveCount = hotspotActive.size
                hotspotUsersCount = hotspotUsers.size

                // 4. PPP resources
                pppProfiles = api.comm("/ppp/profile/print").getOrNull() ?: emptyList()
                pppSecrets = api.comm("/ppp/secret/print").getOrNull() ?: emptyList()
                pppActive = api.comm("/ppp/active/print").getOrNull() ?: emptyList()

                pppActiveCount = pppActive.size
                pppProfilesCount = pppProfiles.size
                // A secret counts once if its profile contains isolir or its comment contains
                // [ISOLIR], both ignoring case.
                pppIsolirCount = pppSecrets.count {
                    val p = it["profile"] ?: ""
                    val c = it["comment"] ?: ""
                    p.contains("isolir", true) || c.contains("[ISOLIR]", true)
                }

                // 5. Parse Daily Report Sales
                val scripts = api.comm("/system/script/print", mapOf("?comment" to "welnonex")).getOrNull() ?: emptyList()
                allSellingScripts = scripts

                // Recalculate matching date data
                val todayKey = SimpleDateFormat("MMM/dd/yyyy", Locale.US).format(Date()).lowercase(Locale.ROOT)
                val monthKey = SimpleDateFormat("MMMyyyy", Locale.US).format(Date()).lowercase(Locale.ROOT)

                var tQty = 0
                var tSum = 0.0
                var mQty = 0
                var mSum = 0.0
                val profMap = mutableMapOf<String, Pair<Int, Double>>()

                for (s in scripts) {
                    val nm = s["name"] ?: ""
                    // A sales script name is split on -|-: field 0 is the date, field 3 the price
                    // and field 7 the profile. Missing or non-numeric fields give price 0.0 and
                    // profile -, so a malformed name with a matching date still counts toward the
                    // quantities.
                    val parts = nm.split("-|-")
                    val rawDate = parts.getOrNull(0) ?: ""
                    val cleanDate = RosScriptHelper.normalizeRosDate(rawDate)
                    val price = parts.getOrNull(3)?.toDoubleOrNull() ?: 0.0
                    val prof = parts.getOrNull(7)?.ifBlank { "-" } ?: "-"

                    // A cleaned date with three slash parts gives month plus year, matching the
                    // MMMyyyy key. Otherwise the script's owner field is compared directly.
                    val monthYearStr = cleanDate.split("/").let { if (it.size == 3) it[0] + it[2] else s["owner"] ?: "" }

                    // Only today's sales feed the per-profile map. For example, two matching
                    // scripts with profile p and prices 5000 and 3000 give p -> (2, 8000.0),
                    // emitted below as ProfileStat(p, 2, 8000.0).
                    if (cleanDate == todayKey) {
                        tQty++
                        tSum += price
                        val existing = profMap[prof] ?: Pair(0, 0.0)
                        profMap[prof] = Pair(existing.first + 1, existing.second + price)
                    }

                    if (monthYearStr == monthKey) {
                        mQty++
                        mSum += price
                    }
                }

                // Totals are assigned only after the loop, so the state never holds partly summed
                // values.
                todayCount = tQty
                todayTotal = tSum
                monthCount = mQty
                monthTotal = mSum
                dailyByProfile = profMap.map { ProfileStat(it.key, it.value.first, it.value.second) }
            } catch (e: Exception) {
                notify("Error refresh: ${e.message}")
            } finally {
                isLoading = false
            }
        }
    }

    // --- WIZARD / MANUAL VOUCHER MAKER ---
    fun generateVouchers(
        server: String,
        profileMap: Map<String, String>,
        qty: Int,
        codeLength: Int,
        charMode: String,
        sameUserPass: Boolean,
        prefix: String
    ) {
        // Without an active session or a profile name, it returns with no notice. Field 2 of the
        // on-login text is the price and field 3 the validity. A price that is missing,
        // non-numeric or not above zero gives an empty price label.
        val sess = activeSession ?: return
        val profName = profileMap["name"] ?: return

        // Price and validity come from the profile's on-login script
        val onLogin = profileMap["on-login"] ?: ""
        val params = onLogin.split(",")
        val priceRaw = params.getOrNull(2) ?: "0"
        val validity = params.getOrNull(3) ?: ""
        val priceLabel = if ((priceRaw.toDoubleOrNull() ?: 0.0) > 0.0) {
            RosScriptHelper.formatCurrency(priceRaw.toDouble(), sess.currency)
        } else ""

        scope.launch {
            isLoading = true
            val list = mutableListOf<VoucherPrintItem>()
            // A batch shares one comment stamped ddMMHHmm; a single voucher gets plain vc-app.
            // This test uses qty before clamping.
            val batchComment = if (qty == 1) "vc-app" else "vc-app-${SimpleDateFormat("ddMMHHmm", Locale.US).format(Date())}"

            // Clamped to 1..50: a qty of 0 still makes one voucher and 80 makes 50.
            for (i in 1..qty.coerceIn(1, 50)) {
                val userCode = prefix + RosScriptHelper.generateVoucherCode(codeLength, charMode)
                // Only the username carries the prefix; a separate password does not.
                val passCode = if (sameUserPass) userCode else RosScriptHelper.generateVoucherCode(codeLength, charMode)

                val cmdParams = mutableMapOf(
                    "name" to userCode,
                    "password" to passCode,
                    "profile" to profName,
                    "comment" to batchComment
                )
                // Both all and blank mean no server parameter is sent.
                if (server != "all" && server.isNotBlank()) {
                    cmdParams["server"] = server
                }

                val res = api.comm("/ip/hotspot/user/add", cmdParams)
                // Failed adds are skipped with no notice of their own. The final message counts
                // only successes, so it can report fewer than requested.
                if (res.isSuccess) {
                    list.add(
                        VoucherPrintItem(
                            hotspotName = sess.hotspotName.ifBlank { routerIdentity },
                            username = userCode,
                            password = passCode,
                            profile = profName,
                            validity = validity,
                            price = priceLabel,
                            dnsName = sess.dnsName
                        )
                    )
                }
            }
            // Replaces the previous batch rather than adding to it.
            generatedVouchers = list
            isLoading = false
            notify("Berhasil membuat ${list.size} voucher ($profName)")
            // Refresh so hotspot user counts include the new vouchers.
            refreshAll()
        }
    }

    fun createManualVoucher(
        server: String,
        profileMap: Map<String, String>,
        username: String,
        password: String,
        comment: String
    ) {
        val sess = activeSession ?: return
        val profName = profileMap["name"] ?: return

        // Trimming runs before the empty check, so a username of only spaces is rejected.
        val userCode = username.trim()
        // An empty password falls back to the username
        val passCode = password.trim().ifEmpty { userCode }
        if (userCode.isEmpty()) {
            notify("Username tidak boleh kosong")
            return
        }

        val onLogin = profileMap["on-login"] ?: ""
        val params = onLogin.split(",")
        val priceRaw = params.getOrNull(2) ?: "0"
        val validity = params.getOrNull(3) ?: ""
        val priceLabel = if ((priceRaw.toDoubleOrNull() ?: 0.0) > 0.0) {
            RosScriptHelper.formatCurrency(priceRaw.toDouble(), sess.currency)
        } else ""

        scope.launch {
            isLoading = true
            // A blank comment becomes up-app.
            val finalComment = comment.trim().ifEmpty { "up-app" }
            val cmdParams = mutableMapOf(
                "name" to userCode,
                "password" to passCode,
                "profile" to profName,
                "comment" to finalComment
            )
            if (server != "all" && server.isNotBlank()) {
                cmdParams["server"] = server
            }

            val res = api.comm("/ip/hotspot/user/add", cmdParams)
            isLoading = false
            if (res.isSuccess) {
                // A single-item list, replacing any batch left by generateVouchers.
                generatedVouchers = listOf(
                    VoucherPrintItem(
                        hotspotName = sess.hotspotName.ifBlank { routerIdentity },
                        username = userCode,
                        password = passCode,
                        profile = profName,
                        validity = validity,
                        price = priceLabel,
                        dnsName = sess.dnsName
                    )
                )
                notify("Voucher $userCode ($profName) berhasil dibuat")
                refreshAll()
            } else {
                notify("Gagal membuat voucher: ${res.exceptionOrNull()?.message}")
            }
        }
    }

    // --- PRINTER THERMAL COMMANDS ---
    fun printGeneratedVouchers(items: List<VoucherPrintItem>) {
        // Only checks that an address was chosen. Device errors come back from printVouchers, and
        // its failure message is shown.
        if (selectedPrinterAddr.isBlank()) {
            notify("Pilih printer Bluetooth terlebih dahulu di Menu > Printer")
            return
        }
        scope.launch {
            isLoading = true
            val res = printerManager.printVouchers(selectedPrinterAddr, items)
            isLoading = false
            if (res.isSuccess) {
                notify("Berhasil mencetak ${items.size} voucher")
            } else {
                notify(res.exceptionOrNull()?.message ?: "Gagal cetak")
            }
        }
    }

    fun refreshPairedPrinters() {
        // Runs on the caller's thread without launching; on failure the previous list is kept.
        val res = printerManager.getPairedDevices()
        if (res.isSuccess) {
            pairedPrinters = res.getOrNull() ?: emptyList()
        } else {
            notify(res.exceptionOrNull()?.message ?: "Gagal membaca Bluetooth")
        }
    }

    fun selectPrinter(device: BtPrinterDevice) {
        selectedPrinterName = device.name
        selectedPrinterAddr = device.address
        // Persisted so the constructor reads the same printer back after a restart.
        storage.savePrinter(device.name, device.address)
        notify("Printer dipilih: ${device.name}")
    }

    fun sendDailyReportTelegram() {
        val sess = activeSession ?: return
        // All three Telegram settings must be present.
        if (!sess.tgEnabled || sess.tgToken.isBlank() || sess.tgChatId.isBlank()) {
            notify("Bot Telegram belum diatur di Menu > Bot Telegram")
            return
        }
        scope.launch {
            isLoading = true
            val hsLabel = sess.hotspotName.ifBlank { routerIdentity }
            val todaysDate = SimpleDateFormat("dd MMM yyyy", Locale.US).format(Date())
            // Uses the totals from the most recent refreshAll. Nothing is re-read here, so the
            // report is only as fresh as the last refresh.
            val cTotal = RosScriptHelper.formatCurrency(todayTotal, sess.currency)

            val sb = StringBuilder()
            // The text uses b and code tags, and names are inserted as they are.
            sb.append("<b>[$hsLabel] Laporan Penjualan Harian</b>\n")
            sb.append("Tanggal: <code>$todaysDate</code>\n")
            sb.append("Total Terjual: <b>$todayCount</b> voucher\n")
            sb.append("Total Omzet: <b>$cTotal</b>\n")

            if (dailyByProfile.isNotEmpty()) {
                sb.append("\n<b>Rincian per Profil:</b>\n")
                dailyByProfile.forEach { p ->
                    sb.append("• <code>${p.name}</code>: ${p.qty} vcr (${RosScriptHelper.formatCurrency(p.sum, sess.currency)})\n")
                }
            }

            val tgRes = TelegramHelper.sendMessage(sess.tgToken, sess.tgChatId, sb.toString())
            isLoading = false
            notify(if (tgRes.isSuccess) "Laporan terkirim ke Telegram" else "Gagal: ${tgRes.exceptionOrNull()?.message}")
        }
    }

    fun renewPppSecret(secretId: String, secretName: String, targetProfile: String) {
        // Captured once. A null session skips only the Telegram notice, not the router changes.
        val sess = activeSession
        scope.launch {
            isLoading = true
            // Moves the secret to the target profile, clears its comment (dropping any [ISOLIR]
            // mark counted in refreshAll) and enables it.
            val res = api.comm("/ppp/secret/set", mapOf(".id" to secretId, "profile" to targetProfile, "comment" to "", "disabled" to "no"))
            if (res.isFailure) {
                isLoading = false
                notify("Gagal: ${res.exceptionOrNull()?.message}")
                return@launch
            }
            // Drop the secret's active connections, if any
            val active = api.comm("/ppp/active/print", mapOf("?name" to secretName)).getOrNull() ?: emptyList()
            // Entries without an .id are skipped. Removing the rest ends the live session, so the
            // next login uses the new profile.
            for (act in active) {
                val actId = act[".id"] ?: continue
                api.comm("/ppp/active/remove", mapOf(".id" to actId))
            }

            // The Telegram notice is sent only when all three settings are present, and its result
            // does not change the message below.
            if (sess != null && sess.tgEnabled && sess.tgToken.isNotBlank() && sess.tgChatId.isNotBlank()) {
                val hsLabel = sess.hotspotName.ifBlank { routerIdentity }
                val msg = "<b>[$hsLabel] Perpanjangan PPP</b>\nUser: <code>$secretName</code>\nPaket: <code>$targetProfile</code>\nStatus: <code>Aktif Kembali</code>"
                TelegramHelper.sendMessage(sess.tgToken, sess.tgChatId, msg)
            }
            isLoading = false
            notify("PPP $secretName diperpanjang ke $targetProfile")
            // The refresh updates pppIsolirCount and the PPP lists after the change.
            refreshAll()
        }
    }
}
