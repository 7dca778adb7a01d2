/*
 * Opens the app's single playlist-summary SQLite database, one row per playlist with its name and
 * song count. The version is fixed at 1 and onUpgrade does nothing, so onCreate builds the table
 * once, on first open.
 */
package com.tortetia.portfolioprogect.musicbox.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns

class DataBaseHelper(var context: Context)
    : SQLiteOpenHelper(context, "com.tortetia.portfolioprogect.music.db",
        null, 1), BaseColumns {

    val TABLE_NAME = "DATA"
    val COLUMN_NAME = "NAME"
    val COLUMN_COUNT = "COUNT"

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // COUNT may be null, and nothing makes NAME unique.
        db?.execSQL("create table $TABLE_NAME ( " +
                "_id integer primary key autoincrement, " +
                "$COLUMN_NAME text not null, " +
                "$COLUMN_COUNT integer" +
        ");")
    }
}
