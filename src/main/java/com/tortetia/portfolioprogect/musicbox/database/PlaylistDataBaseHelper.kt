/*
 * Opens one SQLite database per playlist, using the playlist name as the file name, and each
 * database holds a single SONG_DATA table. Because onCreate runs on the first open of a new name,
 * reading or writing an unknown playlist creates an empty one.
 */
package com.tortetia.portfolioprogect.musicbox.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.provider.BaseColumns

class PlaylistDataBaseHelper(var context: Context, var name: String) : SQLiteOpenHelper(context, name, null, 1), BaseColumns {

    val TABLE_NAME = "SONG_DATA"
    val COLUMN_NAME = "NAME"
    val COLUMN_ALBUM = "ALBUM"
    val COLUMN_ARTIST = "ARTIST"
    val COLUMN_URI = "URI"

    override fun onCreate(db: SQLiteDatabase?) {
        // The autoincrement _id gives each copy of a song its own row, which lets DeleteSongsTask
        // remove one copy at a time by URI.
        db?.execSQL("create table $TABLE_NAME ( _id integer primary key autoincrement, " +
                "$COLUMN_NAME text not null, " +
                "$COLUMN_ALBUM text, " +
                "$COLUMN_ARTIST text, " +
                "$COLUMN_URI text not null" +
                ");")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }
}
