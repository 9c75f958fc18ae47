/*
 * Checks LibrarySearchRepository against the search index bundled in the app's assets, so the
 * expected hits follow that index's content. It covers ranking and snippets for a two-word query,
 * and empty results for a query with nothing to match or an asset that is absent. It also covers
 * when the index is copied into filesDir again.
 */
package org.readium.r2.testapp.search

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LibrarySearchRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun `two words, one cut short, find the chunks holding both, best first`() = runBlocking {
        // The comma belongs to no word, and the last word, lumi, matches lumière as a prefix, as
        // the bracketed word in the snippet shows.
        val results = LibrarySearchRepository(context).search("Parole, lumi")

        // Both chunks hold both words, and the psalm verse ranks first.
        assertEquals(listOf("Psaume 119, 105", "Jean 1, 1-5"), results.map { it.refLabel })
        // Matched words are wrapped in square brackets whatever their case, and a trailing
        // ellipsis marks text that was cut off.
        assertEquals(
            LibrarySearchResult(
                bookId = "psaumes",
                category = "Bible",
                title = "Livre des Psaumes",
                refLabel = "Psaume 119, 105",
                rubric = "Ta parole",
                breadcrumb = "Ancien Testament › Psaumes",
                href = "psaumes.xhtml",
                anchor = "ps119",
                sourceUrl = "https://example.org/bible/psaumes/119",
                snippet = "Ta [parole] est une lampe pour mes pas, une [lumière] sur ma…",
            ),
            results[0],
        )
    }

    @Test
    fun `a query without letters or digits, or an index that cannot be opened, finds nothing`() = runBlocking {
        // Spaces and punctuation alone give an empty list, not an error.
        assertEquals(emptyList<LibrarySearchResult>(), LibrarySearchRepository(context).search(" -*?\" "))
        // A missing asset also gives an empty list rather than an exception.
        assertEquals(
            emptyList<LibrarySearchResult>(),
            LibrarySearchRepository(context, assetName = "search/missing.db").search("parole"),
        )
    }

    @Test
    fun `the index is copied again only when assetVersion changes`() = runBlocking {
        val copy = File(context.filesDir, "library_search.db")
        LibrarySearchRepository(context, assetVersion = 2).search("parole")
        // A last-modified time of zero marks the copy, so a later rewrite can be detected.
        copy.setLastModified(0)

        LibrarySearchRepository(context, assetVersion = 2).search("parole")
        // With the same assetVersion, the copy in filesDir is reused untouched.
        assertEquals(0, copy.lastModified())

        val results = LibrarySearchRepository(context, assetVersion = 3).search("parole")
        assertNotEquals(0, copy.lastModified())
        // The version of the copied index is kept as text in a sibling file ending in .v.
        assertEquals("3", File(context.filesDir, "library_search.db.v").readText())
        assertTrue(results.isNotEmpty())
    }
}
