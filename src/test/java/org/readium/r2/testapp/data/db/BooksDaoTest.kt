/*
 * Runs BooksDao against a real Room database on the Robolectric application, one database per test
 * instance, closed after each test. Fixed builders make rows that differ only in the values a test
 * cares about, so whole entities can be compared with what the DAO returns. The highlight builder
 * fills every converted field, including a null in its text, to check the JSON round trip. The
 * tests cover ordering, filtering, updates, deletes, replace-on-insert and the Flow emitting again
 * after each write.
 */
package org.readium.r2.testapp.data.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.shared.publication.Locator
import org.readium.r2.testapp.data.model.Book
import org.readium.r2.testapp.data.model.Bookmark
import org.readium.r2.testapp.data.model.Highlight
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BooksDaoTest {

    private val database = AppDatabase.getDatabase(RuntimeEnvironment.getApplication())
    private val dao = database.booksDao()

    @After
    fun close() = database.close()

    /**
     * A null id asks for a new key, while passing the id returned by an insert rebuilds the row as
     * it should read back.
     */
    private fun book(title: String, creation: Long, id: Long? = null) = Book(
        id = id, creation = creation, href = "$title.epub", title = title, identifier = "urn:$title",
        mediaType = "application/epub+zip", cover = "$title.png",
    )

    private fun bookmark(bookId: Long, index: Long) = Bookmark(
        bookId = bookId, resourceIndex = index, resourceHref = "ch$index.xhtml", resourceType = "application/xhtml+xml",
        resourceTitle = "Chapitre $index", location = "{}", locatorText = "{}",
    )

    private fun highlight(progression: Double) = Highlight(
        bookId = 1, style = Highlight.Style.HIGHLIGHT, tint = 0x3300FF00, href = "ch1.xhtml", type = "application/xhtml+xml",
        title = "Chapitre 1", totalProgression = progression,
        locations = Locator.Locations(fragments = listOf("p3"), progression = 0.5, position = 4, totalProgression = progression),
        text = Locator.Text(before = "Au ", highlight = "commencement", after = null), annotation = "",
    )

    @Test
    fun `books are listed newest first, followed as they change, and kept up to date`() = runBlocking {
        // UNLIMITED capacity keeps send from suspending, so every emission is queued and read in
        // order by receive.
        val lists = Channel<List<Book>>(Channel.UNLIMITED)
        // Collects on Default, so the Flow runs apart from the runBlocking thread that waits in
        // receive.
        val watch = launch(Dispatchers.Default) { dao.getAllBooks().collect { lists.send(it) } }
        // A missing emission fails the test after ten seconds instead of hanging it.
        withTimeout(10_000) {
            // The first emission is the current, empty table.
            assertEquals(emptyList<Book>(), lists.receive())
            val older = dao.insertBook(book("older", creation = 1))
            assertEquals(listOf("older"), lists.receive().map { it.title })
            val newer = dao.insertBook(book("newer", creation = 2))
            // Creation 2 sorts before creation 1 in the newest-first order, and the ids returned
            // by insert make whole rows comparable.
            assertEquals(listOf(book("newer", 2, newer), book("older", 1, older)), lists.receive())

            dao.saveProgression("{\"progression\":0.5}", older)
            assertEquals("{\"progression\":0.5}", dao.get(older)?.progression)
            dao.deleteBook(newer)
            assertNull(dao.get(newer))
            // Reads a fresh Flow rather than the channel, whose later emissions from the update
            // and the delete are left unread.
            assertEquals(listOf("older"), dao.getAllBooks().first().map { it.title })
        }
        // runBlocking waits for its children and collect never ends on its own, so the watcher
        // must be cancelled.
        watch.cancel()
    }

    @Test
    fun `bookmarks are listed for their book only and can be deleted`() = runBlocking {
        val first = dao.insertBookmark(bookmark(bookId = 1, index = 1))
        val second = dao.insertBookmark(bookmark(bookId = 1, index = 2))
        // Belongs to book 2 and must not show up for book 1.
        dao.insertBookmark(bookmark(bookId = 2, index = 1))

        // Compared as a set because the query has no ORDER BY.
        assertEquals(setOf(first, second), dao.getBookmarksForBook(1).first().map { it.id }.toSet())
        dao.deleteBookmark(first)
        assertEquals(listOf(bookmark(1, 2).copy(id = second)), dao.getBookmarksForBook(1).first())
    }

    @Test
    fun `highlights survive a save, come in reading order and can be changed`() = runBlocking {
        val later = dao.insertHighlight(highlight(0.8))
        // Inserted after the 0.8 highlight yet listed first, because the query sorts by total
        // progression.
        val earlier = dao.insertHighlight(highlight(0.2))
        assertNotEquals(0L, later)
        // Equality covers style, locations and text, so this checks that each converter reads back
        // what it wrote.
        assertEquals(highlight(0.8).copy(id = later), dao.getHighlightById(later))
        assertEquals(listOf(earlier, later), dao.getHighlightsForBook(1).first().map { it.id })

        dao.updateHighlightAnnotation(later, "Le Verbe")
        dao.updateHighlightStyle(later, Highlight.Style.UNDERLINE, -65536)
        val changed = dao.getHighlightById(later)!!
        // Each update touched only its own columns of the one row.
        assertEquals(Triple("Le Verbe", Highlight.Style.UNDERLINE, -65536), Triple(changed.annotation, changed.style, changed.tint))
        dao.deleteHighlight(later)
        assertNull(dao.getHighlightById(later))
    }

    @Test
    fun `an insert with a known id replaces the row, and an unknown id reads as null`() = runBlocking {
        val id = dao.insertBook(book("first", creation = 1))
        // REPLACE keeps the given id and overwrites the row, so one book remains.
        assertEquals(id, dao.insertBook(book("second", creation = 1, id = id)))
        assertEquals(listOf("second"), dao.getAllBooks().first().map { it.title })

        assertNull(dao.get(id + 1))
        // No highlight is inserted in this test, so id 42 matches nothing.
        assertNull(dao.getHighlightById(42))
    }
}
