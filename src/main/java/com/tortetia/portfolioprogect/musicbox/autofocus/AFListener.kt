/*
 * Reacts to audio-focus changes by sending a pause, play or volume action to MusicService.
 * startPlaying requests focus for the music stream with this object as the listener, and release
 * abandons that focus. Each focus change stores an action and binds to the service. When the
 * connection arrives, the connection applies whatever action is stored at that moment, then
 * unbinds.
 */
package com.tortetia.portfolioprogect.musicbox.autofocus

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.IBinder
import android.widget.Toast

import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.actions.SERVICE_ACTION
import com.tortetia.portfolioprogect.musicbox.service.MusicService

class AFListener (var context: Context, var player: MediaPlayer) : AudioManager.OnAudioFocusChangeListener{
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
     /**
      * Holds the action waiting for the next connection. It starts empty, so a connection made
      * without a stored action shows the wrong-action toast.
      */
     private var action = SERVICE_ACTION.ACTION_EMPTY
    // Applies the pending action to the service once bound, then unbinds
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            val musicService = (service as MusicService.LocalBinder).service
            when (action) {
                SERVICE_ACTION.ACTION_PAUSE -> musicService.pause()
                SERVICE_ACTION.ACTION_PLAY -> {
                    // start is called only when the service is not already playing. Volume is then
                    // set to full on both channels, which undoes an earlier duck to half.
                    if (!musicService.isPlaying) { musicService.start()
                    }
                    musicService.setVolume(1.0f, 1.0f)
                }
                // Ducking lowers both channels to half instead of pausing.
                SERVICE_ACTION.ACTION_LOW -> musicService.setVolume(0.5f, 0.5f)
                else -> Toast.makeText(context, context.getString(R.string.wrong_action), Toast.LENGTH_SHORT).show()
            }
            // Unbinding right after applying the action means each focus change makes its own
            // short binding.
            context.unbindService(this)
        }
        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    fun startPlaying() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    fun release() {
        audioManager.abandonAudioFocus(this)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Permanent and transient focus loss both lead to a pause.
            AudioManager.AUDIOFOCUS_LOSS -> update(SERVICE_ACTION.ACTION_PAUSE)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> update(SERVICE_ACTION.ACTION_PAUSE)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> update(SERVICE_ACTION.ACTION_LOW)
            AudioManager.AUDIOFOCUS_GAIN -> update(SERVICE_ACTION.ACTION_PLAY)
            else -> Toast.makeText(context, context.getString(R.string.wrong_focus), Toast.LENGTH_SHORT).show()
        }
    }

    private fun update(action: SERVICE_ACTION){
        this.action = action
        val intent = Intent(context, MusicService::class.java)
        // A flag of 0 leaves out BIND_AUTO_CREATE, so this binding does not create the service;
        // the action takes effect only while the service exists.
        context.bindService(intent, connection, 0)
    }
}
