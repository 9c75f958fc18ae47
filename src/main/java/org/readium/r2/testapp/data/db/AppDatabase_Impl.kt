/*
 * Room calls createOpenDelegate when the file is opened. A new file gets createAllTables, an
 * existing one is checked by onValidateSchema, and onOpen then starts change tracking. The tracker
 * watches the names in TABLES, the same list that dropAllTables and clearAllTables use. A table
 * added to the CREATE statements must therefore also be added to TABLES, to the entity list in
 * AppDatabase and to the expected schema. The DAO is built once per database and receives this
 * instance.
 */
package org.readium.r2.testapp.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Written by hand in the form of Room's generated code: it creates and validates the three tables
 * that [BooksDao_Impl] reads and writes, tracks them for its flows and hands out one DAO.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * lazy's default synchronized mode means that concurrent first calls to booksDao still get one
   * instance.
   */
  private val _booksDao: Lazy<BooksDao> = lazy {
    BooksDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 and IDENTITY_HASH are passed as both the current and the legacy hash; the same
    // hash is written into room_master_table below, so a later open can match it.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Each statement must agree column for column with the expected tables in
        // onValidateSchema: highlights' ID is NOT NULL, so its expected type has no '?', while the
        // ids of books and bookmarks do.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `books` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `creation_date` INTEGER, `href` TEXT NOT NULL, `title` TEXT, `author` TEXT, `identifier` TEXT NOT NULL, `progression` TEXT, `media_type` TEXT NOT NULL, `cover` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `creation_date` INTEGER, `book_id` INTEGER NOT NULL, `resource_index` INTEGER NOT NULL, `resource_href` TEXT NOT NULL, `resource_type` TEXT NOT NULL, `resource_title` TEXT NOT NULL, `location` TEXT NOT NULL, `locator_text` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `highlights` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `CREATION_DATE` INTEGER, `BOOK_ID` INTEGER NOT NULL, `STYLE` TEXT NOT NULL, `TINT` INTEGER NOT NULL, `HREF` TEXT NOT NULL, `TYPE` TEXT NOT NULL, `TITLE` TEXT, `TOTAL_PROGRESSION` REAL NOT NULL, `LOCATIONS` TEXT NOT NULL, `TEXT` TEXT NOT NULL, `ANNOTATION` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps room_master_table at a single row that holds the current hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // room_master_table is not in TABLES and so is left in place.
        for (_table in TABLES) {
          connection.execSQL("DROP TABLE IF EXISTS `$_table`")
        }
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Attaches the invalidation tracker to this connection; the Flow queries of BooksDao rely
        // on it to emit again after writes, which BooksDaoTest checks.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      /**
       * Each table found must match its entity column by column: name, type, NOT NULL and its place
       * in the primary key.
       */
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each entry pairs a column name with its type, with '?' for nullable; for example,
        // "title" to "TEXT?" expects a TEXT column that may hold NULL and is not part of the key.
        val _expected: List<TableInfo> = listOf(
          table("books", "id" to "INTEGER?", "creation_date" to "INTEGER?", "href" to "TEXT", "title" to "TEXT?", "author" to "TEXT?", "identifier" to "TEXT", "progression" to "TEXT?", "media_type" to "TEXT", "cover" to "TEXT"),
          table("bookmarks", "id" to "INTEGER?", "creation_date" to "INTEGER?", "book_id" to "INTEGER", "resource_index" to "INTEGER", "resource_href" to "TEXT", "resource_type" to "TEXT", "resource_title" to "TEXT", "location" to "TEXT", "locator_text" to "TEXT"),
          table("highlights", "ID" to "INTEGER", "CREATION_DATE" to "INTEGER?", "BOOK_ID" to "INTEGER", "STYLE" to "TEXT", "TINT" to "INTEGER", "HREF" to "TEXT", "TYPE" to "TEXT", "TITLE" to "TEXT?", "TOTAL_PROGRESSION" to "REAL", "LOCATIONS" to "TEXT", "TEXT" to "TEXT", "ANNOTATION" to "TEXT"),
        )
        for (_info in _expected) {
          // read builds the TableInfo actually found in the file, and equality compares columns,
          // foreign keys and indices, the last two empty here.
          val _existing: TableInfo = read(connection, _info.name)
          if (_info != _existing) {
            // Stops at the first table that differs, so the message names only that one, with both
            // descriptions.
            return RoomOpenDelegate.ValidationResult(false, "${_info.name}.\n Expected:\n$_info\n Found:\n$_existing")
          }
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // No FTS shadow tables or views exist, so both maps stay empty and only the three real tables
    // are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, *TABLES)
  }

  public override fun clearAllTables() {
    // Passes false because no table declares foreign keys.
    super.performClear(false, *TABLES)
  }

  /**
   * Room checks these converter classes for BooksDao; BooksDao_Impl reports the list.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
    mapOf(BooksDao::class to BooksDao_Impl.getRequiredConverters())

  public override fun booksDao(): BooksDao = _booksDao.value

  private companion object {
    /**
     * Written to room_master_table on creation and handed to the open delegate.
     */
    const val IDENTITY_HASH: String = "5f0c2a7e9b1d4c3a8e6f1b2d9c0a7e45"

    /**
     * Shared by the tracker, dropAllTables and clearAllTables, in the order of the CREATE
     * statements.
     */
    val TABLES: Array<String> = arrayOf("books", "bookmarks", "highlights")

    /**
     * The first column is the primary key; a type that ends in '?' may hold NULL.
     */
    fun table(name: String, vararg columns: Pair<String, String>): TableInfo = TableInfo(
      name,
      columns.mapIndexed { _index, (_column, _type) ->
        _column to TableInfo.Column(_column, _type.removeSuffix("?"), !_type.endsWith("?"), if (_index == 0) 1 else 0, null, TableInfo.CREATED_FROM_ENTITY)
      }.toMap(),
      emptySet(),
      emptySet(),
    )
  }
}
