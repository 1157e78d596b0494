/*
 * Checks TaggedValue as the test builds it. With tag 0, toString writes a path from the payload's
 * descriptors and keys, the indexes in extra and code. The three-argument constructor formats an
 * HTTP status line, and with tag 1, build makes a StatusEntry.
 */
package json.codec

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import okhttp3.Protocol
import org.junit.Assert.assertEquals
import org.junit.Test
import records.StatusEntry

class TaggedValueTest {
    @Test
    fun pathStatusLineAndBuild() {
        val game = buildClassSerialDescriptor("Game") {
            element<Int>("level")
            element<List<String>>("tiles")
        }
        val path = TaggedValue(0)
        path.payload = arrayOf<Any?>(game, ListSerializer(String.serializer()).descriptor, Tombstone.instance, "k")
        path.extra = intArrayOf(1, 2, 0, 0)
        path.code = 3
        assertEquals("$.tiles[2]['k']", path.toString())
        // No element entered yet at the class and list levels; the depth limits the levels written.
        path.extra = intArrayOf(-1, -1, 0, 0)
        assertEquals("$", TaggedValue(0).apply { payload = path.payload; extra = path.extra }.toString())
        assertEquals("$['k']", path.toString())

        assertEquals("HTTP/1.0 200 OK", TaggedValue(Protocol.HTTP_1_0, 200, "OK").toString())
        // HTTP_2 is written as HTTP/1.1, not HTTP/2.
        assertEquals("HTTP/1.1 404 Not Found", TaggedValue(Protocol.HTTP_2, 404, "Not Found").toString())

        val value = TaggedValue(1)
        value.payload = "token"
        value.extra = 3600L
        value.code = 5
        // code, extra and payload fill StatusEntry's first, second and third arguments.
        assertEquals(StatusEntry(5, 3600L, "token"), value.build())
    }
}
