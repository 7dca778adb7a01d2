/*
 * Shows the current song and sends the user's playback commands to MusicService. Song details
 * arrive by local broadcast in infoReceiver, which stores them and redraws the layout; onResume
 * also sends an update broadcast. Each command first stores a SERVICE_ACTION in the action field,
 * then binds to the service with flag 0, so it connects only if the service already exists. On
 * connect, connectionAction runs the stored action, resets action to empty and unbinds at once. A
 * background loop uses connectionUpdate in the same bind-and-unbind way to copy the service's
 * maximum and current progress onto the seek bar.
 */
package com.tortetia.portfolioprogect.musicbox.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.tortetia.portfolioprogect.musicbox.ImageFormat
import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.actions.SERVICE_ACTION
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject
import com.tortetia.portfolioprogect.musicbox.service.MusicService

import java.util.concurrent.TimeUnit

class SongActivity : AppCompatActivity(), SeekBar.OnSeekBarChangeListener {
    /**
     * Play state from the last song-info broadcast; updateLayout uses it to pick the play or pause
     * icon and tag.
     */
    private var isPlaying = false
    /**
     * Condition of the polling loop started in onResume; onPause clears it. It is read from a
     * background thread.
     */
    @Volatile
    private var isActive = true
    /** The poll thread that onResume started last; an older one stops at its next check. */
    @Volatile
    private var poller: Thread? = null
    /**
     * Command waiting for the next connectionAction connection; it is set before bindService and
     * reset to ACTION_EMPTY after use.
     */
    private var action = SERVICE_ACTION.ACTION_EMPTY
    private var infoSong = MusicDataObject()

