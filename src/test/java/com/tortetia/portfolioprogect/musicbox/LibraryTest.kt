package com.tortetia.portfolioprogect.musicbox

import android.support.design.widget.BottomNavigationView
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/** Jobs 1 to 5 and 11: the start, the song list, the albums and artists tabs, Back, the saved choice. */
class LibraryTest : AppDriver() {

    @Test
    fun launcherOpensMainActivityWithBarAndSongs() {
        val activity = launch()
        val menu = activity.findViewById<BottomNavigationView>(R.id.navigation).menu
        assertEquals(listOf("Songs", "Albums", "Artists", "Playlists", "Player"),
                (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(R.id.navigation_main, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertEquals(6, activity.list().adapter.count)
    }

    @Test
    fun songListHoldsMusicSortedByTitleWithDurationAndImage() {
        val list = launch().list()
        assertEquals(listOf(
                listOf("Autumn Road", "Blue Lanterns", "Harbor Lights", "4:05"),
                listOf("Cold Water", "Blue Lanterns", "Harbor Lights", "3:07"),
                listOf("Echoes", "Blue Lanterns", "Harbor Lights", "5:01"),
                listOf("Long Way Home", "Mira Sol", "Open Sky", "12:05"),
                listOf("Night Train", "Mira Sol", "Open Sky", "1:02"),
                listOf("Sunrise", "The Quiet Hours", "Daybreak", "3:19")), list.rows())
        assertNotNull(list.adapter.getView(0, null, list).findViewById<ImageView>(R.id.imageView2).drawable)
    }

    /** Opens the tab, checks each group's song count, taps a group and returns the songs then listed. */
    private fun groupTab(tab: Int, counts: List<List<String>>, position: Int): List<String> {
        val activity = launch()
        activity.tab(tab)
        assertEquals(counts, activity.list().rows().map { listOf(it[0], it[3]) })
        activity.list().tap(position)
        return activity.list().names()
    }

    @Test
    fun albumsTabCountsSongsAndATapFiltersTheSongs() {
        assertEquals(listOf("Long Way Home", "Night Train"), groupTab(R.id.navigation_album,
                listOf(listOf("Daybreak", "1"), listOf("Harbor Lights", "3"), listOf("Open Sky", "2")), 2))
    }

    @Test
    fun artistsTabCountsSongsAndATapFiltersTheSongs() {
        assertEquals(listOf("Sunrise"), groupTab(R.id.navigation_artist,
                listOf(listOf("Blue Lanterns", "3"), listOf("Mira Sol", "2"), listOf("The Quiet Hours", "1")), 2))
    }

    @Test
    fun backReturnsToAllMusicAndClearsThePlaylist() {
        val activity = launch()
        activity.tab(R.id.navigation_album)
        activity.list().tap(0)
        activity.onBackPressed()
        settle()
        assertEquals(6, activity.list().adapter.count)
        activity.newPlaylist("Road trip", 1)
        activity.list(R.id.playlist_data).tap(0)
        activity.onBackPressed()
        main.pause()
        assertEquals(6, launch().list().adapter.count)
    }

    @Test
    fun filterInEffectAtPauseIsShownByTheNextStart() {
        val activity = launch()
        activity.tab(R.id.navigation_artist)
        activity.list().tap(1)
        main.pause()
        assertEquals(listOf("Long Way Home", "Night Train"), launch().list().names())
    }
}
