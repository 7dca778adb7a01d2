/*
 * Drives MusicService through every control the user has: a tapped row, the SongActivity buttons
 * and seek bar, the notification's buttons, the headset button and plug broadcasts, and audio
 * focus changes. Each test starts playback with play(). It then reads the state back through
 * service(), the MediaPlayer that the service holds, and the song name in the notification. To end
 * a track, pass() runs the main looper's clock by exactly that song's duration, which lets the
 * completion fire.
 */
package com.tortetia.portfolioprogect.musicbox

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.tortetia.portfolioprogect.musicbox.activity.SongActivity
import com.tortetia.portfolioprogect.musicbox.receiver.HeadSetPlugReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Playing, the player screen, track end, notification, headset and audio focus. */
class PlaybackTest : AppDriver() {

    /**
     * Launches the app and taps the row at this position. With the six songs in title order, 1 is
     * Cold Water and 4 is Night Train.
     */
    private fun play(position: Int) = launch().apply { list().tap(position) }

    @Test
    fun tapOnASongPlaysItWithANotificationAndOpensThePlayer() {
        val activity = play(1)
        assertTrue(service()!!.isPlaying)
        assertEquals("Cold Water", nowPlaying())
        // The tap also starts SongActivity. Robolectric only records this start, so the next test
        // builds the player screen from the recorded intent.
        assertEquals(SongActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun playerScreenShowsTheSongAndSendsEachButtonToTheService() {
        // The player screen is built from the exact intent that the row tap recorded, so it gets
        // whatever extras the app put there.
        val controller = Robolectric.buildActivity(SongActivity::class.java, shadowOf(play(1)).nextStartedActivity).setup()
        settle()
        val screen = controller.get()
        val service = service()!!
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        fun icon() = shadowOf(screen.findViewById<ImageView>(R.id.play_button).drawable).createdFromResId
        fun press(id: Int) = screen.findViewById<View>(id).performClick().also { settle() }
        assertEquals(listOf("Cold Water", "Harbor Lights", "Blue Lanterns", "3:07"),
                listOf(R.id.text_name, R.id.text_album, R.id.text_artist, R.id.text_duration).map(::text))
        // The button shows the pause icon while playing and the play icon while paused, as the
        // presses below check.
        assertEquals(R.drawable.pause, icon())
        assertNotNull(screen.findViewById<ImageView>(R.id.icon).drawable)
        press(R.id.play_button)
        assertFalse(service.isPlaying)
        assertEquals(R.drawable.play, icon())
        press(R.id.play_button)
        assertTrue(service.isPlaying)
        // Next from Cold Water reaches Echoes, and previous then returns to Cold Water.
        press(R.id.next_button)
        assertEquals("Echoes", text(R.id.text_name))
        press(R.id.prev_button)
        assertEquals("Cold Water", text(R.id.text_name))
        press(R.id.loop_button)
        assertTrue(service.player().isLooping)
        // With mix on, the song after next can't be predicted, so the test only checks that
        // playback goes on.
        press(R.id.mix_button)
        press(R.id.next_button)
        assertTrue(service.isPlaying)
        // Now the seek bar's poll is connecting: a press at this moment still reaches the service.
        Thread.sleep(1500)
        press(R.id.loop_button)
        assertFalse(service.player().isLooping)
        val seekBar = screen.findViewById<SeekBar>(R.id.seekBar)
        // The seek bar's range is the duration, in milliseconds, of whatever song the player now
        // holds.
        assertEquals(service.player().duration, seekBar.max)
        seekBar.progress = 60000
        // Setting the progress alone doesn't call the listener here, so the test sends a user drag
        // to it by hand with fromUser true. The service must then report the same 60000 ms.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 60000, true)
        settle()
        assertEquals(60000, service.progress)
        // A quick pause and resume leaves a single poll running.
        controller.pause().resume()
        Thread.sleep(1500)
        // Counts the threads that have a frame in SongActivity or its inner classes. After the
        // pause and resume, exactly one such thread may be alive.
        assertEquals(1, Thread.getAllStackTraces().values.count { stack -> stack.any { it.className.startsWith(SongActivity::class.java.name) } })
        controller.pause()
    }

    @Test
    fun trackEndStartsTheNextSongWrapsAtTheEndAndRepeatsInLoop() {
        play(4)
        // Night Train lasts 62000 ms, so running the clock by that much ends it, and Sunrise, the
        // next row, starts.
        pass(62000)
        assertEquals("Sunrise", nowPlaying())
        // Sunrise's 199000 ms (3:19) ends the last row, and playback wraps to Autumn Road at
        // position 0.
        pass(199000)
        assertEquals("Autumn Road", nowPlaying())
        service()!!.loop()
        // With loop on, a full 245000 ms of Autumn Road replays the song instead of moving on, and
        // playback doesn't stop.
        pass(245000)
        assertEquals("Autumn Road", nowPlaying())
        assertTrue(service()!!.isPlaying)
    }

    @Test
    fun notificationButtonsSwitchPauseAndStop() {
        play(1)
        fun press(id: Int) = notificationView().findViewById<View>(id).performClick().also { settle() }
        // Judging by the song each press leads to, imageView5 moves to the next song, imageView to
        // the previous one, and imageView4 toggles pause.
        press(R.id.imageView5)
        assertEquals("Echoes", nowPlaying())
        press(R.id.imageView)
        assertEquals("Cold Water", nowPlaying())
        press(R.id.imageView4)
        assertFalse(service()!!.isPlaying)
        press(R.id.imageView4)
        assertTrue(service()!!.isPlaying)
        // The resumed Cold Water runs its full 187000 ms (3:07), and its completion moves on to
        // Echoes.
        pass(187000)
        assertEquals("Echoes", nowPlaying())
        // A quick second tap on stop, on the notification still shown, finds no service left.
        val stop = notificationView().findViewById<View>(R.id.imageView3)
        // The second click comes from the same view after the service has gone. It must not fail,
        // and it must not bring the service back.
        repeat(2) {
            stop.performClick()
            settle()
            assertNull(service())
        }
    }

    @Test
    fun headsetButtonTogglesOnKeyDownOnly() {
        play(1)
        fun press(action: Int) {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)))
            settle()
        }
        // Only ACTION_DOWN toggles playback: the first one pauses, the UP leaves it paused, and
        // the second DOWN resumes.
        press(KeyEvent.ACTION_DOWN)
        assertFalse(service()!!.isPlaying)
        press(KeyEvent.ACTION_UP)
        assertFalse(service()!!.isPlaying)
        press(KeyEvent.ACTION_DOWN)
        assertTrue(service()!!.isPlaying)
    }

    @Test
    fun pullingTheHeadsetOutPausesAndNothingElseDoes() {
        fun plug(state: Int) = Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state)
        play(1)
        // Android hands a receiver the sticky state at registration, marked as initial sticky.
        val receiver = shadowOf(context as Application).registeredReceivers
                .map { it.broadcastReceiver }.single { it is HeadSetPlugReceiver }
        // With this pending result set, isInitialStickyBroadcast is true during the call, so
        // HeadSetPlugReceiver returns without pausing even though the state is 0. Clearing the
        // result afterwards makes the later broadcasts count as live ones.
        receiver.pendingResult = BroadcastReceiver.PendingResult(0, null, null, 0, false, true, null, 0, 0)
        receiver.onReceive(context, plug(0))
        receiver.pendingResult = null
        settle()
        assertTrue(service()!!.isPlaying)
        // State 1, a plug-in, changes nothing. Only a live state 0 pauses, through peekService and
        // the binder's service.
        context.sendBroadcast(plug(1))
        settle()
        assertTrue(service()!!.isPlaying)
        context.sendBroadcast(plug(0))
        settle()
        assertFalse(service()!!.isPlaying)
    }

    @Test
    fun audioFocusLossPausesDuckHalvesAndGainPlaysAtFullVolume() {
        play(1)
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        fun focus(change: Int) {
            // Calls the listener from the service's latest focus request directly, with the given
            // focus change.
            shadowOf(audioManager).lastAudioFocusRequest.listener.onAudioFocusChange(change)
            settle()
        }
        val player = shadowOf(service()!!.player())
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        // Ducking halves the volume but keeps playing, and the next gain restores full volume,
        // 1.0.
        assertEquals(0.5f, player.leftVolume, 0f)
        assertTrue(service()!!.isPlaying)
        focus(AudioManager.AUDIOFOCUS_GAIN)
        assertEquals(1.0f, player.leftVolume, 0f)
        // A full loss pauses and a later gain resumes. A transient loss pauses as well.
        focus(AudioManager.AUDIOFOCUS_LOSS)
        assertFalse(service()!!.isPlaying)
        focus(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(service()!!.isPlaying)
        focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(service()!!.isPlaying)
    }
}