    private val infoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent throws. Broadcasts whose active flag is false or missing are ignored,
            // leaving the shown song unchanged.
            val active = intent?.getBooleanExtra(getString(R.string.param_active), false)
                    ?: throw NullPointerException()
            if (active) {
                infoSong = intent!!.getParcelableExtra(getString(R.string.song_param))
                        ?: throw NullPointerException()
                isPlaying = intent.getBooleanExtra(getString(R.string.play_param), false)
                updateLayout()
            }
        }
    }
    private val connectionAction = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val musicService = (service as MusicService.LocalBinder).service
            when (action) {
                SERVICE_ACTION.ACTION_PLAY -> musicService.start()
                SERVICE_ACTION.ACTION_PAUSE -> musicService.pause()
                SERVICE_ACTION.ACTION_NEXT -> musicService.next()
                SERVICE_ACTION.ACTION_PREV -> musicService.previous()
                // The seek bar is read when the connection arrives, so the service gets the bar's
                // position at that moment.
                SERVICE_ACTION.ACTION_UPDATE_PROGRESS -> {
                    val seekBar = findViewById<SeekBar>(R.id.seekBar)
                    musicService.setProgress(seekBar.progress)
                }
                SERVICE_ACTION.ACTION_LOOP -> musicService.loop()
                SERVICE_ACTION.ACTION_MIX -> musicService.random()
                else -> Toast.makeText(this@SongActivity, getString(R.string.wrong_action), Toast.LENGTH_SHORT).show()
            }
            // Resetting and unbinding make each command a one-shot connection, so the next button
            // press binds again.
            this@SongActivity.action = SERVICE_ACTION.ACTION_EMPTY
            unbindService(this)
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    private var connectionUpdate: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val serviceLocal = (service as MusicService.LocalBinder).service
            val seekBar = findViewById<SeekBar>(R.id.seekBar)
            // Max is set before progress because SeekBar clamps progress to its current max. With
            // an old max of 100, a progress of 150 under a new max of 200 would otherwise show as
            // 100.
            seekBar.max = serviceLocal.getMaxProgress()
            seekBar.progress = serviceLocal.getProgress()
            unbindService(this)
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_song)
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        // The activity itself handles seek bar events, so user drags reach onProgressChanged.
        seekBar.setOnSeekBarChangeListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Song info is received only while this registration holds, from onStart until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(infoReceiver, IntentFilter(getString(R.string.action_song_info)))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(infoReceiver)
    }

    override fun onResume() {
        super.onResume()
        isActive = true
        // Polls the service once a second to refresh the seek bar while the activity is visible
        poller = Thread(Runnable {
            while (isActive && poller == Thread.currentThread()) {
                TimeUnit.SECONDS.sleep(1)
                bindService(Intent(this, MusicService::class.java), connectionUpdate, 0)
            }
        })
        poller?.start()

        // Asks by local broadcast for fresh song info; any reply arrives through infoReceiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(getString(R.string.action_update)))
    }

    override fun onPause() {
        super.onPause()
        // The poll thread notices this only after its current sleep, so one more bind can still
        // happen.
        isActive = false
    }


    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set by connectionUpdate comes with fromUser false, so polling never sends a
        // seek back to the service.
        if (fromUser) {
            updatePlayer(SERVICE_ACTION.ACTION_UPDATE_PROGRESS)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    fun next(view: View) {
        updatePlayer(SERVICE_ACTION.ACTION_NEXT)
    }

    fun previous(view: View) {
        updatePlayer(SERVICE_ACTION.ACTION_PREV)
    }

    fun loop(view: View) {
        updatePlayer(SERVICE_ACTION.ACTION_LOOP)
    }

    fun mix(view: View) {
        updatePlayer(SERVICE_ACTION.ACTION_MIX)
    }

    fun playAndPause(view: View) {
        val image = findViewById<View>(R.id.play_button)
        // The tag set by updateLayout holds the real state. Before the first broadcast the tag is
        // null, so a press sends play.
        if (image.tag == android.R.drawable.ic_media_pause) {
            updatePlayer(SERVICE_ACTION.ACTION_PAUSE)
        } else {
            updatePlayer(SERVICE_ACTION.ACTION_PLAY)
        }
    }

    /**
     * Stores the command and then binds; the command runs later, in connectionAction, and only if
     * the service is running.
     */
    private fun updatePlayer(action: SERVICE_ACTION) {
        this.action = action
        val intent = Intent(this, MusicService::class.java)
        bindService(intent, connectionAction, 0)
    }

    private fun updateLayout() {
        showLayout()
        findViewById<TextView>(R.id.text_name).text = infoSong.name
        findViewById<TextView>(R.id.text_album).text = infoSong.album
        findViewById<TextView>(R.id.text_artist).text = infoSong.artist
        findViewById<TextView>(R.id.text_duration).text = infoSong.duration
        val icon = findViewById<ImageView>(R.id.icon)
        val formatter = ImageFormat(this)
        // The album icon is built from the song's uri string by ImageFormat.
        icon.setImageBitmap(formatter.format(Uri.parse(infoSong.uri)))
        val play = findViewById<ImageView>(R.id.play_button)
        if (isPlaying) {
            play.setImageResource(R.drawable.pause)
            // The framework drawable id is kept as a marker for playAndPause, while the shown
            // image is the app's own drawable.
            play.tag = android.R.drawable.ic_media_pause
        } else {
            play.setImageResource(R.drawable.play)
            play.tag = android.R.drawable.ic_media_play
        }
    }

    private fun showLayout() {
        // The info view is hidden and every song control is shown, since song data is now present.
        findViewById<View>(R.id.info).visibility = View.INVISIBLE
        findViewById<View>(R.id.text_name).visibility = View.VISIBLE
        findViewById<View>(R.id.text_album).visibility = View.VISIBLE
        findViewById<View>(R.id.text_artist).visibility = View.VISIBLE
        findViewById<View>(R.id.text_duration).visibility = View.VISIBLE
        findViewById<View>(R.id.icon).visibility = View.VISIBLE
        findViewById<View>(R.id.play_button).visibility = View.VISIBLE
        findViewById<View>(R.id.seekBar).visibility = View.VISIBLE
        findViewById<View>(R.id.next_button).visibility = View.VISIBLE
        findViewById<View>(R.id.prev_button).visibility = View.VISIBLE
        findViewById<View>(R.id.loop_button).visibility = View.VISIBLE
        findViewById<View>(R.id.mix_button).visibility = View.VISIBLE
    }
}
