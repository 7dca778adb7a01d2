/*
 * Stand-in for the device's MediaStore audio provider (authority "media"), which Robolectric
 * lacks: it answers MediaStore.Audio.Media.EXTERNAL_CONTENT_URI from an SQLite table, applying the
 * app's projection, selection and sort order for real. StubDevice fills it from songs.csv.
 */
package com.tortetia.portfolioprogect.musicbox.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

class StubMediaStore : ContentProvider() {
    private lateinit var database: SQLiteDatabase

    override fun onCreate(): Boolean {
        database = SQLiteDatabase.create(null)
        database.execSQL("create table audio (_id integer primary key autoincrement, title text, " +
                "album text, artist text, _data text, is_music integer, duration integer)")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor =
            database.query("audio", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
            Uri.withAppendedPath(uri, database.insert("audio", null, values).toString())

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}
