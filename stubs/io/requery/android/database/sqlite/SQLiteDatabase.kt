/*
 * Stand-in for requery's SQLite build, which no registry here serves: just the calls that
 * LibrarySearchRepository makes, handed to the SQLite (with FTS5) of org.xerial:sqlite-jdbc.
 */
package io.requery.android.database.sqlite

import android.database.Cursor
import android.database.MatrixCursor
import java.io.Closeable
import java.sql.Connection
import org.sqlite.SQLiteConfig

/**
 * Backs every call with one JDBC connection, and a query returns a fully filled MatrixCursor,
 * unlike requery, whose SQLiteCursor fills its window lazily as rows are read.
 */
class SQLiteDatabase private constructor(private val connection: Connection) : Closeable {

    /** Runs [sql] with its ? bound to [args] in order; the whole result is read into the cursor. */
    fun rawQuery(sql: String, args: Array<String>?): Cursor =
        connection.prepareStatement(sql).use { statement ->
            args?.forEachIndexed { index, arg -> statement.setString(index + 1, arg) }
            statement.executeQuery().use { rows ->
                val columns = rows.metaData.columnCount
                val cursor = MatrixCursor(Array(columns) { rows.metaData.getColumnLabel(it + 1) })
                while (rows.next()) {
                    cursor.addRow(Array<Any?>(columns) { rows.getObject(it + 1) })
                }
                cursor
            }
        }

    override fun close() = connection.close()

    companion object {
        const val OPEN_READONLY = 0x00000001

        /** The factory is not used; [flags] only tells a read-only open from a read-write one. */
        fun openDatabase(path: String, factory: Any?, flags: Int): SQLiteDatabase {
            val config = SQLiteConfig()
            config.setReadOnly(flags and OPEN_READONLY != 0)
            return SQLiteDatabase(config.createConnection("jdbc:sqlite:$path"))
        }
    }
}
