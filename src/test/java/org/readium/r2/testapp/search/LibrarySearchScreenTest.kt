/*
 * Drives LibrarySearchActivity on the main looper and checks how LibrarySearchAdapter lays results
 * out. Each book gets one group with a title, a count and a hit list that opens and closes from
 * its header. Each hit has a reference line, a snippet with bold matches and a breadcrumb. The
 * first test goes through the real repository and its bundled index, while the others feed
 * hand-made results to submitResults. Searches and list updates finish after the call returns, so
 * each check waits until the screen shows the expected state.
 */
package org.readium.r2.testapp.search

import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.testapp.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibrarySearchScreenTest {

    /**
     * A fresh activity per test, since JUnit builds a new instance for each test method.
     */
    private val activity = Robolectric.buildActivity(LibrarySearchActivity::class.java).setup().get()
    private val list = activity.findViewById<RecyclerView>(R.id.search_results)
    /**
     * The tests reach the adapter directly to submit results without typing.
     */
    private val adapter = list.adapter as LibrarySearchAdapter

    /** Runs the main looper until the screen shows [condition], giving the background work time. */
    private fun waitFor(condition: () -> Boolean) {
        // 500 rounds of 10 ms give about five seconds before the test fails.
        repeat(500) {
            // Runs the posted main-thread work, such as layout and the results handed over from a
            // search.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("the screen did not settle")
    }

    /**
     * childCount counts only the laid-out children, which is enough for the few groups these tests
     * make.
     */
    private fun groups(): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.hits(): List<View> = findViewById<RecyclerView>(R.id.book_results).let { hits ->
        (0 until hits.childCount).map { hits.getChildAt(it) }
    }

    private fun View.isOpen() = findViewById<View>(R.id.book_results).visibility == View.VISIBLE

    /**
     * Positional arguments are bookId, category, title, refLabel, rubric, breadcrumb, href,
     * anchor, sourceUrl and snippet; the title is derived from bookId, so "a" gives "Livre a".
     */
    private fun result(bookId: String, refLabel: String = "Jean 1", rubric: String = "Prologue", snippet: String = "la [Parole]", breadcrumb: String = "Jean") =
        LibrarySearchResult(bookId, "Bible", "Livre $bookId", refLabel, rubric, breadcrumb, "", "", "https://example.org/$bookId", snippet)

    @Test
    fun `typed words show the hits by book, a header opens its book and a hit opens its source`() {
        activity.findViewById<EditText>(R.id.search_query).setText("lumière")
        // lumière matches in two books here.
        waitFor { list.childCount == 2 }
        assertEquals(listOf("Évangile selon saint Jean", "Livre des Psaumes"), groups().map { it.text(R.id.book_title) })
        // The count line gives the number of hits in that book.
        assertEquals(listOf("2 résultats", "2 résultats"), groups().map { it.text(R.id.result_count) })
        // With more than one book, every group starts closed.
        assertEquals(listOf(false, false), groups().map { it.isOpen() })

        groups()[1].findViewById<View>(R.id.book_header).performClick()
        waitFor { groups()[1].hits().size == 2 }
        assertEquals(listOf(false, true), groups().map { it.isOpen() })
        // The opened book's first hit shows its reference.
        assertEquals("Psaume 27, 1", groups()[1].hits()[0].text(R.id.result_reference))

        groups()[1].hits()[0].performClick()
        // The tapped hit's sourceUrl becomes the data of the view intent.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/bible/psaumes/27", intent.dataString)
    }

    @Test
    fun `a lone book opens by itself, and a book stays open while the same books come back`() {
        adapter.submitResults(listOf(result("a")))
        waitFor { groups().size == 1 && groups()[0].hits().size == 1 }
        // A single book opens without a tap.
        assertEquals(true, groups()[0].isOpen())

        adapter.submitResults(listOf(result("a"), result("b")))
        waitFor { groups().size == 2 }
        // The set of books changed from a alone to a and b, so both start closed; the lone book's
        // opening is not carried over.
        assertEquals(listOf(false, false), groups().map { it.isOpen() })
        groups()[0].findViewById<View>(R.id.book_header).performClick()
        waitFor { groups()[0].isOpen() }

        // The same books a and b come back in the same order with only a hit changed, so a stays
        // open.
        adapter.submitResults(listOf(result("a", refLabel = "Jean 2"), result("b")))
        // The reference line is refLabel, two spaces, a bullet, two spaces, then the rubric.
        waitFor { groups()[0].hits().firstOrNull()?.text(R.id.result_reference) == "Jean 2  •  Prologue" }
        assertEquals(listOf(true, false), groups().map { it.isOpen() })

        adapter.submitResults(listOf(result("a"), result("c")))
        waitFor { groups()[1].text(R.id.book_title) == "Livre c" }
        // b was replaced by c, so the groups are new and none stays open.
        assertEquals(listOf(false, false), groups().map { it.isOpen() })
    }

    @Test
    fun `a hit shows bracketed words bold, its reference line and its breadcrumb`() {
        // The first hit has an empty rubric and a snippet with one closed, one empty and one
        // unclosed bracket; the second has an empty refLabel and a blank snippet.
        adapter.submitResults(
            listOf(
                result("a", snippet = "la [Parole] et [] la [vie", rubric = ""),
                result("a", refLabel = "", snippet = " ", breadcrumb = "Jean › Prologue"),
            ),
        )
        waitFor { groups().size == 1 && groups()[0].hits().size == 2 }
        val (full, blank) = groups()[0].hits()

        val snippet = full.findViewById<TextView>(R.id.result_snippet).text as Spanned
        // Only [Parole] forms a bold span; [] and the unclosed [vie are kept as typed, brackets
        // included.
        assertEquals("la Parole et [] la [vie", snippet.toString())
        val bold = snippet.getSpans(0, snippet.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("Parole", snippet.substring(snippet.getSpanStart(bold), snippet.getSpanEnd(bold)))
        // With no rubric, the reference line is refLabel alone, without the bullet.
        assertEquals("Jean 1", full.text(R.id.result_reference))
        assertEquals(View.VISIBLE, full.findViewById<View>(R.id.result_breadcrumb).visibility)

        // With no refLabel, the reference line is the rubric alone.
        assertEquals("Prologue", blank.text(R.id.result_reference))
        // A blank snippet is replaced by the breadcrumb, and the breadcrumb line is then hidden so
        // the text is not shown twice.
        assertEquals("Jean › Prologue", blank.text(R.id.result_snippet))
        assertEquals(View.GONE, blank.findViewById<View>(R.id.result_breadcrumb).visibility)
    }
}
