/*
 * Declares the Room database over books, bookmarks and highlights at schema version 1 and exposes
 * its one DAO. getDatabase builds it on the application context under the file name "database".
 */
package org.readium.r2.testapp.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import org.readium.r2.testapp.data.model.Book
import org.readium.r2.testapp.data.model.Bookmark
import org.readium.r2.testapp.data.model.Highlight

/**
 * Version 1 must match the version that AppDatabase_Impl passes to its open delegate.
 */
@Database(entities = [Book::class, Bookmark::class, Highlight::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun booksDao(): BooksDao

    companion object {
        /**
         * Room finds the implementation, [AppDatabase_Impl], by its name.
         */
        fun getDatabase(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "database").build()
    }
}
