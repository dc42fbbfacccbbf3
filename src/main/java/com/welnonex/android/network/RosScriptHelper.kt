/*
 * Formats values for display (dates, currency, byte counts), generates random voucher codes, and
 * builds RouterOS script text for hotspot and PPP user profiles. The formatting helpers are
 * independent, apart from generateVoucherCode drawing from one SecureRandom held by the object.
 * Each builder cleans its Telegram inputs, optionally builds a /tool fetch notice block, then
 * joins it with a login script and a background expiry scan, and returns the pieces in a small
 * data class. The builders keep no state between calls, so call order does not matter. The
 * generated scripts do depend on each other on the router: the login script writes an expiry
 * date-time into the user's comment, and the background script later parses that comment.
 */
package com.welnonex.android.network

import java.net.URLEncoder
import java.security.SecureRandom
import java.text.NumberFormat
import java.util.Locale

object RosScriptHelper {

    /**
     * One generator is shared by every voucher code this object produces.
     */
    private val secureRandom = SecureRandom()

    /**
     * Keys must be two-digit, zero-padded month numbers, as captured by the regex in
     * normalizeRosDate.
     */
    private val rosMonths = mapOf(
        "01" to "jan", "02" to "feb", "03" to "mar", "04" to "apr",
        "05" to "may", "06" to "jun", "07" to "jul", "08" to "aug",
        "09" to "sep", "10" to "oct", "11" to "nov", "12" to "dec",
    )

    /**
     * Rewrites a strict ISO date into RouterOS's month-name form. For example, "YYYY-07-09"
     * becomes "jul/09/YYYY".
     */
    fun normalizeRosDate(dateStr: String): String {
        val clean = dateStr.trim().lowercase()
        val match = Regex("""^(\d{4})-(\d{2})-(\d{2})$""").matchEntire(clean)
        if (match != null) {
            val (year, monthNum, day) = match.destructured
            // The regex accepts any two digits, so an out-of-range month such as "13" falls back
            // to "jan". The day is never checked.
            val month = rosMonths[monthNum] ?: "jan"
            return "$month/$day/$year"
        }
        // Any other input is returned trimmed and lowercased, so text already in "mon/dd/yyyy"
        // form passes through unchanged.
        return clean
    }

    fun formatCurrency(amount: Double, currency: String): String {
        // The match ignores case and surrounding spaces, but the output keeps the currency text
        // exactly as passed.
        val isIdr = currency.trim().lowercase() in listOf("rp", "rp.", "idr", "idr.")
        return if (isIdr) {
            // Rupiah amounts are truncated toward zero before formatting. For example, 15000.9
            // with "Rp" gives "Rp 15.000", using the Indonesian grouping dot.
            val formatter = NumberFormat.getNumberInstance(Locale("id", "ID")).apply { maximumFractionDigits = 0 }
            "$currency ${formatter.format(amount.toLong())}"
        } else {
            // Every other currency gets exactly two decimals with US grouping. For example, 1234.5
            // with "USD" gives "USD 1,234.50".
            val formatter = NumberFormat.getNumberInstance(Locale.US).apply {
                minimumFractionDigits = 2; maximumFractionDigits = 2
            }
            "$currency ${formatter.format(amount)}"
        }
    }

    fun formatBytes(bytesStr: String?): String {
        // A null or non-numeric input yields "-" instead of a size.
        val bytes = bytesStr?.toLongOrNull() ?: return "-"
        // The thresholds are powers of 1024. For example, 1536 gives "1.5 KB" and 1073741824 gives
        // "1.00 GB". Negative numbers fall into the first branch and print as bytes.
        return when {
            bytes < 1024 -> "$bytes B"
            bytes < 1024 * 1024 -> "%.1f KB".format(bytes / 1024.0)
            bytes < 1024 * 1024 * 1024 -> "%.1f MB".format(bytes / (1024.0 * 1024))
            else -> "%.2f GB".format(bytes / (1024.0 * 1024 * 1024))
        }
    }

