/*
 * Toggles MusicService between playing and paused on a media-button press. Each media-button
 * broadcast carries a KeyEvent, and the receiver finds the service with peekService and acts on
 * key-down only.
 */
package com.tortetia.portfolioprogect.musicbox.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.KeyEvent

import com.tortetia.portfolioprogect.musicbox.service.MusicService

class RemoteControlReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        if (Intent.ACTION_MEDIA_BUTTON == intent.action) {
            val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            val action = event.action
            try {
                val binder = peekService(context, Intent(context, MusicService::class.java))
                val service = (binder as MusicService.LocalBinder).getService()
                // Only key-down toggles, so the key-up from the same press doesn't flip playback
                // back.
                if (action == KeyEvent.ACTION_DOWN) {
                    if (service.isPlaying()) {
                        service.pause()
                    } else {
                        service.start()
                    }
                }
            } catch (e: Exception) {
                // When no client has bound MusicService, peekService gives null and the cast
                // fails. Control ends here, and the press is dropped.
                Log.e("LOG", "по невыясненным причинам убивает сервис при закрытом приложении")
            }
        }
    }
}
