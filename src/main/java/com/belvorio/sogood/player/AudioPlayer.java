/*
 * Controls playback of a playlist through one ExoPlayer on the main looper, and of short prompt
 * sounds, behind a lazily built singleton. playTrack and resumeInternal first ask AiuiController
 * to set Bluetooth SCO and start playback only when its callback reports state 2, then tell the
 * PlayerListener state 1; pauses and the end of the last track send state 2. A track that ends
 * starts the next one, and a Timer posts a one-second tick to the main thread that counts
 * progress. Audio focus changes pause and resume tracks, while the volume methods act on the
 * system music stream and setDucked scales only the player's gain.
 */
package com.belvorio.sogood.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.belvorio.common.device.AppContextHolder;
import com.belvorio.common.device.Logger;
import com.belvorio.sogood.base.AiuiController;
import com.belvorio.sogood.base.AppConfig;
import com.belvorio.sogood.base.PicoApplication;
import com.belvorio.sogood.bean.MultiOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays playlist tracks and short prompt sounds, the prompts through a separate MediaPlayer.
 * Playlist, index and prompt player are static, so they outlive release().
 */
public class AudioPlayer {

    private static final String TAG = "SampleExoPlayer";
    public static int mode = 1;

    private static List<MultiOption> playlist = new ArrayList<>();
    /**
     * Position of the option last handed to playTrack, also moved by next, previous and the
     * end-of-track handler; playTrack stores it without checking it against the list size.
     */
    private static int currentIndex;

    /**
     * Set only by a granted request or a focus gain; cleared on loss, stop and release.
     */
    private static boolean hasAudioFocus;

    private static MultiOption currentOption;
    private AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Set by pauseInternal and cleared only inside the SCO callbacks of playTrack and
     * resumeInternal, or by release; the progress tick counts only while it is false.
     */
    private boolean paused;
    private ExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private PlayerListener listener;
    private TimerTask progressTask;
    private Timer progressTimer;
    /**
     * Counted by the timer in 1000 ms steps, not read from the player, so seeks and buffering
     * stalls do not change it; playTrack resets it to 0.
     */
    private long position;                     //播放进度

    /**
     * Rebuilt by initMediaPlayer whenever an instance is constructed, releasing the previous one.
     */
    private static MediaPlayer effectPlayer;

    /**
     * Created per instance and acquired with a 10-second timeout when buffering starts with the
     * screen off; that timeout is what lets it go, as nothing here releases it.
     */
    private static PowerManager.WakeLock wakeLock;
    private static PowerManager powerManager;

    /**
     * Returns the stored list itself, so a caller's edits change what next and the end-of-track
     * handler play.
     */
    public List<MultiOption> getPlaylist() {
        return playlist;
    }

