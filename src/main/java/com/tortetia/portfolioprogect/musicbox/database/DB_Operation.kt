/*
 * Loads the device's audio library and the app's saved playlists, and writes changes to those
 * playlists, doing each job on its own AsyncTask background thread. Read tasks query MediaStore or
 * SQLite, turn rows into MusicDataObject lists, sort them, and hand them out from onPostExecute as
 * a LocalBroadcastManager intent; write and delete tasks return nothing and send no broadcast. Two
 * stores are involved: one DataBaseHelper table with a name and song count per playlist, and a
 * separate PlaylistDataBaseHelper database per playlist holding its songs. Callers keep the two in
 * step themselves, for example writePlaylist for the songs followed by writeToAll or
 * updatePlaylist for the count.
 */
package com.tortetia.portfolioprogect.musicbox.database

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager

import com.tortetia.portfolioprogect.musicbox.DurationFormat
import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject

import java.util.ArrayList
import java.util.Collections

/**
 * Every task reaches context through this outer class, for the content resolver, the database
 * helpers, string resources and LocalBroadcastManager.
 */
class DB_Operation(var context: Context) {

    /**
     * selection is passed unchanged to MediaStore as the where clause with no arguments, and the
     * result arrives later as the action_read_all broadcast.
     */
    fun readAll(selection: String) {
        ReadAllTask(selection).execute()
    }

    fun readAllPlaylists() {
        ReadAllPlaylistTask().execute()
    }

    fun readOnePlaylist(name: String) {
        ReadOnePlaylistTask(name).execute()
    }

    fun writePlaylist(name: String, chosenData: List<MusicDataObject>) {
        WritePlaylistTask(name, chosenData).execute()
    }

    /**
     * Always inserts a new summary row; use updatePlaylist for a name that already has one.
     */
    fun writeToAll(name: String, size: Int) {
        WriteToAllTask(name, size).execute()
    }

    fun updatePlaylist(name: String, size: Int) {
        UpdatePlaylistTask(name, size).execute()
    }

    fun deleteSongs(name: String, chosenData: List<MusicDataObject>) {
        DeleteSongsTask(name, chosenData).execute()
    }

    fun deletePlaylist(name: String) {
        DeletePlaylistTask(name).execute()
    }

    /**
     * The order here fixes the cursor indexes ReadAllTask reads.
     */
    private val projection = arrayOf(MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA)

