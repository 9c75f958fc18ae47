/*
 * Maps one row of the books table. A null id lets SQLite pick the next key on insert, and a null
 * creation date sorts after all dated books in the newest-first order of getAllBooks.
 */
package org.readium.r2.testapp.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * TABLE_NAME must stay equal to the table name in AppDatabase_Impl's CREATE statement and in the
 * queries of BooksDao.
 */
@Entity(tableName = Book.TABLE_NAME)
data class Book(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    val id: Long? = null,
    @ColumnInfo(name = "creation_date")
    val creation: Long? = null,
    @ColumnInfo(name = "href")
    val href: String,
    @ColumnInfo(name = "title")
    val title: String?,
    @ColumnInfo(name = "author")
    val author: String? = null,
    @ColumnInfo(name = "identifier")
    val identifier: String,
    @ColumnInfo(name = "progression")
    val progression: String? = null,
    @ColumnInfo(name = "media_type")
    val mediaType: String,
    @ColumnInfo(name = "cover")
    val cover: String,
) {
    companion object {
        const val TABLE_NAME = "books"
    }
}
