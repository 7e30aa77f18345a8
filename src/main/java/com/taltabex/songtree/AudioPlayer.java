/*
 * Keeps at most one MediaPlayer: null means idle, preparing marks the time between prepareAsync
 * and onPrepared, and a seek asked in that window waits in pendingSeek. Play either resumes the
 * same loaded song or tears down the current player and loads a new one; onPrepared starts it,
 * starts the progress tick and requests the play count, and onCompletion moves to the next
 * playlist entry. Release is the one teardown path and keeps song, so GetPlayingSong still names
 * the last song after a stop.
 */
package com.taltabex.songtree;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Streams songs (SongInfo.filename) with Android's MediaPlayer, one at a time or through a
 * playlist, and tells its listeners what happens: every event goes to the Listeners and the
 * SongListeners, with the song it concerns; Progress comes four times a second while playing.
 * Each song loaded counts as a play on the server, and Playcount brings back the new count.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayer";

    public enum Event {
        Started,
        Pausing,
        Stopping,
        Progress,
        Error,
        Destroying,
        Playcount
    }

    public interface Listener {
        void OnAudioPlayerEvent(AudioPlayer player, Event event, SongInfo song);

        AudioPlayer GetPlayer();

        void SetPlayer(AudioPlayer player);
    }

    public interface SongListener {
        SongInfo GetListenedSong();

        AudioPlayer GetPlayer();

        void OnAudioPlayerSongEvent(AudioPlayer player, Event event, SongInfo song);

        void SetPlayer(AudioPlayer player);
    }

    private final ArrayList<Listener> listeners = new ArrayList<>();
    private final ArrayList<SongListener> songListeners = new ArrayList<>();
    /**
     * Bound to the main looper, so progress ticks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener();
    private MediaPlayer mediaPlayer = null;
    private SongInfo song = null;
    private List<SongInfo> playlist = null;
    private int playlistPosition = -1;
    private boolean preparing = false;
    private boolean pendingSeek = false;
    private double seekFraction = 0;

    /**
     * Re-posts itself every 250 ms only while the player reports playing, so a pause or the end of
     * the song also ends the chain.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Send(Event.Progress, song);
                handler.postDelayed(this, 250);
            }
        }
    };

    public void AddListener(Listener l) {
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public void RemoveListener(Listener l) {
        listeners.remove(l);
    }

    public void AddSongListener(SongListener l) {
        if (!songListeners.contains(l))
            songListeners.add(l);
    }

    public void RemoveSongListener(SongListener l) {
        songListeners.remove(l);
    }

    private void Send(Event event, SongInfo s) {
        // Events for no song are dropped; a Destroy before anything was played sends nothing.
        if (s == null)
            return;
        // Copies are iterated so a listener may add or remove listeners from inside its callback.
        for (Listener l : new ArrayList<>(listeners))
            l.OnAudioPlayerEvent(this, event, s);
        for (SongListener l : new ArrayList<>(songListeners))
            l.OnAudioPlayerSongEvent(this, event, s);
    }

    /** True while a song is loading or playing. */
    public boolean IsPlaying() {
        // A loading song counts as playing, so Pause and IsPlaying(song) treat it as such.
        return mediaPlayer != null && (preparing || mediaPlayer.isPlaying());
    }

    public boolean IsPlaying(SongInfo s) {
        return IsPlaying() && SongInfo.IsSameSong(song, s);
    }

    public SongInfo GetPlayingSong() {
        return song;
    }

    /** The position in the song, 0 to 1. */
    public double GetProgress() {
        // Zero while loading or when the duration is unknown; otherwise 30000 ms into 120000 ms
        // gives 0.25.
        if (mediaPlayer == null || preparing || mediaPlayer.getDuration() <= 0)
            return 0;
        return (double) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
    }

    /** Plays the song at position and goes on through the list. */
    public boolean Play(List<SongInfo> list, int position) {
        if (list == null || position < 0 || position >= list.size())
            return false;
        // Play(SongInfo) clears the playlist, so the list and position are stored only after it
        // succeeds.
        if (!Play(list.get(position)))
            return false;
        playlist = list;
        playlistPosition = position;
        return true;
    }

    /**
     * Starts the song, or resumes it when it is the paused one. False when it has nothing to play.
     */
    public boolean Play(SongInfo s) {
        if (!SongInfo.Valid(s) || s.filename == null || s.filename.isEmpty())
            return false;
        playlist = null;
        // The same song, loaded and not loading, continues from its current position; the new
        // instance replaces the stored one.
        if (mediaPlayer != null && SongInfo.IsSameSong(song, s) && !preparing) {
            song = s;
            mediaPlayer.start();
            OnStarted();
            return true;
        }
        // Listeners hear Stopping for the previous song before the new one is stored.
        Stop();
        song = s;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(s.filename);
            // Set before prepareAsync so IsPlaying is already true; if either call throws, Release
            // clears the half-built player.
            preparing = true;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "Cannot play " + s.filename + ": " + e);
            Release();
            Send(Event.Error, s);
            return false;
        }
        return true;
    }

    public void Pause() {
        if (!IsPlaying())
            return;
        // A loading player cannot be paused, so it is stopped, and listeners get Stopping instead
        // of Pausing.
        if (preparing) {
            Stop();
            return;
        }
        mediaPlayer.pause();
        handler.removeCallbacks(progressTick);
        Send(Event.Pausing, song);
    }

    public void Stop() {
        if (mediaPlayer == null)
            return;
        Release();
        Send(Event.Stopping, song);
    }

    /** Seeks to a fraction (0 to 1) of the song; before it is loaded, once it is. */
    public void SeekTo(double fraction) {
        if (mediaPlayer == null)
            return;
        if (preparing) {
            pendingSeek = true;
            seekFraction = fraction;
            return;
        }
        // A fraction of 0.5 of a 200000 ms song seeks to 100000 ms; a Progress event follows at
        // once.
        mediaPlayer.seekTo((int) (fraction * mediaPlayer.getDuration()));
        Send(Event.Progress, song);
    }

    /** Stops for good: the listeners hear Destroying and are dropped. */
    public void Destroy() {
        SongInfo s = song;
        Release();
        Send(Event.Destroying, s);
        // Cleared only after Destroying is sent, so every listener hears it once.
        listeners.clear();
        songListeners.clear();
        apiListener.CancelAllRequests();
    }

    private void Release() {
        handler.removeCallbacks(progressTick);
        preparing = false;
        pendingSeek = false;
        // Works with no player, so onError and Destroy can call it in any state.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
    }

    private void OnStarted() {
        Send(Event.Started, song);
        // Removing first keeps a single tick chain when Started is sent again on resume.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignores a callback from a player that is no longer the current one.
        if (mp != mediaPlayer)
            return;
        preparing = false;
        // A seek asked while loading is applied before playback starts.
        if (pendingSeek)
            mp.seekTo((int) (seekFraction * mp.getDuration()));
        pendingSeek = false;
        mp.start();
        OnStarted();
        // The played song is captured because the reply may come after another song has started,
        // and its count belongs to this one; a missing field keeps the old count.
        final SongInfo played = song;
        SongtreeApi.Call(apiListener, new SongtreeApi.Reply() {
            @Override
            public void Deliver(SongtreeApi.RequestListener l, Object r) {
                if (r == null)
                    return;
                played.playCount = SongtreeApi.Obj(r).optInt("playCount", played.playCount);
                Send(Event.Playcount, played);
            }
        }, "playcount", "id", played.id);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        List<SongInfo> list = playlist;
        // A three-song list at position 2 gives next 3, so playback ends; with no playlist it just
        // stops, and if the next song cannot play the list ends there.
        int next = playlistPosition + 1;
        Stop();
        if (list != null && next < list.size())
            Play(list, next);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error " + what + "/" + extra + " playing " + (song == null ? "" : song.filename));
        SongInfo s = song;
        Release();
        Send(Event.Error, s);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and move on to the next song.
        return true;
    }
}
