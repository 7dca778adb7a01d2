/*
 * While started, this service listens for headset buttons and plug events. Each start command
 * sends media-button presses to RemoteControlReceiver through AudioManager and registers a
 * HeadSetPlugReceiver for ACTION_HEADSET_PLUG. onDestroy removes both registrations. onBind
 * returns null, so clients start and stop it rather than binding.
 */
package com.tortetia.portfolioprogect.musicbox.service

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.IBinder

import com.tortetia.portfolioprogect.musicbox.receiver.HeadSetPlugReceiver
import com.tortetia.portfolioprogect.musicbox.receiver.RemoteControlReceiver

class HeadSetService : Service() {
    private var audioManager: AudioManager? = null
    private var buttonReceiver: ComponentName? = null
    private var plugReceiver: HeadSetPlugReceiver? = null
    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Every start call unregisters the previous plug receiver and registers a fresh one, so
     * onDestroy unregisters the only one left.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        buttonReceiver = ComponentName(packageName, RemoteControlReceiver::class.java.name)
        audioManager!!.registerMediaButtonEventReceiver(buttonReceiver)
        if (plugReceiver != null) unregisterReceiver(plugReceiver)
        plugReceiver = HeadSetPlugReceiver()
        val filter = IntentFilter(AudioManager.ACTION_HEADSET_PLUG)
        registerReceiver(plugReceiver, filter)
        // If the system kills the service, it is recreated and gets the last intent again, which
        // runs the registrations again.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        super.onDestroy()
        // This passes the same ComponentName that onStartCommand registered, so the media-button
        // routing set there is released.
        audioManager!!.unregisterMediaButtonEventReceiver(buttonReceiver)
        unregisterReceiver(plugReceiver)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
