/*
 * Plays a list of tracks, passed in the start intent, as a foreground service with a custom
 * notification whose buttons send broadcast actions. onStartCommand stores the list and index.
 * createPlayer releases any earlier player and prepares a new one asynchronously, and onPrepared
 * starts playback, refreshes the notification and broadcasts the current song state locally. Bound
 * clients reach the service itself through LocalBinder and control it with play, pause, skip,
 * seek, volume, loop and shuffle calls. The player, focus listener, list, index and notification
 * views are shared state that these steps read or replace.
 */
package com.tortetia.portfolioprogect.musicbox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.tortetia.portfolioprogect.musicbox.R;
import com.tortetia.portfolioprogect.musicbox.autofocus.AFListener;
import com.tortetia.portfolioprogect.musicbox.data.MusicDataObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private MediaPlayer player;
    private Context context;
    private ArrayList<MusicDataObject> data;
    /**
     * Index into data; next and previous wrap it, and the random pick draws it from 0 to size-1.
     */
    private int currentSongIndex = 0;
    private AFListener focus;
    /**
     * While true, the next completion callback is consumed and this flag reset instead of
     * advancing the track.
     */
    private boolean fromReceiver = false;
    /**
     * When true, start and pause skip the notification icon update but still broadcast state.
     */
    private boolean shouldbeDead = false;
    private boolean random = false;
    /**
     * Each new MediaPlayer from createPlayer starts without looping, so this flag is what carries
     * the loop setting from track to track.
     */
    private boolean isLooping = false;

    private Notification.Builder notification;
    private RemoteViews content;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        data = new ArrayList<>();

        // Lets other components ask for a fresh song-info broadcast; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, new IntentFilter(getString(R.string.action_update)));

        Intent headSetIntent = new Intent(context, HeadSetService.class);
        startService(headSetIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing intent or list ends in a NullPointerException that is caught below;
            // without a position extra the index defaults to 0.
            data = intent.getParcelableArrayListExtra(context.getString(R.string.data_param));
            currentSongIndex = intent.getIntExtra(context.getString(R.string.position_param), 0);
            createPlayer(data.get(currentSongIndex).getUri());

        }catch (NullPointerException npe){
            Log.e("LOG","bad intent");
        }

        createNotification();

        // The system will not recreate this service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops and releases the player and focus listener before the service goes away.
        clean();
        super.onDestroy();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind, but every binder hands back this same instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isLooping) {
            // fromReceiver is set only while ActionReceiver's call runs, so a track that ends on
            // its own always advances.
            if (!fromReceiver)
                next();
            else
                fromReceiver = false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The AFListener built with this player in createPlayer is told to start before playback
        // begins.
        focus.startPlaying();

        start();
        sendInfo();
        updateText();
        // Reapplied here because the player was just created and starts with looping off.
        player.setLooping(isLooping);
        // Start playing media when ready to play
    }

    public void start() {
        if (player != null)
            player.start();
        if (!shouldbeDead)
            updateImage(android.R.drawable.ic_media_pause);

        // send brodcast to receivers
        sendInfo();
    }

    public void pause() {
        if (player != null)
            player.pause();
        if (!shouldbeDead)
            updateImage(android.R.drawable.ic_media_play);

        // send brodcast to receivers
        sendInfo();
    }

    public void next() {
        // With 3 tracks at index 2 this wraps to 0; with shuffle on, the result is replaced by a
        // random index from 0 to 2, which can be the current one.
        currentSongIndex = currentSongIndex + 1 >= data.size() ? 0 : currentSongIndex + 1;
        if(random){
            Random rand = new Random();
            currentSongIndex = rand.nextInt(data.size());
        }
        createPlayer(data.get(currentSongIndex).getUri());
    }

    public void previous() {
        // With 3 tracks at index 0 this wraps to 2, and shuffle overrides it the same way as in
        // next.
        currentSongIndex = currentSongIndex - 1 < 0 ? data.size() - 1 : currentSongIndex - 1;
        if(random){
            Random rand = new Random();
            currentSongIndex = rand.nextInt(data.size());
        }
        createPlayer(data.get(currentSongIndex).getUri());
    }

    public void setProgress(int position) {
        if (player != null)
            player.seekTo(position);
    }

    /**
     * Reports milliseconds, the same unit setProgress passes to seekTo.
     */
    public int getProgress() {
        return player.getCurrentPosition();
    }

    public int getMaxProgress() {
        return player.getDuration();
    }

    /**
     * Flips both the stored flag and the live player's flag; only the stored flag outlives a track
     * change.
     */
    public void loop() {
        isLooping = !isLooping;
        player.setLooping(!player.isLooping());
    }

    public void random() {
        random = !random;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void setFromReceiver(boolean fromReceiver) {
        this.fromReceiver = fromReceiver;
    }

    public void setShouldbeDead(boolean shouldbeDead){
        this.shouldbeDead = shouldbeDead;
    }

    /**
     * Playback does not start here but later in onPrepared. On an IOException the error is only
     * printed and the unprepared player stays in the field.
     */
    private void createPlayer(String uri) {
        clean();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A new focus listener is created for each player, and clean releases the previous
            // one.
            focus = new AFListener(context, player);
            player.setDataSource(context, Uri.parse(uri));
            player.prepareAsync();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The player is set to null, so the null checks in start, pause and setProgress skip it until
     * a new one exists.
     */
    private void clean() {
        if (player != null) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }

        if (focus != null) {
            focus.release();
        }
    }

    /**
     * isPlaying reads the player, so with no player this throws a NullPointerException, which
     * updateReceiver turns into sendError.
     */
    private void sendInfo(){
        Intent infoIntent = new Intent(getString(R.string.action_song_info));
        infoIntent.putExtra(context.getString(R.string.play_param), isPlaying());
        infoIntent.putExtra(getString(R.string.song_param), data.get(currentSongIndex));
        infoIntent.putExtra(getString(R.string.param_active), true);

        LocalBroadcastManager.getInstance(context).sendBroadcast(infoIntent);
    }

    /**
     * Carries only active=false, telling listeners that there is no current song to show.
     */
    private void sendError(){
        Intent errorIntent = new Intent(getString(R.string.action_song_info));
        errorIntent.putExtra(getString(R.string.param_active), false);

        LocalBroadcastManager.getInstance(context).sendBroadcast(errorIntent);
    }

    /**
     * The builder and views are kept in fields so that updateImage and updateText can change them
     * and post the notification again.
     */
    private void createNotification(){
        notification = new Notification.Builder(context);
        notification.setSmallIcon(R.drawable.ic_launcher);
        content = new RemoteViews(getPackageName(), R.layout.notification);

        content.setOnClickPendingIntent(R.id.imageView3, createPendingIntent(getString(R.string.action_stop)));
        content.setOnClickPendingIntent(R.id.imageView5, createPendingIntent(getString(R.string.action_next)));
        content.setOnClickPendingIntent(R.id.imageView, createPendingIntent(getString(R.string.action_prev)));
        content.setImageViewResource(R.id.imageView4, android.R.drawable.ic_media_pause);
        content.setOnClickPendingIntent(R.id.imageView4, createPendingIntent(getString(R.string.action_pause)));
        content.setTextViewText(R.id.textView, data.get(currentSongIndex).getName());

        notification.setContent(content);
        notification.setPriority(Notification.PRIORITY_MAX);

        // updateImage and updateText reuse ID 42, so they replace this notification instead of
        // adding another.
        startForeground(42, notification.build());
    }

    private void updateImage(int img){
        // Changes the kept views and then posts a freshly built notification, since the earlier
        // one holds its own views.
        content.setImageViewResource(R.id.imageView4, img);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(42, notification.build());
    }

    private void updateText(){
        content.setTextViewText(R.id.textView, data.get(currentSongIndex).getName());
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(42, notification.build());
    }

    /**
     * All buttons use request code 0 and stay separate PendingIntents only because their actions
     * differ.
     */
    private PendingIntent createPendingIntent(String action) {
        final Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Answers action_update requests; with no player or list the failure becomes an inactive
     * broadcast.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                sendInfo();
            }catch (NullPointerException npe){
                sendError();
            }
        }
    };
}
