package com.tortetia.portfolioprogect.musicbox.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.tortetia.portfolioprogect.musicbox.service.MusicService

/**
 * Pauses MusicService when the headset is pulled out. The sticky broadcast that arrives at
 * registration only reports the current state, and plugging a headset in changes nothing.
 */
class HeadSetPlugReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (isInitialStickyBroadcast || intent.getIntExtra("state", -1) != 0) return
        val binder = peekService(context, Intent(context, MusicService::class.java))
        (binder as? MusicService.LocalBinder)?.getService()?.pause()
    }
}