    private inner class DeletePlaylistTask(var name: String) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            val databaseHelper = DataBaseHelper(context)
            val database = databaseHelper.writableDatabase
            // Removes every summary row with this name, including duplicates left by repeated
            // writeToAll calls.
            database.delete(databaseHelper.TABLE_NAME, "${databaseHelper.COLUMN_NAME} = ?", arrayOf(name))
            return null
        }
    }

    private inner class DeleteSongsTask(var name: String, var chosenData: List<MusicDataObject>) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            val databaseHelper = PlaylistDataBaseHelper(context, name)
            val database = databaseHelper.writableDatabase
            // If no row holds the uri, the subselect yields null and that entry deletes nothing.
            for (song in chosenData)
                // Each chosen entry removes one row holding its file, so another song of the same
                // name, or another copy of this one, stays.
                database.delete(databaseHelper.TABLE_NAME, "_id = (select _id from ${databaseHelper.TABLE_NAME} " +
                        "where ${databaseHelper.COLUMN_URI} = ? limit 1)", arrayOf(song.uri))
            return null
        }
    }

    private inner class UpdatePlaylistTask(var name: String, var size: Int) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            val databaseHelper = DataBaseHelper(context)
            val database = databaseHelper.writableDatabase
            val value = ContentValues()
            value.put(databaseHelper.COLUMN_NAME, name)
            value.put(databaseHelper.COLUMN_COUNT, size)
            // Rows are matched by name and the name is written back unchanged, so only the count
            // changes; a name with no row is not inserted, and the update affects zero rows.
            database.update(databaseHelper.TABLE_NAME, value, "${databaseHelper.COLUMN_NAME} = ?", arrayOf(name))
            return null
        }
    }

    private inner class WriteToAllTask(var name: String, var size: Int) : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            val databaseHelper = DataBaseHelper(context)
            val database = databaseHelper.writableDatabase
            val value = ContentValues()
            value.put(databaseHelper.COLUMN_NAME, name)
            value.put(databaseHelper.COLUMN_COUNT, size)
            // NAME has no unique constraint, so inserting the same name twice leaves two rows that
            // readAllPlaylists lists separately.
            database.insert(databaseHelper.TABLE_NAME, null, value)
            return null
        }
    }

    private inner class WritePlaylistTask(var name: String, var chosenData: List<MusicDataObject>)
        : AsyncTask<Void, Void, Void>() {

        override fun doInBackground(vararg params: Void?): Void? {
            // Opening the helper creates the playlist's database on first use, even when
            // chosenData is empty and the loop runs zero times, because 0..-1 is an empty range.
            val databaseHelper = PlaylistDataBaseHelper(context, name)
            val database = databaseHelper.writableDatabase
            for (i in 0..(chosenData.size - 1)) {
                val value = ContentValues()
                value.put(databaseHelper.COLUMN_NAME, chosenData[i].name)
                value.put(databaseHelper.COLUMN_ARTIST, chosenData[i].artist)
                value.put(databaseHelper.COLUMN_ALBUM, chosenData[i].album)
                value.put(databaseHelper.COLUMN_URI, chosenData[i].uri)
                // Rows are only appended, so a song already in the playlist gets a second row.
                database.insert(databaseHelper.TABLE_NAME, null, value)
            }
            return null
        }
    }

    private inner class ReadAllTask(val selection: String)
        : AsyncTask<Void, Void, Void>() {

        /**
         * These lists are filled in doInBackground and read in onPostExecute only after it
         * returns, so they need no locking.
         */
        private val data = ArrayList<MusicDataObject>()
        private val album = ArrayList<MusicDataObject>()
        private val artist = ArrayList<MusicDataObject>()

        override fun doInBackground(vararg params: Void?): Void? {
            val cursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, null, null)
            // With a null cursor the lists stay empty, and the empty result is still broadcast.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Indexes follow projection: 2 is TITLE, used as the song name; 0 is ALBUM; 1
                    // is ARTIST; 3 is DATA, the file path kept as the song's uri.
                    val song = cursor.getString(2)
                    val alb = cursor.getString(0)
                    val art = cursor.getString(1)
                    val uri = cursor.getString(3)
                    val durationFormat = DurationFormat(context, Uri.parse(uri))
                    // Single songs get a count of 0; counts only matter for the album and artist
                    // groups built below.
                    data.add(MusicDataObject(song, 0, alb, art, durationFormat.format(), uri))
                }
                cursor.close()
            }
            // Example: songs on albums A, A and B give album = [A with count 2, B with count 1],
            // and each group keeps the uri of its first song; artists are grouped the same way.
            for (song in data) {
                fillSubData(song.album, song.uri, album)
                fillSubData(song.artist, song.uri, artist)
            }
            sort()
            return null
        }

        // Counts the song under an existing group with the same name, or starts a new group
        private fun fillSubData(param: String, uri: String, subData: ArrayList<MusicDataObject>) {
            var found = false
            for (elem in subData) {
                if (elem.name == param) {
                    // A group is added only when none matched, so at most one element has this
                    // name and only that one is incremented.
                    elem.count++
                    found = true
                }
            }
            if (!found) subData.add(MusicDataObject(param, 1, uri = uri))
        }

        /**
         * Each list is put in the natural order that MusicDataObject's compareTo defines.
         */
        private fun sort() {
            Collections.sort(data)
            Collections.sort(album)
            Collections.sort(artist)
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            // Inside apply, a plain data would resolve to Intent.getData(), so the task's list is
            // named through this@ReadAllTask.
            val intent = Intent(context.getString(R.string.action_read_all)).apply {
                putExtra(context.getString(R.string.param_song), this@ReadAllTask.data)
                putExtra(context.getString(R.string.param_album), album)
                putExtra(context.getString(R.string.param_artist), artist)
            }
            // This runs on the main thread, and only receivers registered with
            // LocalBroadcastManager for this action get the three lists.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    private inner class ReadAllPlaylistTask : AsyncTask<Void, Void, Void>() {
        private val playlists = ArrayList<MusicDataObject>()
        override fun doInBackground(vararg params: Void?): Void? {
            val databaseHelper = DataBaseHelper(context)
            val database = databaseHelper.readableDatabase
            val cursor: Cursor = database.query(databaseHelper.TABLE_NAME, null, null, null, null, null, null)
            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndex(databaseHelper.COLUMN_NAME))
                val count = cursor.getInt(cursor.getColumnIndex(databaseHelper.COLUMN_COUNT))
                // Playlist entries carry only a name and count, with no album, artist or uri.
                playlists.add(MusicDataObject(name, count))
            }
            cursor.close()
            Collections.sort(playlists)
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            val intent = Intent(context.getString(R.string.action_all_playlist)).apply {
                putExtra(context.getString(R.string.param_playlists), playlists)
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    private inner class ReadOnePlaylistTask(var name: String) : AsyncTask<Void, Void, Void>() {
        val playlist = ArrayList<MusicDataObject>()
        override fun doInBackground(vararg params: Void?): Void? {
            // An unknown playlist name creates an empty database here, so the broadcast then
            // carries an empty list.
            val databaseHelper = PlaylistDataBaseHelper(context, name)
            val database = databaseHelper.readableDatabase
            val cursor: Cursor = database.query(databaseHelper.TABLE_NAME,
                    null, null, null, null, null, null)
            while (cursor.moveToNext()) {
                // This local name shadows the task's name only inside the loop; onPostExecute
                // still sends the playlist's name.
                val name = cursor.getString(cursor.getColumnIndex(databaseHelper.COLUMN_NAME))
                val album = cursor.getString(cursor.getColumnIndex(databaseHelper.COLUMN_ALBUM))
                val artist = cursor.getString(cursor.getColumnIndex(databaseHelper.COLUMN_ARTIST))
                val uri = cursor.getString(cursor.getColumnIndex(databaseHelper.COLUMN_URI))
                val durationFormat = DurationFormat(context, Uri.parse(uri))
                playlist.add(MusicDataObject(name, 0, album, artist, durationFormat.format(), uri))
            }
            cursor.close()
            Collections.sort(playlist)
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            val intent = Intent(context.getString(R.string.action_one_playlist)).apply {
                // The playlist name is sent with the songs so that receivers can tell which
                // playlist they belong to.
                putExtra(context.getString(R.string.param_name), name)
                putExtra(context.getString(R.string.param_playlist), playlist)
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
