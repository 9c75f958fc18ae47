/*
 * Runs full-text searches over a bundled SQLite index. Each search first turns the query into a
 * prefix-match expression and returns nothing when no word remains. It then makes sure app storage
 * holds a copy of the asset database at the current assetVersion, opens that copy read-only, runs
 * a bm25-ranked MATCH query and maps each row to a LibrarySearchResult. Any exception while
 * copying or opening is logged and yields an empty list.
 */
package org.readium.r2.testapp.search

import android.content.Context
import io.requery.android.database.sqlite.SQLiteDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Repository qui ouvre la base FTS fournie et exécute les recherches.
 * La base est copiée depuis assets au premier lancement ou quand assetVersion change.
 */
class LibrarySearchRepository(
    private val context: Context,
    private val assetName: String = "search/library.db",
    private val dbFileName: String = "library_search.db",
    private val assetVersion: Int = 2
) {

    private val dbFile: File
        get() = File(context.filesDir, dbFileName)

    private suspend fun ensureDb(): File = withContext(Dispatchers.IO) {
        val versionFile = File(context.filesDir, "$dbFileName.v")
        // A missing or non-numeric marker reads as -1, so with the default version a fresh copy is
        // made.
        val savedVersion = versionFile.takeIf { it.exists() }?.readText()?.toIntOrNull() ?: -1
        if (!dbFile.exists() || savedVersion != assetVersion) {
            context.assets.open(assetName).use { input ->
                dbFile.outputStream().use { output -> input.copyTo(output) }
            }
            // The marker is written only after the copy finishes, so a copy that throws midway is
            // redone on the next search.
            versionFile.writeText(assetVersion.toString())
        }
        dbFile
    }

    suspend fun search(query: String, limit: Int = 50): List<LibrarySearchResult> {
        val match = toMatchExpression(query) ?: return emptyList()
        return withContext(Dispatchers.IO) {
            // ensureDb runs inside this try, so errors while copying the asset are caught and
            // logged here too.
            val db = try {
                SQLiteDatabase.openDatabase(
                    ensureDb().path,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
            } catch (error: Exception) {
                Timber.e(error, "Failed to open library search index")
                return@withContext emptyList()
            }
            db.use {
                // snippet marks hits in FTS column 3 with brackets, keeping up to 12 tokens. bm25
                // weights the FTS columns in their declared order, and lower scores rank first.
                val sql = """
                    SELECT c.book_id, c.category, c.title, c.ref_label, c.rubric,
                           c.breadcrumb, c.href, c.anchor, c.source_url,
                           snippet(chunks_fts, 3, '[', ']', '…', 12) AS snippet
                    FROM chunks_fts
                    JOIN chunks c ON c.id = chunks_fts.rowid
                    WHERE chunks_fts MATCH ?
                    ORDER BY bm25(chunks_fts, 10.0, 8.0, 2.0, 1.0)
                    LIMIT ?
                """.trimIndent()
                db.rawQuery(sql, arrayOf(match, limit.toString())).use { cursor ->
                    val results = mutableListOf<LibrarySearchResult>()
                    while (cursor.moveToNext()) {
                        // The text columns after the title fall back to empty strings when null.
                        results.add(
                            LibrarySearchResult(
                                bookId = cursor.getString(0),
                                category = cursor.getString(1),
                                title = cursor.getString(2),
                                refLabel = cursor.getString(3) ?: "",
                                rubric = cursor.getString(4) ?: "",
                                breadcrumb = cursor.getString(5) ?: "",
                                href = cursor.getString(6) ?: "",
                                anchor = cursor.getString(7) ?: "",
                                sourceUrl = cursor.getString(8) ?: "",
                                snippet = cursor.getString(9) ?: ""
                            )
                        )
                    }
                    results
                }
            }
        }
    }

    private fun toMatchExpression(query: String): String? {
        val terms = query.lowercase()
            .split("[^\\p{L}\\p{Nd}]+".toRegex())
            .filter { it.isNotBlank() }
        if (terms.isEmpty()) return null
        // Space-separated terms must all match. For example, "Père-Noël, 2024!" becomes "père*
        // noël* 2024*", and punctuation alone gives null.
        return terms.joinToString(" ") { "$it*" }
    }
}
