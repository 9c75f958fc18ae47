/*
 * Stores and reads the app's books, bookmarks and highlights in a Room SQLite database on behalf
 * of BooksDao. Writes bind entity fields to positional INSERT OR REPLACE, UPDATE or DELETE
 * statements inside performSuspending with a write transaction. One-off reads run read-only, while
 * list reads are wrapped in createFlow so they run again whenever the named table changes. Every
 * statement is prepared on the connection handed to the block and closed in a finally clause.
 * Highlight style, locations and text pass through one shared HighlightConverters instance in both
 * directions, so the string form written by the insert adapter is the one parsed back by the
 * readers.
 */
package org.readium.r2.testapp.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import org.readium.r2.shared.publication.Locator
import org.readium.r2.testapp.data.model.Book
import org.readium.r2.testapp.data.model.Bookmark
import org.readium.r2.testapp.data.model.Highlight
import org.readium.r2.testapp.data.model.HighlightConverters

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class BooksDao_Impl(
  __db: RoomDatabase,
) : BooksDao {
  /**
   * Database whose connections every method borrows through performSuspending or createFlow; it is
   * assigned in init from the constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * One converter instance shared by the highlight insert adapter, both highlight readers and
   * updateHighlightStyle. Rows already stored are parsed with whatever string format it uses at
   * read time, so changing its formats affects old data too.
   */
  private val __highlightConverters: HighlightConverters = HighlightConverters()

  /**
   * Built once in init and reused by every insertBook call; it supplies the SQL and maps a Book
   * onto its nine placeholders.
   */
  private val __insertAdapterOfBook: EntityInsertAdapter<Book>

  /**
   * Built once in init and reused by every insertBookmark call; it maps a Bookmark onto nine
   * placeholders.
   */
  private val __insertAdapterOfBookmark: EntityInsertAdapter<Bookmark>

  /**
   * Built once in init and reused by every insertHighlight call; it maps a Highlight onto twelve
   * placeholders, three of them through the converter.
   */
  private val __insertAdapterOfHighlight: EntityInsertAdapter<Highlight>
  /**
   * The adapters keep no per-call state, so one instance of each serves every insert, including
   * inserts running at the same time.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfBook = object : EntityInsertAdapter<Book>() {
      // INSERT OR REPLACE deletes any existing row that conflicts on a key or unique column before
      // inserting, so inserting a Book whose id already exists overwrites that row. nullif(?, 0)
      // turns an id of 0 into NULL, so 0 and null ids are handled alike; with an integer primary
      // key SQLite then assigns a fresh rowid.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `books` (`id`,`creation_date`,`href`,`title`,`author`,`identifier`,`progression`,`media_type`,`cover`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      // Placeholder numbers follow the column list in createQuery, from 1 for id through 9 for
      // cover. Reordering either side without the other stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Book) {
        // A null id binds NULL, and a 0 id becomes NULL through nullif. So Book(id = 0, ...) and
        // Book(id = null, ...) both reach the table with a NULL id.
        val _tmpId: Long? = entity.id
        if (_tmpId == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, _tmpId)
        }
        // An absent creation time is stored as NULL, and the readers map NULL back to null.
        val _tmpCreation: Long? = entity.creation
        if (_tmpCreation == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpCreation)
        }
        // href, identifier, mediaType and cover are bound without null checks because the Book
        // fields feeding them are non-null types.
        statement.bindText(3, entity.href)
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpTitle)
        }
        val _tmpAuthor: String? = entity.author
        if (_tmpAuthor == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAuthor)
        }
        statement.bindText(6, entity.identifier)
        // Holds the same text column that saveProgression later overwrites in place.
        val _tmpProgression: String? = entity.progression
        if (_tmpProgression == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpProgression)
        }
        statement.bindText(8, entity.mediaType)
        statement.bindText(9, entity.cover)
      }
    }
    this.__insertAdapterOfBookmark = object : EntityInsertAdapter<Bookmark>() {
      // Uses the same replace-on-conflict and 0-to-NULL id handling as the books query.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `bookmarks` (`id`,`creation_date`,`book_id`,`resource_index`,`resource_href`,`resource_type`,`resource_title`,`location`,`locator_text`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Bookmark) {
        val _tmpId: Long? = entity.id
        if (_tmpId == null) {
          statement.bindNull(1)
        } else {
          statement.bindLong(1, _tmpId)
        }
        val _tmpCreationDate: Long? = entity.creationDate
        if (_tmpCreationDate == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpCreationDate)
        }
        // bookId and resourceIndex are non-null Longs, and the resource fields, location and
        // locatorText are non-null strings, so only id and creation date can be bound as NULL.
        statement.bindLong(3, entity.bookId)
        statement.bindLong(4, entity.resourceIndex)
        statement.bindText(5, entity.resourceHref)
        statement.bindText(6, entity.resourceType)
        statement.bindText(7, entity.resourceTitle)
        statement.bindText(8, entity.location)
        statement.bindText(9, entity.locatorText)
      }
    }
    this.__insertAdapterOfHighlight = object : EntityInsertAdapter<Highlight>() {
      // Column names are upper case here, matching the HIGHLIGHTS queries below; SQLite compares
      // identifiers without regard to ASCII case, so they name the same columns.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `highlights` (`ID`,`CREATION_DATE`,`BOOK_ID`,`STYLE`,`TINT`,`HREF`,`TYPE`,`TITLE`,`TOTAL_PROGRESSION`,`LOCATIONS`,`TEXT`,`ANNOTATION`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Highlight) {
        // The highlight id is a non-null Long, so a new highlight is inserted with id 0, which
        // nullif turns into NULL.
        statement.bindLong(1, entity.id)
        val _tmpCreation: Long? = entity.creation
        if (_tmpCreation == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpCreation)
        }
        statement.bindLong(3, entity.bookId)
        // Style is stored as the converter's string and rebuilt with styleFromString when read.
        val _tmp: String = __highlightConverters.styleToString(entity.style)
        statement.bindText(4, _tmp)
        // The Int tint widens to Long without loss, and the readers narrow it back with toInt().
        statement.bindLong(5, entity.tint.toLong())
        statement.bindText(6, entity.href)
        statement.bindText(7, entity.type)
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpTitle)
        }
        // Stored as a floating-point value; it is the sort key of getHighlightsForBook.
        statement.bindDouble(9, entity.totalProgression)
        // Locations and text are turned into strings by the converter, and neither column is ever
        // bound as NULL here.
        val _tmp_1: String = __highlightConverters.locationsToString(entity.locations)
        statement.bindText(10, _tmp_1)
        val _tmp_2: String = __highlightConverters.textToString(entity.text)
        statement.bindText(11, _tmp_2)
        statement.bindText(12, entity.annotation)
      }
    }
  }

  /**
   * Runs on a writer connection inside a transaction (read-only false, transaction true) and
   * returns the rowid of the inserted row. When an explicit id replaces an existing row, that
   * rowid is the same id.
   */
  public override suspend fun insertBook(book: Book): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfBook.insertAndReturnId(_connection, book)
    _result
  }

  /**
   * Same transaction and rowid return as insertBook, applied to the bookmarks table.
   */
  public override suspend fun insertBookmark(bookmark: Bookmark): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfBookmark.insertAndReturnId(_connection, bookmark)
    _result
  }

  /**
   * Same transaction and rowid return as insertBook; a Highlight inserted with id 0 gets back the
   * rowid SQLite chose.
   */
  public override suspend fun insertHighlight(highlight: Highlight): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfHighlight.insertAndReturnId(_connection, highlight)
    _result
  }

  /**
   * Reads at most one book without a transaction. The statement is stepped once, so only the first
   * matching row is mapped, and null is returned when no row has that id.
   */
  public override suspend fun get(id: Long): Book? {
    val _sql: String = "SELECT * FROM books WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        // Column positions are looked up by name in the SELECT * result, so a change in the
        // table's column order still maps correctly. A missing column throws before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreation: Int = getColumnIndexOrThrow(_stmt, "creation_date")
        val _columnIndexOfHref: Int = getColumnIndexOrThrow(_stmt, "href")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfIdentifier: Int = getColumnIndexOrThrow(_stmt, "identifier")
        val _columnIndexOfProgression: Int = getColumnIndexOrThrow(_stmt, "progression")
        val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "media_type")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _result: Book?
        if (_stmt.step()) {
          val _tmpId: Long?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId)
          }
          val _tmpCreation: Long?
          if (_stmt.isNull(_columnIndexOfCreation)) {
            _tmpCreation = null
          } else {
            _tmpCreation = _stmt.getLong(_columnIndexOfCreation)
          }
          val _tmpHref: String
          // href is read without an isNull check, and so are the identifier, media type and cover
          // columns below, because Book takes non-null strings for them.
          _tmpHref = _stmt.getText(_columnIndexOfHref)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAuthor: String?
          if (_stmt.isNull(_columnIndexOfAuthor)) {
            _tmpAuthor = null
          } else {
            _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          }
          val _tmpIdentifier: String
          _tmpIdentifier = _stmt.getText(_columnIndexOfIdentifier)
          val _tmpProgression: String?
          if (_stmt.isNull(_columnIndexOfProgression)) {
            _tmpProgression = null
          } else {
            _tmpProgression = _stmt.getText(_columnIndexOfProgression)
          }
          val _tmpMediaType: String
          _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
          val _tmpCover: String
          _tmpCover = _stmt.getText(_columnIndexOfCover)
          _result = Book(_tmpId, _tmpCreation, _tmpHref, _tmpTitle, _tmpAuthor, _tmpIdentifier, _tmpProgression, _tmpMediaType, _tmpCover)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a cold Flow that runs the query when collected and again after changes to the books
   * table, emitting a fresh list each time, outside a transaction. Newest books come first; SQLite
   * sorts NULL lowest, so with desc the books without a creation_date come last.
   */
  public override fun getAllBooks(): Flow<List<Book>> {
    val _sql: String = "SELECT * FROM books ORDER BY creation_date desc"
    return createFlow(__db, false, arrayOf("books")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreation: Int = getColumnIndexOrThrow(_stmt, "creation_date")
        val _columnIndexOfHref: Int = getColumnIndexOrThrow(_stmt, "href")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAuthor: Int = getColumnIndexOrThrow(_stmt, "author")
        val _columnIndexOfIdentifier: Int = getColumnIndexOrThrow(_stmt, "identifier")
        val _columnIndexOfProgression: Int = getColumnIndexOrThrow(_stmt, "progression")
        val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "media_type")
        val _columnIndexOfCover: Int = getColumnIndexOrThrow(_stmt, "cover")
        val _result: MutableList<Book> = mutableListOf()
        // Each step maps one row, so an empty table yields an empty list rather than null.
        while (_stmt.step()) {
          val _item: Book
          val _tmpId: Long?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId)
          }
          val _tmpCreation: Long?
          if (_stmt.isNull(_columnIndexOfCreation)) {
            _tmpCreation = null
          } else {
            _tmpCreation = _stmt.getLong(_columnIndexOfCreation)
          }
          val _tmpHref: String
          _tmpHref = _stmt.getText(_columnIndexOfHref)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAuthor: String?
          if (_stmt.isNull(_columnIndexOfAuthor)) {
            _tmpAuthor = null
          } else {
            _tmpAuthor = _stmt.getText(_columnIndexOfAuthor)
          }
          val _tmpIdentifier: String
          _tmpIdentifier = _stmt.getText(_columnIndexOfIdentifier)
          val _tmpProgression: String?
          if (_stmt.isNull(_columnIndexOfProgression)) {
            _tmpProgression = null
          } else {
            _tmpProgression = _stmt.getText(_columnIndexOfProgression)
          }
          val _tmpMediaType: String
          _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
          val _tmpCover: String
          _tmpCover = _stmt.getText(_columnIndexOfCover)
          _item = Book(_tmpId, _tmpCreation, _tmpHref, _tmpTitle, _tmpAuthor, _tmpIdentifier, _tmpProgression, _tmpMediaType, _tmpCover)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the bookmarks of one book and queries again after any change to the bookmarks table,
   * even a change that only touches other books. There is no ORDER BY, so the list order is
   * whatever SQLite returns.
   */
  public override fun getBookmarksForBook(bookId: Long): Flow<List<Bookmark>> {
    val _sql: String = "SELECT * FROM bookmarks WHERE book_id = ?"
    return createFlow(__db, false, arrayOf("bookmarks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, bookId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creation_date")
        val _columnIndexOfBookId: Int = getColumnIndexOrThrow(_stmt, "book_id")
        val _columnIndexOfResourceIndex: Int = getColumnIndexOrThrow(_stmt, "resource_index")
        val _columnIndexOfResourceHref: Int = getColumnIndexOrThrow(_stmt, "resource_href")
        val _columnIndexOfResourceType: Int = getColumnIndexOrThrow(_stmt, "resource_type")
        val _columnIndexOfResourceTitle: Int = getColumnIndexOrThrow(_stmt, "resource_title")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfLocatorText: Int = getColumnIndexOrThrow(_stmt, "locator_text")
        val _result: MutableList<Bookmark> = mutableListOf()
        while (_stmt.step()) {
          val _item: Bookmark
          val _tmpId: Long?
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null
          } else {
            _tmpId = _stmt.getLong(_columnIndexOfId)
          }
          val _tmpCreationDate: Long?
          if (_stmt.isNull(_columnIndexOfCreationDate)) {
            _tmpCreationDate = null
          } else {
            _tmpCreationDate = _stmt.getLong(_columnIndexOfCreationDate)
          }
          val _tmpBookId: Long
          // book_id and resource_index are read as plain Longs because Bookmark takes them
          // non-null.
          _tmpBookId = _stmt.getLong(_columnIndexOfBookId)
          val _tmpResourceIndex: Long
          _tmpResourceIndex = _stmt.getLong(_columnIndexOfResourceIndex)
          val _tmpResourceHref: String
          _tmpResourceHref = _stmt.getText(_columnIndexOfResourceHref)
          val _tmpResourceType: String
          _tmpResourceType = _stmt.getText(_columnIndexOfResourceType)
          val _tmpResourceTitle: String
          _tmpResourceTitle = _stmt.getText(_columnIndexOfResourceTitle)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpLocatorText: String
          _tmpLocatorText = _stmt.getText(_columnIndexOfLocatorText)
          _item = Bookmark(_tmpId, _tmpCreationDate, _tmpBookId, _tmpResourceIndex, _tmpResourceHref, _tmpResourceType, _tmpResourceTitle, _tmpLocation, _tmpLocatorText)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one book's highlights with the lowest TOTAL_PROGRESSION first, for example 0.1 before
   * 0.75, and runs the query again when the HIGHLIGHTS table changes.
   */
  public override fun getHighlightsForBook(bookId: Long): Flow<List<Highlight>> {
    val _sql: String = "SELECT * FROM HIGHLIGHTS WHERE BOOK_ID = ? ORDER BY TOTAL_PROGRESSION ASC"
    return createFlow(__db, false, arrayOf("HIGHLIGHTS")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, bookId)
        val _columnIndexOfID: Int = getColumnIndexOrThrow(_stmt, "ID")
        val _columnIndexOfCREATIONDATE: Int = getColumnIndexOrThrow(_stmt, "CREATION_DATE")
        val _columnIndexOfBOOKID: Int = getColumnIndexOrThrow(_stmt, "BOOK_ID")
        val _columnIndexOfSTYLE: Int = getColumnIndexOrThrow(_stmt, "STYLE")
        val _columnIndexOfTINT: Int = getColumnIndexOrThrow(_stmt, "TINT")
        val _columnIndexOfHREF: Int = getColumnIndexOrThrow(_stmt, "HREF")
        val _columnIndexOfTYPE: Int = getColumnIndexOrThrow(_stmt, "TYPE")
        val _columnIndexOfTITLE: Int = getColumnIndexOrThrow(_stmt, "TITLE")
        val _columnIndexOfTOTALPROGRESSION: Int = getColumnIndexOrThrow(_stmt, "TOTAL_PROGRESSION")
        val _columnIndexOfLOCATIONS: Int = getColumnIndexOrThrow(_stmt, "LOCATIONS")
        val _columnIndexOfTEXT: Int = getColumnIndexOrThrow(_stmt, "TEXT")
        val _columnIndexOfANNOTATION: Int = getColumnIndexOrThrow(_stmt, "ANNOTATION")
        val _result: MutableList<Highlight> = mutableListOf()
        while (_stmt.step()) {
          val _item: Highlight
          val _tmpID: Long
          _tmpID = _stmt.getLong(_columnIndexOfID)
          val _tmpCreation: Long?
          if (_stmt.isNull(_columnIndexOfCREATIONDATE)) {
            _tmpCreation = null
          } else {
            _tmpCreation = _stmt.getLong(_columnIndexOfCREATIONDATE)
          }
          val _tmpBookId: Long
          _tmpBookId = _stmt.getLong(_columnIndexOfBOOKID)
          val _tmp: String
          // STYLE is read as raw text and then rebuilt into a Highlight.Style by the same
          // converter that wrote it.
          _tmp = _stmt.getText(_columnIndexOfSTYLE)
          val _tmpStyle: Highlight.Style
          _tmpStyle = __highlightConverters.styleFromString(_tmp)
          val _tmpTint: Int
          // TINT is read as a Long and narrowed to Int; values written by this class started as an
          // Int, so they fit.
          _tmpTint = _stmt.getLong(_columnIndexOfTINT).toInt()
          val _tmpHref: String
          _tmpHref = _stmt.getText(_columnIndexOfHREF)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfTYPE)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTITLE)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTITLE)
          }
          val _tmpTotalProgression: Double
          // Read as a double, the same type the adapter bound with bindDouble.
          _tmpTotalProgression = _stmt.getDouble(_columnIndexOfTOTALPROGRESSION)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfLOCATIONS)
          val _tmpLocations: Locator.Locations
          // Locations and text are rebuilt from their stored strings by the shared converter, the
          // reverse of the adapter's locationsToString and textToString.
          _tmpLocations = __highlightConverters.locationsFromString(_tmp_1)
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfTEXT)
          val _tmpText: Locator.Text
          _tmpText = __highlightConverters.textFromString(_tmp_2)
          val _tmpAnnotation: String
          _tmpAnnotation = _stmt.getText(_columnIndexOfANNOTATION)
          _item = Highlight(_tmpID, _tmpCreation, _tmpBookId, _tmpStyle, _tmpTint, _tmpHref, _tmpType, _tmpTitle, _tmpTotalProgression, _tmpLocations, _tmpText, _tmpAnnotation)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one highlight by ID on a read-only connection. It maps the row the same way
   * getHighlightsForBook does and returns null when no row matches.
   */
  public override suspend fun getHighlightById(highlightId: Long): Highlight? {
    val _sql: String = "SELECT * FROM HIGHLIGHTS WHERE ID = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, highlightId)
        val _columnIndexOfID: Int = getColumnIndexOrThrow(_stmt, "ID")
        val _columnIndexOfCREATIONDATE: Int = getColumnIndexOrThrow(_stmt, "CREATION_DATE")
        val _columnIndexOfBOOKID: Int = getColumnIndexOrThrow(_stmt, "BOOK_ID")
        val _columnIndexOfSTYLE: Int = getColumnIndexOrThrow(_stmt, "STYLE")
        val _columnIndexOfTINT: Int = getColumnIndexOrThrow(_stmt, "TINT")
        val _columnIndexOfHREF: Int = getColumnIndexOrThrow(_stmt, "HREF")
        val _columnIndexOfTYPE: Int = getColumnIndexOrThrow(_stmt, "TYPE")
        val _columnIndexOfTITLE: Int = getColumnIndexOrThrow(_stmt, "TITLE")
        val _columnIndexOfTOTALPROGRESSION: Int = getColumnIndexOrThrow(_stmt, "TOTAL_PROGRESSION")
        val _columnIndexOfLOCATIONS: Int = getColumnIndexOrThrow(_stmt, "LOCATIONS")
        val _columnIndexOfTEXT: Int = getColumnIndexOrThrow(_stmt, "TEXT")
        val _columnIndexOfANNOTATION: Int = getColumnIndexOrThrow(_stmt, "ANNOTATION")
        val _result: Highlight?
        if (_stmt.step()) {
          val _tmpID: Long
          _tmpID = _stmt.getLong(_columnIndexOfID)
          val _tmpCreation: Long?
          if (_stmt.isNull(_columnIndexOfCREATIONDATE)) {
            _tmpCreation = null
          } else {
            _tmpCreation = _stmt.getLong(_columnIndexOfCREATIONDATE)
          }
          val _tmpBookId: Long
          _tmpBookId = _stmt.getLong(_columnIndexOfBOOKID)
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSTYLE)
          val _tmpStyle: Highlight.Style
          _tmpStyle = __highlightConverters.styleFromString(_tmp)
          val _tmpTint: Int
          _tmpTint = _stmt.getLong(_columnIndexOfTINT).toInt()
          val _tmpHref: String
          _tmpHref = _stmt.getText(_columnIndexOfHREF)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfTYPE)
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTITLE)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTITLE)
          }
          val _tmpTotalProgression: Double
          _tmpTotalProgression = _stmt.getDouble(_columnIndexOfTOTALPROGRESSION)
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfLOCATIONS)
          val _tmpLocations: Locator.Locations
          _tmpLocations = __highlightConverters.locationsFromString(_tmp_1)
          val _tmp_2: String
          _tmp_2 = _stmt.getText(_columnIndexOfTEXT)
          val _tmpText: Locator.Text
          _tmpText = __highlightConverters.textFromString(_tmp_2)
          val _tmpAnnotation: String
          _tmpAnnotation = _stmt.getText(_columnIndexOfANNOTATION)
          _result = Highlight(_tmpID, _tmpCreation, _tmpBookId, _tmpStyle, _tmpTint, _tmpHref, _tmpType, _tmpTitle, _tmpTotalProgression, _tmpLocations, _tmpText, _tmpAnnotation)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the book row inside a write transaction, and a single step executes the DELETE. An id
   * with no row changes nothing and raises no error. Nothing in this method removes the book's
   * bookmarks or highlights.
   */
  public override suspend fun deleteBook(bookId: Long): Unit {
    val _sql: String = "DELETE FROM books WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, bookId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Binds the annotation to placeholder 1 and the id to placeholder 2, in SQL order. An unknown id
   * updates no row and raises no error.
   */
  public override suspend fun updateHighlightAnnotation(id: Long, annotation: String): Unit {
    val _sql: String = "UPDATE HIGHLIGHTS SET ANNOTATION = ? WHERE ID = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, annotation)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateHighlightStyle(
    id: Long,
    style: Highlight.Style,
    tint: Int,
  ): Unit {
    // TINT comes before STYLE in this SQL, so the arguments are bound as tint, style, id, which
    // differs from the method's parameter order.
    val _sql: String = "UPDATE HIGHLIGHTS SET TINT = ?, STYLE = ? WHERE ID = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The tint is widened to Long, the same form the insert adapter stores.
        _stmt.bindLong(_argIndex, tint.toLong())
        _argIndex = 2
        // The style goes through the same converter as inserts, so getHighlightsForBook and
        // getHighlightById can parse it back.
        val _tmp: String = __highlightConverters.styleToString(style)
        _stmt.bindText(_argIndex, _tmp)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes one bookmark by id inside a write transaction; a missing id is a no-op.
   */
  public override suspend fun deleteBookmark(id: Long): Unit {
    val _sql: String = "DELETE FROM bookmarks WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes one highlight by ID inside a write transaction; a missing ID is a no-op.
   */
  public override suspend fun deleteHighlight(id: Long): Unit {
    val _sql: String = "DELETE FROM HIGHLIGHTS WHERE ID = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites only the progression text of one book, and other columns are left as they were. For
   * example, saveProgression(text, 5) changes books.progression where id is 5. The value is bound
   * first and the id second, matching the SQL.
   */
  public override suspend fun saveProgression(locator: String, id: Long): Unit {
    val _sql: String = "UPDATE books SET progression = ? WHERE id= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, locator)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no converter classes for the database to supply, since the only converter used here is
     * constructed by this class itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
