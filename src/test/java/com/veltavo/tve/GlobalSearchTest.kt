/*
 * Checks the app's global search content provider. A suggestion query for a term goes to the
 * search service at the stub server, and the results come back as cursor rows, movies first, then
 * shows. A failed search gives a cursor with no rows.
 */
package com.veltavo.tve

import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.ApiStubServer

@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {
    private val server = ApiStubServer().start()

    @After
    fun tearDown() {
        Host.stop(server)
        System.clearProperty("tve.search.baseUrl")
    }

    private fun search(term: String): List<List<String?>> {
        // Points search at the stub server through a system property, which tearDown clears again.
        System.setProperty("tve.search.baseUrl", server.baseUrl)
        val uri = Uri.parse("content://com.travelchannel.watcher.search/search_suggest_query/$term")
        // Reads every row as a list of strings, column by column, until moveToNext returns false;
        // use closes the cursor afterwards.
        return RuntimeEnvironment.getApplication().contentResolver.query(uri, null, null, null, null)!!.use { cursor ->
            generateSequence { if (cursor.moveToNext()) (0 until cursor.columnCount).map(cursor::getString) else null }.toList()
        }
    }

    @Test
    fun `global search returns the matching movies, then shows`() {
        val rows = search("paris")
        assertEquals(listOf("m-1", "s-1"), rows.map { it[0] })
        assertEquals(
            listOf("m-1", "Paris by Night", "The city after dark.", "https://images.example/m-1.jpg", "2019", "5400000", "tve://video/m-1"),
            rows[0],
        )
        // The show row has null in column 4, where the movie row has 2019.
        assertEquals(null, rows[1][4])
    }

    @Test
    fun `a failed search gives no rows`() {
        // With the server closed, the query still returns a cursor, but it has no rows.
        server.close()
        assertEquals(emptyList<List<String?>>(), search("paris"))
    }
}
