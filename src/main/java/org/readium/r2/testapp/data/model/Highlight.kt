/*
 * Maps one row of the highlights table, whose upper-case column names the DAO queries spell the
 * same way. Style, locations and text are not SQLite types, so the class-level TypeConverters turn
 * them into TEXT through HighlightConverters. totalProgression is a REAL column of its own because
 * getHighlightsForBook sorts by it, which the JSON in LOCATIONS cannot serve.
 */
package org.readium.r2.testapp.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import org.readium.r2.shared.publication.Locator

/**
 * id defaults to 0 rather than null because the ID column is NOT NULL; BooksDaoTest expects an
 * insert with id 0 to return a fresh non-zero id.
 */
@Entity(tableName = Highlight.TABLE_NAME)
@TypeConverters(HighlightConverters::class)
data class Highlight(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    val id: Long = 0,
    @ColumnInfo(name = "CREATION_DATE")
    val creation: Long? = null,
    @ColumnInfo(name = "BOOK_ID")
    val bookId: Long,
    @ColumnInfo(name = "STYLE")
    val style: Style,
    @ColumnInfo(name = "TINT")
    val tint: Int,
    @ColumnInfo(name = "HREF")
    val href: String,
    @ColumnInfo(name = "TYPE")
    val type: String,
    @ColumnInfo(name = "TITLE")
    val title: String? = null,
    @ColumnInfo(name = "TOTAL_PROGRESSION")
    val totalProgression: Double = 0.0,
    @ColumnInfo(name = "LOCATIONS")
    val locations: Locator.Locations = Locator.Locations(),
    @ColumnInfo(name = "TEXT")
    val text: Locator.Text = Locator.Text(),
    @ColumnInfo(name = "ANNOTATION")
    val annotation: String = "",
) {
    /**
     * Stored by constant name, so renaming or removing a constant makes rows that hold the old
     * name fail in styleFromString.
     */
    enum class Style {
        HIGHLIGHT, UNDERLINE
    }

    companion object {
        const val TABLE_NAME = "highlights"
    }
}
