/*
 * The app's start on the stand-in device: opens it through the manifest's launcher intent, lets
 * its reads finish and prints what the screen shows, the selected tab and each row of the song
 * list as the app's adapter binds it. Run by the README's start command; kept out of the plain
 * test run by its name.
 */
package com.tortetia.portfolioprogect.musicbox.stubs

import android.support.design.widget.BottomNavigationView
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.tortetia.portfolioprogect.musicbox.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        StubDevice.install()
        val activity = StubDevice.launch().get()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        println("Tab: " + navigation.menu.findItem(navigation.selectedItemId).title)
        val list = activity.findViewById<ListView>(R.id.main_data)
        for (position in 0 until list.adapter.count) {
            val row = list.adapter.getView(position, null, list as ViewGroup)
            println(listOf(R.id.name, R.id.artist, R.id.album, R.id.duration)
                    .joinToString(" | ") { row.findViewById<TextView>(it).text })
        }
    }
}