    fun generateVoucherCode(length: Int, charSetMode: String): String {
        val chars = when (charSetMode) {
            "num" -> "0123456789"
            "upper" -> "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
            "mix" -> "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"
            else -> "abcdefghjkmnpqrstuvwxyz23456789"
        }
        // Each character is drawn independently and uniformly from the chosen set. A length of
        // zero or less gives an empty string, because the range is empty.
        return (1..length).map { chars[secureRandom.nextInt(chars.length)] }.joinToString("")
    }

    // ── Shared RouterOS script helpers ────────────────────────────────────────

    /**
     * URL-encodes a string as UTF-8, with spaces written as %20.
     */
    private fun urlEncode(s: String): String = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    /**
     * Builds the on-login and background expiry scripts for a hotspot user profile.
     *
     * When tgSaleEnabled is set and tgToken and tgChatId are not empty, each sale is
     * reported to Telegram together with the running daily total.
     */
    fun buildHotspotProfileScripts(
        name: String,
        expmode: String,
        price: String,
        sprice: String,
        validity: String,
        lockUser: String,
        tgSaleEnabled: Boolean,
        tgToken: String,
        tgChatId: String,
        hotspotName: String,
    ): HotspotProfileScripts {
        // When enabled, the user's MAC address is bound at login. The leading "; " lets the
        // fragment be appended after other statements.
        val lock = if (lockUser == "Enable") {
            "; [:local mac \$\"mac-address\"; /ip hotspot user set mac-address=\$mac [find where name=\$user]]"
        } else ""

        // Strip quotes and $ so the values cannot break out of the RouterOS string literals
        val normToken = tgToken.replace("\"", "").replace("\$", "").trim()
        val normChatId = tgChatId.replace("\"", "").replace("\$", "").trim()
        // An empty hotspot name falls back to "WELNONEX" in the message header.
        val normHsName = hotspotName.replace("\"", "").replace("\$", "").trim().ifEmpty { "WELNONEX" }

        // Telegram sale notification with daily summary, sent via /tool fetch to api.telegram.org
        val saleNotice = if (tgSaleEnabled && normToken.isNotEmpty() && normChatId.isNotEmpty()) {
            // amt is used only as the fallback daily sum when no recorded sale for today is found.
            // A non-numeric price counts as 0.
            val amt = price.toIntOrNull() ?: 0
            // Capture device name from active DHCP lease if any
            val devLine = "; :local dev \"-\"; :do { :local lid [/ip dhcp-server lease find where mac-address=\"\$mac\"]; :if ([:len \$lid] > 0) do={ :local hn [/ip dhcp-server lease get [:pick \$lid 0] host-name]; :if ([:len \$hn] > 0) do={ :set dev \$hn; }; }; } on-error={}"
            // Today's running tally from the recorded sale scripts
            // (comment=welnonex and source=normdate); falls back to this sale alone.
            val dailyCalc = "; :local dqty 0; :local dsum 0; :foreach s in=[/system script find where comment=\"welnonex\" and source=\"\$normdate\"] do={ :local sn [/system script get \$s name]; :local p1 [:find \$sn \"-|-\"]; :local r1 [:pick \$sn (\$p1 + 3) [:len \$sn]]; :local p2 [:find \$r1 \"-|-\"]; :local r2 [:pick \$r1 (\$p2 + 3) [:len \$r1]]; :local p3 [:find \$r2 \"-|-\"]; :local r3 [:pick \$r2 (\$p3 + 3) [:len \$r2]]; :local p4 [:find \$r3 \"-|-\"]; :set dsum (\$dsum + [:tonum [:pick \$r3 0 \$p4]]); :set dqty (\$dqty + 1); }; :if (\$dqty = 0) do={ :set dqty 1; :set dsum $amt; }"
            // RouterOS variables stay unencoded so they are expanded on the router
            val body = urlEncode("[$normHsName] PENJUALAN VOUCHER\n--------------------------\n") +
                "User%20%20%20%3A%20\$user%0AProfil%20%3A%20" + urlEncode(name) +
                "%0AHarga%20%20%3A%20" + urlEncode(price) +
                "%0ADurasi%20%3A%20" + urlEncode(validity) +
                "%0ADevice%20%3A%20\$dev%0AIP%20%20%20%20%20%3A%20\$address%0AMAC%20%20%20%20%3A%20\$mac%0AWaktu%20%20%3A%20\$normdate%20\$time%0A" +
                urlEncode("--------------------------\n") +
                "Total%20Hari%20Ini%20%3A%20\$dqty%20vcr%20%7C%20\$dsum"
            // The token and chat id go into the URL as cleaned. The body is already
            // percent-encoded, apart from the RouterOS variables, which the router fills in.
            val fetchCmd = "; :do { /tool fetch url=\"https://api.telegram.org/bot$normToken/sendMessage?chat_id=$normChatId&text=$body\" check-certificate=no keep-result=no } on-error={}"
            // Each of the three fragments starts with "; ", so the block can be appended directly
            // after record or saleOnly.
            devLine + dailyCalc + fetchCmd
        } else ""

        // Handles both clock date formats. If index 4 is "-", the date is read as "YYYY-MM-DD" and
        // converted to month-name form; otherwise it is taken as "mon/dd/yyyy" already. The $date,
        // $month, $year and $normdate set here are used later by the scheduler start-date and by
        // the sale record's name, owner and source.
        val dateNorm = ":local date [ /system clock get date ]; :local montharray ( \"jan\",\"feb\",\"mar\",\"apr\",\"may\",\"jun\",\"jul\",\"aug\",\"sep\",\"oct\",\"nov\",\"dec\" ); :local year \"\"; :local month \"\"; :local day \"\"; :local normdate \"\"; :if ([:pick \$date 4 5] = \"-\") do={ :set year [:pick \$date 0 4]; :local mnum ([:tonum [:pick \$date 5 7]] - 1); :set month [:pick \$montharray \$mnum]; :set day [:pick \$date 8 10]; :set normdate \"\$month/\$day/\$year\"; } else={ :set year [:pick \$date 7 11]; :set month [:pick \$date 0 3]; :set day [:pick \$date 4 6]; :set normdate \$date; }; "

        // Records the sale as a /system script, followed by the Telegram block if any
        val record = "; :local mac \$\"mac-address\"; :local time [/system clock get time ]; /system script add name=\"\$normdate-|-\$time-|-\$user-|-$price-|-\$address-|-\$mac-|-$validity-|-$name-|-\$comment\" owner=\"\$month\$year\" source=\"\$normdate\" comment=\"welnonex\"$saleNotice"
        // Without recording, only the Telegram block is emitted (when enabled)
        val saleOnly = if (saleNotice.isNotEmpty()) "; :local mac \$\"mac-address\"; :local time [/system clock get time]$saleNotice" else ""
        // Runs only while the user's comment is empty or starts with "vc" or "up", meaning no
        // expiry has been written yet. It adds a scheduler with the validity interval, waits, and
        // stores the scheduler's next-run in the comment. A 15-character value gets the year
        // inserted, an 8-character value (time only) is prefixed with today's date, and longer
        // values are stored as they are. The text leaves a block and a do={ open, so every caller
        // must close it with "}}".
        val onLoginBase =
            ":put (\",$expmode,$price,$validity,$sprice,,$lockUser,\"); " +
                "{:local comment [ /ip hotspot user get [/ip hotspot user find where name=\"\$user\"] comment]; " +
                ":local ucode [:pic \$comment 0 2]; " +
                ":if (\$ucode = \"vc\" or \$ucode = \"up\" or \$comment = \"\") do={ " +
                dateNorm +
                "/sys sch add name=\"\$user\" disable=no start-date=\$date interval=\"$validity\"; " +
                ":delay 5s; " +
                ":local exp [ /sys sch get [ /sys sch find where name=\"\$user\" ] next-run]; " +
                ":local getxp [len \$exp]; " +
                ":if (\$getxp = 15) do={ :local d [:pic \$exp 0 6]; :local t [:pic \$exp 7 16]; :local s (\"/\"); :local exp (\"\$d\$s\$year \$t\"); /ip hotspot user set comment=\"\$exp\" [find where name=\"\$user\"];}; " +
                ":if (\$getxp = 8) do={ /ip hotspot user set comment=\"\$date \$exp\" [find where name=\"\$user\"];}; " +
                ":if (\$getxp > 15) do={ /ip hotspot user set comment=\"\$exp\" [find where name=\"\$user\"];}; " +
                ":delay 5s; /sys sch remove [find where name=\"\$user\"]"

        // The expmode cases are: "0" skips expiry tracking, "ntf"/"rem" track expiry without
        // recording the sale, and "ntfc"/"remc" also record it. Any other value produces an empty
        // on-login script.
        val onLogin = when {
            // With a price, only a marker line plus the optional MAC lock is emitted. Without a
            // price, the lock loses its leading "; " so the script starts with a command; if the
            // lock is off, the script is empty.
            expmode == "0" -> // expire monitor off — skip scheduler, just lock if needed
                if (price.isNotEmpty()) ":put (\",,$price,,,noexp,$lockUser,\")$lock" else lock.removePrefix("; ")
            // saleOnly declares $mac and $time itself, because the Telegram block references them.
            expmode == "ntf" || expmode == "rem" ->
                // no sale record; only the optional Telegram block
                onLoginBase + saleOnly + lock + "}}"
            expmode == "ntfc" || expmode == "remc" ->
                // full sale record, including the optional Telegram block
                onLoginBase + record + lock + "}}"
            else -> ""
        }

        // "ntf" and "ntfc" keep the expired user but set limit-uptime to 1s. Every other mode
        // deletes the user.
        val mode = if (expmode == "ntf" || expmode == "ntfc") "set limit-uptime=1s" else "remove"
        // dateint turns either date form into a YYYYMMDD number, and timeint turns "hh:mm" into
        // minutes since midnight. For each user of this profile, a comment with "/" at indices 3
        // and 6 (for example "mar/05/YYYY 10:30:00") is read with its time at 12–20. A comment
        // with "-" at 4 and 7 takes its time from 11–19. For "mar", find returns 2, plus 1 gives
        // 3, which is padded to "03". The user is expired when the date is earlier than today, or
        // is today with an earlier minute; expired users get the chosen mode and lose their active
        // sessions.
        val bgService = ":local dateint do={:if ([:pick \$d 4 5] = \"-\") do={:local year [:pick \$d 0 4]; :local month [:pick \$d 5 7]; :local days [:pick \$d 8 10];:return [:tonum (\"\$year\$month\$days\")];} else={:local montharray ( \"jan\",\"feb\",\"mar\",\"apr\",\"may\",\"jun\",\"jul\",\"aug\",\"sep\",\"oct\",\"nov\",\"dec\" );:local days [:pick \$d 4 6]; :local month [:pick \$d 0 3]; :local year [:pick \$d 7 11];:local monthint ([:find \$montharray \$month]); :local month (\$monthint + 1);:if ([len \$month] = 1) do={:local zero (\"0\"); :return [:tonum (\"\$year\$zero\$month\$days\")];} else={:return [:tonum (\"\$year\$month\$days\")];}}}; :local timeint do={ :local hours [:pick \$t 0 2]; :local minutes [:pick \$t 3 5]; :return (\$hours * 60 + \$minutes); }; :local date [/system clock get date]; :local time [/system clock get time]; :local today [\$dateint d=\$date]; :local curtime [\$timeint t=\$time]; :foreach i in=[/ip hotspot user find where profile=\"$name\"] do={ :local comment [/ip hotspot user get \$i comment]; :local uname [/ip hotspot user get \$i name]; :local isros6 ([:pic \$comment 3] = \"/\" and [:pic \$comment 6] = \"/\"); :local isros7 ([:pic \$comment 4] = \"-\" and [:pic \$comment 7] = \"-\"); :if (\$isros6 or \$isros7) do={ :local gettime \"\"; :if (\$isros7) do={:set gettime [:pic \$comment 11 19];} else={:set gettime [:pic \$comment 12 20];}; :local expd [\$dateint d=\$comment]; :local expt [\$timeint t=\$gettime]; :if ((\$expd < \$today) or (\$expd = \$today and \$expt < \$curtime)) do={ [/ip hotspot user $mode \$i]; [/ip hotspot active remove [find where user=\$uname]]; }}}"

        // mode is returned as well, so callers know which action the background script applies.
        return HotspotProfileScripts(onLogin = onLogin, bgService = bgService, mode = mode)
    }

