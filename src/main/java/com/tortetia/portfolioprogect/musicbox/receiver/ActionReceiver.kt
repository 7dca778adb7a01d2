package com.tortetia.portfolioprogect.musicbox.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.tortetia.portfolioprogect.musicbox.R
import com.tortetia.portfolioprogect.musicbox.service.MusicService

class ActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // peekService only returns a binder if MusicService is already bound by someone; if it
        // isn't, this is null and the button does nothing.
        val binder = peekService(context, Intent(context, MusicService::class.java))
        val service = (binder as? MusicService.LocalBinder)?.getService() ?: return
        // Set before dispatching so the service can tell these calls came from a broadcast rather
        // than the UI, and cleared after them, so a track that later ends on its own still advances.
        service.setFromReceiver(true)

        when (intent.action) {
            context.getString(R.string.action_next) -> service.next()
            context.getString(R.string.action_prev) -> service.previous()
            // One action toggles play and pause, decided by the current playing state.
            context.getString(R.string.action_pause) -> if (service.isPlaying()) service.pause()
            else service.start()
            context.getString(R.string.action_stop) -> {
                // Flagged before stopService so the service knows this stop is deliberate.
                service.setShouldbeDead(true)
                context.stopService(Intent(context, MusicService::class.java))
            }
            else -> Toast.makeText(context, context.getString(R.string.wrong_action), Toast.LENGTH_SHORT).show()
        }
        service.setFromReceiver(false)
    }
}
