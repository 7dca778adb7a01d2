package com.tortetia.portfolioprogect.musicbox

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.tortetia.portfolioprogect.musicbox.service.MusicService
import com.tortetia.portfolioprogect.musicbox.stubs.StubContextImpl
import com.tortetia.portfolioprogect.musicbox.stubs.StubDevice
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

/**
 * Drives the app as a user does, on the stand-in device from stubs/: taps, long presses, menus,
 * dialogs, and what the screen and the notification then show.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppDriver {
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun installDevice() = StubDevice.install()

    /** The activity that the latest launch opened, to pause or to finish it. */
    lateinit var main: ActivityController<Activity>

    fun launch(): Activity {
        main = StubDevice.launch()
        return main.get()
    }

    fun settle() = StubDevice.settle()

    fun Activity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
        settle()
    }

    fun Activity.list(id: Int = R.id.main_data): ListView = findViewById(id)

    /** Each row as the adapter binds it: name, artist, album and duration (or count). */
    fun ListView.rows() = (0 until adapter.count).map { position ->
        val row = adapter.getView(position, null, this)
        listOf(R.id.name, R.id.artist, R.id.album, R.id.duration).map { row.findViewById<TextView>(it).text.toString() }
    }

    fun ListView.names() = rows().map { it[0] }

    fun ListView.tap(position: Int) {
        performItemClick(adapter.getView(position, null, this), position, position.toLong())
        settle()
    }

    fun ListView.longPress(position: Int, item: Int) {
        onItemLongClickListener.onItemLongClick(this, adapter.getView(position, null, this), position, position.toLong())
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        settle()
    }

    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Ticks the rows at these positions of the dialog's song list. */
    fun AlertDialog.tick(vararg positions: Int) {
        val list = findViewById<ListView>(R.id.add_data) ?: findViewById(R.id.main_data)
        for (position in positions) list.adapter.getView(position, null, list).performClick()
    }

    fun AlertDialog.ok() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    /** The playlists tab's add button: a name, then the songs at these positions, then OK. */
    fun Activity.newPlaylist(name: String, vararg songs: Int) {
        tab(R.id.navigation_playlist)
        findViewById<View>(R.id.add_button).performClick()
        settle()
        dialog().findViewById<EditText>(R.id.editText2).apply { setText(name) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        dialog().tick(*songs)
        dialog().ok()
    }

    fun service() = (StubContextImpl.binder(Intent(context, MusicService::class.java)) as MusicService.LocalBinder?)?.service

    /** Runs the main looper's clock on, as the songs play. */
    fun pass(milliseconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds))

    fun MusicService.player() = MusicService::class.java.getDeclaredField("player").apply { isAccessible = true }.get(this) as MediaPlayer

    fun notificationView(): View {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return shadowOf(manager).getNotification(42).contentView.apply(context, FrameLayout(context))
    }

    /** The song name that the foreground notification shows. */
    fun nowPlaying() = notificationView().findViewById<TextView>(R.id.textView).text.toString()
}
