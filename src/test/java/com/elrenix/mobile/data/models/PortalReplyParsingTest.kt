/*
 * Gson parses a VodGenresResponse: a genre without a title must equal VodGenre built from its id
 * alone, and a js of false must leave the list null.
 */
package com.elrenix.mobile.data.models

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PortalReplyParsingTest {
    private val gson = Gson()

    @Test
    fun genreListIsParsedThroughItsDeserializer() {
        val reply = gson.fromJson("""{"js":[{"id":"3","title":"Drama"},{"id":"7"}]}""", VodGenresResponse::class.java)
        assertEquals(listOf(VodGenre("3", "Drama"), VodGenre("7")), reply.js)
    }

    @Test
    fun jsFalseGivesNoList() {
        assertNull(gson.fromJson("""{"js":false}""", VodGenresResponse::class.java).js)
    }
}
