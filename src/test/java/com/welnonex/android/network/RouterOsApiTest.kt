/*
 * The RouterOS API client against the router stand-in: word length encoding, login, query words,
 * !done's ret, !trap and the state after a failed login.
 */
package com.welnonex.android.network

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.RouterStandIn

class RouterOsApiTest {
    private val router = RouterStandIn("admin", "secret", "hs1")
    private val api = RouterOsApi()

    @After
    fun stop() {
        api.disconnect()
        router.close()
    }

    @Test
    fun wordLengthUsesOneToFiveBytesAndReadsBack() {
        // Each length sits at the edge of a width. 0x7F is the largest one-byte length. 0x80 ORed
        // with 0x8000 gives 80 80, and 0x3FFF gives BF FF. 0x4000 ORed with 0xC00000 gives C0 40
        // 00, and 0x200000 ORed with 0xE0000000 gives E0 20 00 00.
        val cases = mapOf(
            0x7F to byteArrayOf(0x7F),
            0x80 to byteArrayOf(0x80.toByte(), 0x80.toByte()),
            0x3FFF to byteArrayOf(0xBF.toByte(), 0xFF.toByte()),
            0x4000 to byteArrayOf(0xC0.toByte(), 0x40, 0x00),
            0x200000 to byteArrayOf(0xE0.toByte(), 0x20, 0x00, 0x00),
        )
        for ((len, prefix) in cases) {
            val word = "x".repeat(len)
            val out = ByteArrayOutputStream()
            RouterOsApi.writeWord(out, word)
            val bytes = out.toByteArray()
            assertArrayEquals("length $len", prefix, bytes.copyOf(prefix.size))
            // The prefix is followed by exactly len bytes of the word, and readWord takes the same
            // word back.
            assertEquals(prefix.size + len, bytes.size)
            assertEquals(word, RouterOsApi.readWord(ByteArrayInputStream(bytes)))
        }
        // The five-byte form: 0xF0 and a four-byte length.
        assertEquals("abcde", RouterOsApi.readWord(ByteArrayInputStream(byteArrayOf(0xF0.toByte(), 0, 0, 0, 5) + "abcde".toByteArray())))
    }

    @Test
    fun loginQueryAddAndTrap() = runBlocking {
        assertTrue(api.connect("127.0.0.1", router.port, "admin", "secret").isSuccess)
        // The comment a=b checks that an attribute is split only at the = after its name, so the
        // value may hold another =.
        val ret = api.comm("/ip/hotspot/user/add", mapOf("name" to "u1", "password" to "p", "comment" to "a=b")).getOrThrow()
        api.comm("/ip/hotspot/user/add", mapOf("name" to "u2"))
        // The !done reply of add carries the new id as ret, in the one row that comm returns.
        val id = ret.single()["ret"]
        // The query word ?name=u1 matches u1 only, not u2.
        val found = api.comm("/ip/hotspot/user/print", mapOf("?name" to "u1")).getOrThrow()
        assertEquals(listOf(id), found.map { it[".id"] })
        assertEquals("a=b", found.single()["comment"])
        val trap = api.comm("/ip/hotspot/user/remove", mapOf(".id" to "*FF"))
        // A !trap becomes a failed Result whose message is the trap's message.
        assertEquals("no such item", trap.exceptionOrNull()?.message)
        // The link stays usable after a trap.
        assertEquals(2, api.comm("/ip/hotspot/user/print").getOrThrow().size)
    }

    @Test
    fun wrongPasswordFailsWithTheRoutersMessage() = runBlocking {
        val res = api.connect("127.0.0.1", router.port, "admin", "wrong")
        // The router's message is passed on unchanged. After it, isConnected is false and comm
        // fails without a link.
        assertEquals("invalid user name or password (6)", res.exceptionOrNull()?.message)
        assertFalse(api.isConnected)
        assertTrue(api.comm("/system/identity/print").isFailure)
    }
}
