/*
 * Maps one row of the bookmarks table: the book it belongs to by book_id, the resource it points
 * into, and the location and its text as strings stored as given. Every column but id and
 * creation_date is NOT NULL, so all of these must be supplied.
 */
package org.readium.r2.testapp.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * book_id is a plain column with no foreign key, so deleting a book leaves its bookmarks in place.
 */
@Entity(tableName = Bookmark.TABLE_NAME)
data class Bookmark(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long? = null,
    @ColumnInfo(name = "creation_date")
    val creationDate: Long? = null,
    @ColumnInfo(name = "book_id")
    val bookId: Long,
    @ColumnInfo(name = "resource_index")
    val resourceIndex: Long,
    @ColumnInfo(name = "resource_href")
    val resourceHref: String,
    @ColumnInfo(name = "resource_type")
    val resourceType: String,
    @ColumnInfo(name = "resource_title")
    val resourceTitle: String,
    @ColumnInfo(name = "location")
    val location: String,
    @ColumnInfo(name = "locator_text")
    val locatorText: String,
) {
    companion object {
        const val TABLE_NAME = "bookmarks"
    }
}
