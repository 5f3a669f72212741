/*
 * Parses channel-list JSON with the Moshi adapter for ChannelApiResponse and checks which fields
 * it requires. A required field that is missing or null must throw JsonDataException whose message
 * names that field. The logo may be absent or null, and unknown keys are skipped. The channel
 * helper wraps "key":value snippets into a one-element data array, and complete holds every
 * required field, so each case removes or changes just one field.
 */
package com.meldetro.box

import com.meldetro.box.data.model.ChannelApiResponse
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** The JSON rules of the channel list, read through Moshi as RetrofitClient builds it. */
class JsonAdaptersTest {
    private val adapter = Moshi.Builder().build().adapter(ChannelApiResponse::class.java)

    private fun channel(vararg fields: String) = """{"success":true,"data":[{${fields.joinToString(",")}}]}"""

    private val complete = arrayOf(
        """"id":7""", """"channel_number":107""", """"name":"Seven"""", """"stream_url":"http://x/7.m3u8"""",
        """"category":"News"""", """"status":"active""""
    )

    @Test
    fun missingOrNullRequiredFieldsFailNamingTheField() {
        val cases = listOf(
            """{"data":[]}""" to "success",
            """{"success":null,"data":[]}""" to "success",
            """{"success":true}""" to "data",
            channel(*complete.filterNot { it.startsWith("\"name\"") }.toTypedArray()) to "name",
            channel(*complete.map { if (it.startsWith("\"stream_url\"")) """"stream_url":null""" else it }.toTypedArray()) to "stream_url"
        )
        for ((json, field) in cases) {
            val error = assertThrows(JsonDataException::class.java) { adapter.fromJson(json) }
            // The message doubles as the assertion text, so a failure shows what Moshi reported.
            assertTrue(error.message, error.message!!.contains(field))
        }
    }

    @Test
    fun logoMayBeNullOrAbsentAndUnknownFieldsAreSkipped() {
        val absent = adapter.fromJson(channel(*complete, """"extra":{"a":[1,2]}"""))!!.data.single()
        assertNull(absent.logo)
        assertEquals("Seven", absent.name)
        assertEquals(107, absent.channelNumber)
        assertNull(adapter.fromJson(channel(*complete, """"logo":null"""))!!.data.single().logo)
        assertEquals("http://x/7.png", adapter.fromJson(channel(*complete, """"logo":"http://x/7.png""""))!!.data.single().logo)
    }
}
