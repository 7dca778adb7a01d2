/*
 * Checks what the library screens show for the six songs that StubDevice.install loads: the bottom
 * bar, the song list with durations and cover images, the album and artist groups with their song
 * counts, and the filter that a tap on a group sets. Each test starts from launch(). Some tests
 * call main.pause() and then launch again, so the filter or playlist in effect at the pause is
 * what the fresh MainActivity must show.
 */
package com.tortetia.portfolioprogect.musicbox

import android.content.ContentValues
import android.provider.MediaStore
import android.support.design.widget.BottomNavigationView
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The start, the song list, the albums and artists tabs, Back, the saved choice. */
class LibraryTest : AppDriver() {

    @Test
    fun launcherOpensMainActivityWithBarAndSongs() {
        val activity = launch()
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation).menu
        // The five tabs come in this order, the Songs tab is selected at start, and its list holds
        // all six songs.
        assertEquals(listOf("Songs", "Albums", "Artists", "Playlists", "Player"),
                (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(R.id.navigation_main, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertEquals(6, activity.list().adapter.count)
    }

    @Test
    fun songListHoldsMusicSortedByTitleWithDurationAndImage() {
        val list = launch().list()
        // Each row is name, artist, album and duration as m:ss, in title order. Minutes may run
        // past nine, as in 12:05, which is 725 seconds.
        assertEquals(listOf(
                listOf("Autumn Road", "Blue Lanterns", "Harbor Lights", "4:05"),
                listOf("Cold Water", "Blue Lanterns", "Harbor Lights", "3:07"),
                listOf("Echoes", "Blue Lanterns", "Harbor Lights", "5:01"),
                listOf("Long Way Home", "Mira Sol", "Open Sky", "12:05"),
                listOf("Night Train", "Mira Sol", "Open Sky", "1:02"),
                listOf("Sunrise", "The Quiet Hours", "Daybreak", "3:19")), list.rows())
        assertNotNull(list.adapter.getView(0, null, list).findViewById<ImageView>(R.id.imageView2).drawable)
    }

    @Test
    fun songWithoutDurationOrWithAnUnreadableFileIsListedAtZero() {
        // Both songs are inserted with no DURATION column. Zero's path has no metadata registered,
        // and the next line makes the retriever throw for Zulu's path.
        for ((title, path) in listOf("Zero" to "/sdcard/Music/zero.mp3", "Zulu" to "/sdcard/Music/zulu.mp3")) {
            context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Audio.Media.TITLE, title)
                put(MediaStore.Audio.Media.ARTIST, "Mira Sol")
                put(MediaStore.Audio.Media.ALBUM, "Open Sky")
                put(MediaStore.Audio.Media.DATA, path)
                put(MediaStore.Audio.Media.IS_MUSIC, 1)
            })
        }
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/Music/zulu.mp3"), IllegalArgumentException())
        val list = launch().list()
        // Both titles sort after the six songs, so they are the last two rows, and each shows
        // 0:00.
        assertEquals(listOf(listOf("Zero", "Mira Sol", "Open Sky", "0:00"), listOf("Zulu", "Mira Sol", "Open Sky", "0:00")),
                list.rows().takeLast(2))
        // Position 7 is Zulu. The retriever throws an IllegalArgumentException for it, which is a
        // RuntimeException, the kind ImageFormat.format catches, yet the row still gets a
        // drawable.
        assertNotNull(list.adapter.getView(7, null, list).findViewById<ImageView>(R.id.imageView2).drawable)
    }

    /** Opens the tab, checks each group's song count, taps a group and returns the songs then listed. */
    private fun groupTab(tab: Int, counts: List<List<String>>, position: Int): List<String> {
        val activity = launch()
        activity.tab(tab)
        // Column 3 of a group row holds the group's song count, not a duration.
        assertEquals(counts, activity.list().rows().map { listOf(it[0], it[3]) })
        activity.list().tap(position)
        return activity.list().names()
    }

    @Test
    fun albumsTabCountsSongsAndATapFiltersTheSongs() {
        // Position 2 of the albums is Open Sky, and its two songs are what the list shows after
        // the tap.
        assertEquals(listOf("Long Way Home", "Night Train"), groupTab(R.id.navigation_album,
                listOf(listOf("Daybreak", "1"), listOf("Harbor Lights", "3"), listOf("Open Sky", "2")), 2))
    }

    @Test
    fun artistsTabCountsSongsAndATapFiltersTheSongs() {
        // Position 2 of the artists is The Quiet Hours, whose only song is Sunrise.
        assertEquals(listOf("Sunrise"), groupTab(R.id.navigation_artist,
                listOf(listOf("Blue Lanterns", "3"), listOf("Mira Sol", "2"), listOf("The Quiet Hours", "1")), 2))
    }

    @Test
    fun backReturnsToAllMusicAndClearsThePlaylist() {
        val activity = launch()
        activity.tab(R.id.navigation_album)
        activity.list().tap(0)
        // Back after the album filter brings back all six songs.
        activity.onBackPressed()
        settle()
        assertEquals(6, activity.list().adapter.count)
        activity.newPlaylist("Road trip", 1)
        activity.list(R.id.playlist_data).tap(0)
        activity.onBackPressed()
        main.pause()
        // Back after opening a playlist must clear it too. The choice saved at the pause is all
        // music again, so the next launch shows six songs.
        assertEquals(6, launch().list().adapter.count)
    }

    @Test
    fun filterInEffectAtPauseIsShownByTheNextStart() {
        val activity = launch()
        activity.tab(R.id.navigation_artist)
        // Position 1 is Mira Sol. The filter saved at the pause makes the next launch show only
        // that artist's two songs.
        activity.list().tap(1)
        main.pause()
        assertEquals(listOf("Long Way Home", "Night Train"), launch().list().names())
    }
}
