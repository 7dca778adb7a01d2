/*
 * Stand-in for the device around the app under Robolectric: install() puts the MediaStore stand-in
 * in place, filled from songs.csv, registers each song file with Robolectric's media shadows (its
 * duration for MediaMetadataRetriever, a media info for MediaPlayer, so that it prepares, plays and
 * completes as the looper's clock runs), runs AsyncTasks on the main thread's turn, and clears the
 * running services. launch() opens the app as the launcher does, through the manifest's launcher
 * intent; settle() lets the main thread run what is due.
 */
package com.tortetia.portfolioprogect.musicbox.stubs

import android.app.Activity
import android.content.ContentValues
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.util.concurrent.InlineExecutorService
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.util.DataSource

object StubDevice {

    fun install() {
        StubContextImpl.running.clear()
        ShadowPausedAsyncTask.overrideExecutor(InlineExecutorService())
        val mediaStore = Robolectric.setupContentProvider(StubMediaStore::class.java, MediaStore.AUTHORITY)
        val lines = StubDevice::class.java.getResourceAsStream("/songs.csv")!!.bufferedReader().readLines()
        for (line in lines.drop(1)) {
            val (title, artist, album, path, duration, isMusic) = line.split(",")
            mediaStore.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Audio.Media.TITLE, title)
                put(MediaStore.Audio.Media.ARTIST, artist)
                put(MediaStore.Audio.Media.ALBUM, album)
                put(MediaStore.Audio.Media.DATA, path)
                put(MediaStore.Audio.Media.DURATION, duration.toInt())
                put(MediaStore.Audio.Media.IS_MUSIC, isMusic.toInt())
            })
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, duration)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(duration.toInt(), 0))
        }
    }

    fun launch(): ActivityController<Activity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activity, intent).setup().also { settle() }
    }

    fun settle() = ShadowLooper.idleMainLooper()

    private operator fun <T> List<T>.component6() = this[5]
}
