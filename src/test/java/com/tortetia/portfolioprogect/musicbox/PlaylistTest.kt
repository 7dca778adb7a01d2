/*
 * Checks playlists through the playlists tab. It covers the add dialog with its name field and
 * song ticks, the long-press menu's add, remove part and delete, opening a playlist, and what a
 * new MainActivity still shows. A playlist row is read as its name and its song count, which
 * playlists() pairs up. playlistsAfterRestart() launches again, so its expectation covers what was
 * stored and not only what the adapter holds.
 */
package com.tortetia.portfolioprogect.musicbox

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** Playlists: new, adding and removing songs, deleting, opening, and one kept across starts. */
class PlaylistTest : AppDriver() {

    /**
     * Column 3 of a playlist row holds its song count.
     */
    private fun android.app.Activity.playlists() = list(R.id.playlist_data).rows().map { listOf(it[0], it[3]) }

    /** The playlists tab of a new MainActivity. */
    private fun playlistsAfterRestart() = launch().apply { tab(R.id.navigation_playlist) }.playlists()

    @Test
    fun addButtonRefusesAnEmptyNameThenStoresTheNewPlaylist() {
        val activity = launch()
        activity.tab(R.id.navigation_playlist)
        activity.findViewById<View>(R.id.add_button).performClick()
        settle()
        // Pressing OK with no name typed shows the wrong_text toast and leaves the dialog open.
        dialog().ok()
        assertEquals(context.getString(R.string.wrong_text), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        // Ticking positions 0 and 2 picks Autumn Road and Echoes, so the count is 2.
        activity.newPlaylist("Road trip", 0, 2)
        assertEquals(listOf(listOf("Road trip", "2")), activity.playlists())
        assertEquals(listOf(listOf("Road trip", "2")), playlistsAfterRestart())
    }

    @Test
    fun addAndRemoveSongsChangeTheCountAndTheSongs() {
        val activity = launch()
        activity.newPlaylist("Road trip", 0, 2)
        activity.list(R.id.playlist_data).longPress(0, R.id.add)
        // This adds Autumn Road again plus Night Train, and the count reaches 4, so a song already
        // in the playlist is stored twice.
        dialog().tick(0, 4)
        dialog().ok()
        assertEquals(listOf(listOf("Road trip", "4")), activity.playlists())
        // One of the two Autumn Road entries and Echoes go; the other Autumn Road stays.
        activity.list(R.id.playlist_data).longPress(0, R.id.delete_part)
        dialog().tick(0, 2)
        dialog().ok()
        assertEquals(listOf(listOf("Road trip", "2")), activity.playlists())
        activity.list(R.id.playlist_data).tap(0)
        activity.tab(R.id.navigation_main)
        // After the playlist is opened, the main tab lists the two songs left after the removal.
        assertEquals(listOf("Autumn Road", "Night Train"), activity.list().names())
    }

    @Test
    fun turningTheScreenWithAPlaylistDialogOpenKeepsTheAppRunning() {
        launch().newPlaylist("Road trip", 0)
        main.get().list(R.id.playlist_data).longPress(0, R.id.delete_part)
        // Recreating the activity while a playlist dialog is open must not crash. Afterwards the
        // dialog is gone and the new activity still lists all six songs.
        main.recreate()
        settle()
        assertFalse(dialog().isShowing)
        main.get().tab(R.id.navigation_playlist)
        main.get().findViewById<View>(R.id.add_button).performClick()
        main.recreate()
        settle()
        assertFalse(dialog().isShowing)
        assertEquals(6, main.get().list().adapter.count)
    }

    @Test
    fun deleteRemovesThePlaylistFromListAndIndex() {
        val activity = launch()
        activity.newPlaylist("Road trip", 0)
        activity.newPlaylist("Quiet", 5)
        // Position 0 is Road trip, the first playlist made. It must go from the list and from what
        // the next start reads.
        activity.list(R.id.playlist_data).longPress(0, R.id.delete)
        assertEquals(listOf(listOf("Quiet", "1")), activity.playlists())
        assertEquals(listOf(listOf("Quiet", "1")), playlistsAfterRestart())
    }

    @Test
    fun tapOnAPlaylistMakesItsSongsTheSongList() {
        val activity = launch()
        activity.newPlaylist("Road trip", 5, 3)
        activity.list(R.id.playlist_data).tap(0)
        activity.tab(R.id.navigation_main)
        // The songs were ticked as position 5 and then 3, yet they come back as Long Way Home and
        // then Sunrise, in title order.
        assertEquals(listOf(listOf("Long Way Home", "Mira Sol", "Open Sky", "12:05"),
                listOf("Sunrise", "The Quiet Hours", "Daybreak", "3:19")), activity.list().rows())
    }

    @Test
    fun playlistOpenAtPauseIsShownByTheNextStart() {
        val activity = launch()
        activity.newPlaylist("Road trip", 1)
        activity.list(R.id.playlist_data).tap(0)
        main.pause()
        // Position 1 is Cold Water. The opened playlist saved at the pause is what the next launch
        // lists.
        assertEquals(listOf("Cold Water"), launch().list().names())
    }
}
