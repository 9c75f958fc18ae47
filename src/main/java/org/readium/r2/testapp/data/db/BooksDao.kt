/*
 * Declares every read and write the app makes on the three tables. Inserts replace a row on a
 * primary-key clash, and single-row reads are suspend calls that return null when nothing matches.
 * List reads are Flows that emit again whenever their table changes. Highlight style, locations
 * and text pass through HighlightConverters on the way in and out.
 */
package org.readium.r2.testapp.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import org.readium.r2.testapp.data.model.Book
import org.readium.r2.testapp.data.model.Bookmark
import org.readium.r2.testapp.data.model.Highlight

@Dao
interface BooksDao {

    /**
     * REPLACE deletes any row with the same primary key before writing, so an insert with an
     * existing id overwrites that row and returns that id; with a null id, SQLite assigns a new
     * one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBook(book: Book): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBookmark(bookmark: Bookmark): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHighlight(highlight: Highlight): Long

    /**
     * Returns null for an unknown id rather than throwing.
     */
    @Query("SELECT * FROM books WHERE id = :id")
    suspend fun get(id: Long): Book?

    @Query("SELECT * FROM books ORDER BY creation_date desc")
    fun getAllBooks(): Flow<List<Book>>

    /**
     * There is no ORDER BY, so the order of bookmarks is not fixed; BooksDaoTest compares them as
     * a set.
     */
    @Query("SELECT * FROM bookmarks WHERE book_id = :bookId")
    fun getBookmarksForBook(bookId: Long): Flow<List<Bookmark>>

    /**
     * SQLite names are not case sensitive, but the upper-case names match the highlights DDL;
     * sorting by TOTAL_PROGRESSION ascending lists a highlight at 0.2 before one at 0.8, whatever
     * the insert order.
     */
    @Query("SELECT * FROM HIGHLIGHTS WHERE BOOK_ID = :bookId ORDER BY TOTAL_PROGRESSION ASC")
    fun getHighlightsForBook(bookId: Long): Flow<List<Highlight>>

    @Query("SELECT * FROM HIGHLIGHTS WHERE ID = :highlightId")
    suspend fun getHighlightById(highlightId: Long): Highlight?

    @Query("DELETE FROM books WHERE id = :bookId")
    suspend fun deleteBook(bookId: Long)

    @Query("UPDATE HIGHLIGHTS SET ANNOTATION = :annotation WHERE ID = :id")
    suspend fun updateHighlightAnnotation(id: Long, annotation: String)

    /**
     * style is stored through HighlightConverters.styleToString, so UNDERLINE is written as the
     * text UNDERLINE.
     */
    @Query("UPDATE HIGHLIGHTS SET TINT = :tint, STYLE = :style WHERE ID = :id")
    suspend fun updateHighlightStyle(id: Long, style: Highlight.Style, tint: Int)

    @Query("DELETE FROM bookmarks WHERE id = :id")
    suspend fun deleteBookmark(id: Long)

    @Query("DELETE FROM HIGHLIGHTS WHERE ID = :id")
    suspend fun deleteHighlight(id: Long)

    /**
     * The arguments come as locator then id, the reverse of the other updates.
     */
    @Query("UPDATE books SET progression = :locator WHERE id= :id")
    suspend fun saveProgression(locator: String, id: Long)
}
