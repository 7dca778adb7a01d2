/*
 * Checks four small rules directly: the m:ss duration text, previous wrapping at the first song,
 * the settings before any save, and a song's Parcel round trip.
 */
package com.tortetia.portfolioprogect.musicbox

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** The rules that the app rests on, where a fault would slip past the other tests. */
class RulesTest : AppDriver() {

    @Test
    fun durationPadsSecondsUnderTenAndKeepsMinutesOverSixty() {
        fun format(milliseconds: Int): String {
            val path = "/sdcard/Music/$milliseconds.mp3"
            // Each duration gets a path of its own, so each call to format reads only that value.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, milliseconds.toString())
            return DurationFormat(context, Uri.parse(path)).format()
        }
        // 9999 ms is 9 whole seconds, padded to 0:09. 3725000 ms is 62 minutes and 5 seconds,
        // which stays 62:05 with no hours part.
        assertEquals("0:09", format(9999))
        assertEquals("62:05", format(3725000))
    }

    @Test
    fun previousAtTheFirstSongWrapsToTheLast() {
        launch().list().tap(0)
        // From Autumn Road at position 0, previous wraps to the last of the six songs, Sunrise.
        service()!!.previous()
        settle()
        assertEquals("Sunrise", nowPlaying())
    }

    @Test
    fun settingsBeforeAnySaveSelectAllMusicAndNoPlaylist() {
        val settings = SettingsManager(context)
        settings.loadSettings()
        // Before any save, the selection takes every row whose is_music is non-zero, and no
        // playlist is set.
        assertEquals("is_music != 0", settings.selection)
        assertNull(settings.playlist)
    }

    @Test
    fun songSurvivesAParcelRoundTrip() {
        val song = MusicDataObject("Echoes", 2, "Harbor Lights", "Blue Lanterns", "5:01", "/sdcard/Music/echoes.mp3")
        val parcel = Parcel.obtain()
        song.writeToParcel(parcel, 0)
        // Rewinds the parcel so the read starts at the first field that was written.
        parcel.setDataPosition(0)
        assertEquals(song, MusicDataObject.CREATOR.createFromParcel(parcel))
    }
}