    /**
     * Gives up audio focus. The next getInstance() then builds a fresh instance. The static
     * playlist, index, prompt player and wake lock are kept.
     */
    public void release() {
        hasAudioFocus = false;
        // The same static listener object used for the request must be passed for the system to
        // match it.
        audioManager.abandonAudioFocus(focusListener);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            listener = null;
        }
        // progressTask is non-null whenever progressTimer is, since startProgressTimer assigns
        // both together.
        if (progressTimer != null) {
            progressTask.cancel();
            progressTimer.cancel();
            progressTimer = null;
            progressTask = null;
        }
        paused = false;
        // A reference kept by a caller now has no player, so it no longer starts or pauses
        // playback; call getInstance again for a working instance.
        instance = null;
    }

    public void setPlaylist(List<MultiOption> playlist) {
        AudioPlayer.playlist = playlist;
        // A null or empty list keeps the old currentIndex; a non-empty one resets it to 0 but
        // plays nothing.
        if (playlist != null && playlist.size() > 0) {
            currentIndex = 0;
        }
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * True while currentIndex is a valid position, not when a later track exists: with 3 tracks it
     * is true at 0, 1 and 2 and false at 3.
     */
    public boolean hasNext() {
        return playlist != null && currentIndex < playlist.size();
    }

    /**
     * A null option does nothing. Otherwise it clears both pause flags, zeroes the progress count
     * and records option and index at once, but prepare and start happen later in the SCO
     * callback, and only if a player exists then.
     */
    public void playTrack(final MultiOption option, final int index) {
        if (option != null) {
            externalPaused = false;
            focusPaused = false;
            position = 0;
            currentOption = option;
            currentIndex = index;
            if (!hasAudioFocus) {
                requestAudioFocus();
            }
            Uri uri = Uri.parse(option.getUrl());
            Logger.logInfo(TAG, "play: ---->" + option.getUrl());
            final MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
            // The 2 passed here is also the only reported state that starts playback; for any
            // other state the source is never prepared and the listener hears nothing.
            AiuiController.getInstance().setBluetoothSco(2, new PicoApplication.ScoStateListener() {
                @Override
                public void onScoStateChanged(int state) {
                    if (state == 2) {
                        if (player != null) {
                            paused = false;
                            player.setMediaSource(mediaSource);
                            player.prepare();
                            player.setPlayWhenReady(true);
                            // The shared AppConfig flag keeps the service from being started again
                            // for every track; stop() clears it.
                            if(!AppConfig.musicStarted){
                                startMusicService();
                                AppConfig.musicStarted = true;
                            }
                            Logger.logInfo(TAG, "onChannelChanged: ---->");
                            if (listener != null) {
                                listener.onStateChanged(option, 1, 1, currentIndex);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The intent names an action and this app's package, so only a component of this app can
     * match; from API 26 startForegroundService is used, which obliges that service to call
     * startForeground shortly after starting.
     */
    private void startMusicService(){
        Context context = PicoApplication.getInstance().getContext();
        Intent intent = new Intent();
        intent.setAction("com.belvorio.sogood.service.MusicService");
        intent.setPackage(context.getPackageName());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            context.startForegroundService(intent);
        }else {
            context.startService(intent);
        }
    }

    /**
     * Builds the same action-plus-package intent as startMusicService so the same service is
     * stopped.
     */
    private void stopMusicService(){
        Context context = PicoApplication.getInstance().getContext();
        Intent intent = new Intent();
        intent.setAction("com.belvorio.sogood.service.MusicService");
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    /**
     * Needs at least two tracks and a current index before the last, and does not wrap: with 3
     * tracks it moves on from 0 or 1 and returns false at 2.
     */
    public boolean next() {
        if (playlist.size() > 1 && currentIndex < playlist.size() - 1) {
            currentIndex++;
            playTrack(playlist.get(currentIndex), currentIndex);
            return true;
        }
        return false;
    }

    /**
     * Mirror of next: with 3 tracks it steps back from 1 or 2 and returns false at 0.
     */
    public boolean previous() {
        if (playlist.size() > 1 && currentIndex > 0) {
            currentIndex--;
            playTrack(playlist.get(currentIndex), currentIndex);
            return true;
        }
        return false;
    }

    /**
     * Pauses before abandoning focus and clears currentOption last, because pauseInternal acts
     * only while an option is set. The ExoPlayer and the progress timer are kept; afterwards
     * resume() only requests focus, and playback needs a new playTrack.
     */
    public void stop() {
        AppConfig.musicStarted = false;
        stopMusicService();
        pauseInternal();
        hasAudioFocus = false;
        audioManager.abandonAudioFocus(focusListener);
        currentOption = null;
    }

    /**
     * The volume methods act on the device's music stream, shared with other apps, and
     * FLAG_SHOW_UI shows the system volume panel.
     */
    public void volumeUp() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    public void volumeDown() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
    }

    public void volumeMax() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
    }

    public void mute() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * The percentage is scaled to the stream maximum and truncated, with no clamping here: with a
     * maximum of 15, 50 gives 7.5, set as 7.
     */
    public void setVolume(int percent){
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nowVolume = (int) (maxVolume * (percent/100.0f));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nowVolume, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Returns at once while a prompt is sounding, so a second prompt is dropped, not queued.
     * Otherwise the player is reset to idle so a new data source can be set, loaded with the start
     * prompt, given focus and prepared synchronously on the calling thread before start.
     */
    public synchronized void playStartSound() {
        if (effectPlayer.isPlaying()) {
            return;
        }
        Logger.logInfo(TAG,"ding exe !!!!");
        effectPlayer.reset();
        loadStartSound();
        requestAudioFocus();
        try {
            effectPlayer.prepare();
            effectPlayer.seekTo(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        effectPlayer.start();
    }

    /**
     * Same sequence as playStartSound with the wake prompt; it is skipped while any prompt,
     * including the start prompt, is still sounding.
     */
    public synchronized void playWakeSound() {
        if (effectPlayer.isPlaying()) {
            return;
        }
        Logger.logInfo(TAG,"ding exe !!!!");
        effectPlayer.reset();
        loadWakeSound();
        requestAudioFocus();
        try {
            effectPlayer.prepare();
            effectPlayer.seekTo(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        effectPlayer.start();
    }

    /**
     * Same sequence as playStartSound with the timeout prompt.
     */
    public synchronized void playTimeoutSound() {
        if (effectPlayer.isPlaying()) {
            return;
        }
        effectPlayer.reset();
        loadTimeoutSound();
        requestAudioFocus();
        try {
            effectPlayer.prepare();
            effectPlayer.seekTo(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        effectPlayer.start();
    }

    /**
     * Reports this class's own flag, set by pauseInternal, not the ExoPlayer's state; it stays
     * true until a SCO callback or release clears it.
     */
    public boolean isPaused() {
        return paused;
    }

    public MultiOption getCurrentOption() {
        return currentOption;
    }

    /**
     * onProgress gets the timer-counted position and the duration, both in ms. onStateChanged gets
     * state 1 when playback starts or resumes and 2 on a pause or when the last track ends; source
     * is 1 in every call made here.
     */
    public interface PlayerListener {
        void onProgress(long position, long duration);

        void onStateChanged(MultiOption option, int state, int source, int index);
    }

    /**
     * Built by getInstance and set back to null by release.
     */
    private static AudioPlayer instance;

    /**
     * The handler and the player run on the main looper, whichever thread builds the instance.
     */
    private AudioPlayer() {
        // Builds the player and focus listener, requests focus, then creates the wake lock and
        // prompt player, so the first getInstance call already takes audio focus.
        final Context context = AppContextHolder.getInstance().getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        // DefaultDataSource reads local files, assets and content URIs itself and passes http and
        // https to the HTTP factory, whose user agent is built from the package name.
        dataSourceFactory = new DefaultDataSource.Factory(context, new DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, context.getPackageName())));
        extractorsFactory = new DefaultExtractorsFactory();
        player = new ExoPlayer.Builder(context).setLooper(Looper.getMainLooper()).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).setLoadControl(new DefaultLoadControl()).build();

        player.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Logger.logInfo(TAG, "onLoadingChanged: ---->" + isLoading);

            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Logger.logInfo(TAG, "onPlayerStateChanged: ---->" + playbackState);
                switch (playbackState) {
                    // startProgressTimer makes a timer only once, so reaching READY again after
                    // buffering or for a new track adds no second one.
                    case Player.STATE_READY:
                        startProgressTimer();
                        break;
                    case Player.STATE_BUFFERING:
                        // isInteractive false means the screen is off; each such buffering state
                        // acquires the lock again for 10 seconds.
                        if (powerManager != null && !powerManager.isInteractive()) {
                            Logger.logInfo(TAG, "onPlayerStateChanged: ---acquire--->");
                            wakeLock.acquire(10 * 1000L /*10 seconds*/);
                        }
                        break;
                    // The synchronized block below locks the anonymous listener object, not the
                    // AudioPlayer, so it does not exclude the synchronized prompt methods.
                    case Player.STATE_ENDED:
                        // playback reached the end: move on to the next track if there is one
                        synchronized (this) {
                            // With 3 tracks, ending index 1 plays index 2 through the full
                            // playTrack path, while ending index 2 only reports state 2 for the
                            // last option.
                            if (currentIndex < playlist.size() - 1) {
                                currentIndex++;
                                playTrack(playlist.get(currentIndex), currentIndex);
                            } else {
                                if (listener != null) {
                                    listener.onStateChanged(currentOption, 2, 1, currentIndex);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Errors are only logged; no state is sent to the listener and no next track is
                // started.
                Logger.logInfo(TAG, "onPlayerStateChanged: --error-->" + error.errorCode);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

            }
        });

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Static but replaced by each construction; release and stop abandon focus with this same
        // object.
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Logger.logInfo(TAG, "onAudioFocusChange: --->" + focusChange);
                switch (focusChange) {
                    // Permanent and transient gains are handled alike, as are both losses;
                    // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK falls to default and changes nothing
                    // here.
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        // The flag is set first because resumeAfterFocus does nothing while it is
                        // false.
                        hasAudioFocus = true;
                        resumeAfterFocus();
                        SpeechHelper.getInstance().resumeSpeech();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        hasAudioFocus = false;
                        pauseOnFocusLoss();
                        SpeechHelper.getInstance().pauseSpeech();
                        break;
                    default:
                        break;
                }
            }
        };

        requestAudioFocus();
        powerManager = (PowerManager) PicoApplication.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, and ON_AFTER_RELEASE keeps it on a
        // little longer once the lock ends; the tag is the package name.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, PicoApplication.getInstance().getPackageName());

        // Releases the prompt player of any earlier instance, so a prompt still sounding then is
        // cut off.
        initMediaPlayer();

    }

    /**
     * Builds lazily, also again after release(); each build makes a new ExoPlayer, focus listener,
     * wake lock and prompt player.
     */
    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    //引起发送进度的Timer
    private void startProgressTimer() {
        // One timer per instance until release clears it; stop() and pauses leave it running, and
        // each tick skips counting while paused or without a current option.
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // The player may only be read on the main thread, so each tick runs there.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentOption != null && !paused) {
                                position += 1000L;          //每秒触发一次
                                // Ticks past the duration are not reported though position keeps
                                // growing: for a 180000 ms track, ticks up to 180000 are sent and
                                // later ones are not.
                                if (position <= getDuration() && listener != null) {
                                    listener.onProgress(position, getDuration());
                                }
                            }
                        }
                    });
                }
            };
            // First tick after one second, then every second, on the Timer's own thread, which
            // only posts to the main thread.
            progressTimer.schedule(progressTask, 1000L, 1000L);
        }
    }

    /**
     * Prefers the player's duration in ms; when that is unknown it reads the option's value3 as
     * seconds, so 240 gives 240000. With no player, or an unknown duration and no option, it
     * returns 0, and then no tick is reported.
     */
    private long getDuration() {
        if (player != null) {
            // the player reports this value while the duration is still unknown
            if (player.getDuration() != C.TIME_UNSET) {
                return player.getDuration();
            } else {
                if (currentOption != null) {
                    return currentOption.getValue3() * 1000L;
                }
            }
        }
        return 0L;
    }

    //缓存了两个暂停触发源，一个是外部触发,一个是本地焦点触发,只有两个都恢复的时候，才会播放起来
    private boolean focusPaused;
    private boolean externalPaused;

    /**
     * The flag is set even when no track is current, so the next focus gain must clear it before
     * resumeInternal can act.
     */
    public void pauseOnFocusLoss() {
        Logger.logInfo(TAG, "autoPause  exe");
        focusPaused = true;
        pauseInternal();
    }

    /**
     * Acts only when hasAudioFocus is already true; the focus listener sets it just before calling
     * this.
     */
    public void resumeAfterFocus() {
        if (hasAudioFocus) {
            focusPaused = false;
            resumeInternal();
        }
    }

    /**
     * Only resume() and playTrack clear this flag, so after such a pause a focus gain alone does
     * not restart playback.
     */
    public void pauseOnInterrupt() {
        Logger.logInfo(TAG, "autoPause  exe");
        externalPaused = true;
        pauseInternal();
    }

    /**
     * Runs only while hasNext holds. It clears both flags, overriding a pending focus pause, and
     * resumes even if the focus request it made was denied.
     */
    public void resume() {
        if (hasNext()) {
            if (!hasAudioFocus) {
                requestAudioFocus();
            }
            externalPaused = false;
            focusPaused = false;
            resumeInternal();
        }
    }

    /**
     * Without a player or current option nothing changes and nothing is reported; otherwise
     * playWhenReady(false) holds playback at its position and state 2 is sent.
     */
    private void pauseInternal() {
        if (player != null && currentOption != null) {
            paused = true;
            player.setPlayWhenReady(false);
            if (listener != null) {
                listener.onStateChanged(currentOption, 2, 1, currentIndex);
            }
        }
    }

    /**
     * Proceeds only with both pause flags clear, and like playTrack waits for the SCO callback
     * before setting playWhenReady.
     */
    private void resumeInternal() {
        if (player != null && currentOption != null && !focusPaused && !externalPaused) {
            AiuiController.getInstance().setBluetoothSco(2, new PicoApplication.ScoStateListener() {
                @Override
                public void onScoStateChanged(int state) {
                    // player is checked again because release may have cleared it before the
                    // callback arrives.
                    if (state == 2 && player != null) {
                        paused = false;
                        player.setPlayWhenReady(true);
                        if (listener != null) {
                            listener.onStateChanged(currentOption, 1, 1, currentIndex);
                        }
                    }
                }
            });
        }
    }

    public void setDucked(boolean isDucked) {
        // Changes only this player's gain, from 0 to 1, never the stream volume.
        if (player != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int nowVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // The ratio is taken from the current stream volume: at 10 of 15 it is 0.667, and
            // ducked it becomes 0.2. Undoing restores the player's normal gain of 1.
            float intensity = (nowVolume * 1.0f / maxVolume);
            float volume;
            if (isDucked) {
                volume = intensity * 0.3f;
            } else {
                volume = 1f;
            }
            player.setVolume(volume);
        }
    }

    private void requestAudioFocus() {
        // The constructor requests focus only after it has assigned both audioManager and
        // focusListener.
        if (audioManager != null) {
            // A denied request leaves the flag false, so the next play or resume asks again.
            hasAudioFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    /**
     * Leaves the new prompt player loaded with the start prompt but unprepared; each play method
     * resets and reloads it anyway.
     */
    private  void initMediaPlayer(){
        if (effectPlayer != null) {
            effectPlayer.release();
        }
        effectPlayer = new MediaPlayer();
        loadStartSound();
        effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.logInfo(TAG, "media player stop--->");
                // Stopping keeps isPlaying false, so the next prompt call passes its guard and
                // resets the player.
                effectPlayer.stop();
            }
        });
        effectPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.logInfo(TAG, "media player onError--->"+extra);
                // Returning true marks the error handled, so the completion listener is not
                // called; the player is left reset and loaded with the start prompt.
                effectPlayer.reset();
                loadStartSound();
                return true;
            }
        });
    }

    /**
     * Only sets the data source; the player must be idle, as after new or reset, since
     * setDataSource is not allowed in other states.
     */
    private void loadStartSound(){
        if(effectPlayer == null){
            return;
        }
        try {
            // openFd works only for an asset stored uncompressed; otherwise it throws and the
            // prompt stays unloaded.
            AssetFileDescriptor assetFileDescriptor = PicoApplication.getInstance().getAssets().openFd("start_recording.mp3");
            Logger.logInfo(TAG, "mediaPlayer state" + effectPlayer.isPlaying());
            /**
             * 设置媒体播放器信息回调监听
             */
            effectPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    Logger.logInfo(TAG, "onInfo what " + what);
                    return false;
                }
            });
            // Offset and length pick the asset's bytes out of the package file the descriptor
            // opens.
            effectPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            effectPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The descriptor can be closed once setDataSource has returned.
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as loadStartSound with the wake prompt file.
     */
    private void loadWakeSound(){
        if(effectPlayer == null){
            return;
        }

        try {
            AssetFileDescriptor assetFileDescriptor = PicoApplication.getInstance().getAssets().openFd("voice_wake_ding.mp3");
            Logger.logInfo(TAG, "mediaPlayer state" + effectPlayer.isPlaying());
            /**
             * 设置媒体播放器信息回调监听
             */
            effectPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    Logger.logInfo(TAG, "onInfo what " + what);
                    return false;
                }
            });
            effectPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            effectPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as loadStartSound with the timeout prompt file.
     */
    private void loadTimeoutSound(){
        if(effectPlayer == null){
            return;
        }
        try {
            AssetFileDescriptor assetFileDescriptor = PicoApplication.getInstance().getAssets().openFd("timeout_prompt.wav");
            effectPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    Logger.logInfo(TAG, "onInfo what " + what);
                    return false;
                }
            });
            effectPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            effectPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            assetFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