    /**
     * Builds PPP scripts. On connect, an expiry date is written into the secret's comment; the
     * background scan moves expired secrets to isolirProfile. Optional Telegram login and logout
     * notices are included when enabled.
     */
    fun buildPppProfileScripts(
        name: String,
        validity: String,
        isolirProfile: String,
        tgLoginOutEnabled: Boolean,
        tgToken: String,
        tgChatId: String,
        hotspotName: String,
    ): PppProfileScripts {
        // Strip quotes and $ so the values cannot break out of the RouterOS string literals
        val normToken = tgToken.replace("\"", "").replace("\$", "").trim()
        val normChatId = tgChatId.replace("\"", "").replace("\$", "").trim()
        val normHsName = hotspotName.replace("\"", "").replace("\$", "").trim().ifEmpty { "WELNONEX" }

        // The login and logout notices share the same condition, so either both are present or
        // neither is.
        val loginNotice = if (tgLoginOutEnabled && normToken.isNotEmpty() && normChatId.isNotEmpty()) {
            val msg = urlEncode("[$normHsName] PPP LOGIN\n") +
                "User%3A%20\$user%0AProfile%3A%20" + urlEncode(name) +
                "%0ACaller%3A%20\$\"caller-id\"%0AIP%3A%20\$\"remote-address\""
            ":do { /tool fetch url=\"https://api.telegram.org/bot$normToken/sendMessage?chat_id=$normChatId&text=$msg\" check-certificate=no keep-result=no } on-error={}"
        } else ""

        val logoutNotice = if (tgLoginOutEnabled && normToken.isNotEmpty() && normChatId.isNotEmpty()) {
            val body = urlEncode("[$normHsName] PPP LOGOUT\n") +
                "User%3A%20\$user%0AProfile%3A%20" + urlEncode(name) + "%0ACaller%3A%20\$\"caller-id\""
            ":do { /tool fetch url=\"https://api.telegram.org/bot$normToken/sendMessage?chat_id=$normChatId&text=$body\" check-certificate=no keep-result=no } on-error={}"
        } else ""

        // Expiry handling needs both a validity and an isolirProfile. Otherwise only the notices
        // are returned, with an empty background script.
        if (validity.isNotBlank() && isolirProfile.isNotBlank()) {
            // The expiry setup is skipped once the comment already starts with a date in either
            // format. It uses a scheduler named "pppex-$user" and the same length rules as the
            // hotspot login. The login notice is appended after the closing braces, so it is sent
            // on every connect, not only the first.
            val onUp =
                ":put (\",pppexp,$validity,$isolirProfile,\"); " +
                    "{" +
                    ":local pcomment [/ppp secret get [/ppp secret find where name=\"\$user\"] comment]; " +
                    ":local isros6 ([:pic \$pcomment 3] = \"/\" and [:pic \$pcomment 6] = \"/\"); " +
                    ":local isros7 ([:pic \$pcomment 4] = \"-\" and [:pic \$pcomment 7] = \"-\"); " +
                    ":if (!\$isros6 and !\$isros7) do={ " +
                    ":local date [/system clock get date]; " +
                    ":local year \"\"; " +
                    ":if ([:pick \$date 4 5] = \"-\") do={ :set year [:pick \$date 0 4]; } else={ :set year [:pick \$date 7 11]; }; " +
                    "/sys sch add name=\"pppex-\$user\" disable=no start-date=\$date interval=\"$validity\"; " +
                    ":delay 3s; " +
                    ":local exp [/sys sch get [/sys sch find where name=\"pppex-\$user\"] next-run]; " +
                    ":local getxp [len \$exp]; " +
                    ":if (\$getxp = 15) do={ :local d [:pic \$exp 0 6]; :local t [:pic \$exp 7 16]; :local s (\"/\"); :local nexp (\"\$d\$s\$year \$t\"); /ppp secret set comment=\"\$nexp\" [find where name=\"\$user\"]; }; " +
                    ":if (\$getxp = 8) do={ /ppp secret set comment=\"\$date \$exp\" [find where name=\"\$user\"]; }; " +
                    ":if (\$getxp > 15) do={ /ppp secret set comment=\"\$exp\" [find where name=\"\$user\"]; }; " +
                    ":delay 2s; /sys sch remove [find where name=\"pppex-\$user\"]; " +
                    "}}" +
                    (if (loginNotice.isNotEmpty()) "; $loginNotice" else "")

            // The expiry comparison matches the hotspot background script. An expired secret is
            // moved to isolirProfile and its comment is prefixed with "[ISOLIR] ". In that prefix,
            // index 3 is "O" and index 4 is "L", so later scans no longer see a date and skip the
            // secret.
            val bg =
                ":local dateint do={:if ([:pick \$d 4 5] = \"-\") do={:local year [:pick \$d 0 4]; :local month [:pick \$d 5 7]; :local days [:pick \$d 8 10];:return [:tonum (\"\$year\$month\$days\")];} else={:local montharray ( \"jan\",\"feb\",\"mar\",\"apr\",\"may\",\"jun\",\"jul\",\"aug\",\"sep\",\"oct\",\"nov\",\"dec\" );:local days [:pick \$d 4 6]; :local month [:pick \$d 0 3]; :local year [:pick \$d 7 11];:local monthint ([:find \$montharray \$month]); :local month (\$monthint + 1);:if ([len \$month] = 1) do={:local zero (\"0\"); :return [:tonum (\"\$year\$zero\$month\$days\")];} else={:return [:tonum (\"\$year\$month\$days\")];}}}; :local timeint do={ :local hours [:pick \$t 0 2]; :local minutes [:pick \$t 3 5]; :return (\$hours * 60 + \$minutes); }; " +
                    ":local date [/system clock get date]; :local time [/system clock get time]; :local today [\$dateint d=\$date]; :local curtime [\$timeint t=\$time]; " +
                    ":foreach i in=[/ppp secret find where profile=\"$name\"] do={ " +
                    ":local comment [/ppp secret get \$i comment]; " +
                    ":local uname [/ppp secret get \$i name]; " +
                    ":local isros6 ([:pic \$comment 3] = \"/\" and [:pic \$comment 6] = \"/\"); " +
                    ":local isros7 ([:pic \$comment 4] = \"-\" and [:pic \$comment 7] = \"-\"); " +
                    ":if (\$isros6 or \$isros7) do={ " +
                    ":local gettime \"\"; :if (\$isros7) do={:set gettime [:pic \$comment 11 19];} else={:set gettime [:pic \$comment 12 20];}; " +
                    ":local expd [\$dateint d=\$comment]; :local expt [\$timeint t=\$gettime]; " +
                    ":if ((\$expd < \$today) or (\$expd = \$today and \$expt < \$curtime)) do={ " +
                    "/ppp secret set \$i profile=\"$isolirProfile\" comment=\"[ISOLIR] \$comment\"; " +
                    ":foreach a in=[/ppp active find where name=\"\$uname\"] do={ /ppp active remove \$a }; " +
                    "}}}"

            // onDown is the logout notice in both branches, which may be an empty string.
            return PppProfileScripts(onUp = onUp, onDown = logoutNotice, bgService = bg)
        }

        return PppProfileScripts(onUp = loginNotice, onDown = logoutNotice, bgService = "")
    }

    /**
     * onLogin is the profile's on-login script and bgService the periodic expiry scan. mode is the
     * user action that bgService applies to expired users.
     */
    data class HotspotProfileScripts(
        val onLogin: String,
        val bgService: String,
        val mode: String,
    )

    /**
     * bgService is empty when PPP expiry handling was not requested.
     */
    data class PppProfileScripts(
        val onUp: String,
        val onDown: String,
        val bgService: String,
    )
}
