/*
 * Builds a horizontal mini player bar in code and keeps it in step with an AudioPlayer. SetPlayer
 * moves this view's subscription from the old player to the new one, and every player event except
 * Progress redraws the title, the play button state and the avatar for the song that event
 * carries. The play button drives the player directly, while taps on the avatar, the overdub
 * button or the rest of the panel go out to one Listener as an Event.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateImageButton;

/**
 * The mini player panel: the playing song's artist avatar, title and artist, a play/pause button
 * and an overdub button. A tap elsewhere on the panel sends Panel.
 */
public class AudioPlayerView extends LinearLayout implements AudioPlayer.Listener, View.OnClickListener {
    public enum Event {
        Panel,
        Overdub,
        Avatar
    }

    public interface Listener {
        void OnAudioPlayerViewEvent(AudioPlayerView view, Event event);
    }

    private AudioPlayer player = null;
    private Listener listener = null;
    private ImageView avatar;
    private TextView title;
    private TristateImageButton play;
    private Button overdub;
    /**
     * Ignores the tag, so any successful image reply replaces the avatar; Refresh cancels older
     * requests before it asks for a new one.
     */
    private final SongtreeApi.RequestListener imageListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean success, String localPath, int tag) {
            if (success)
                avatar.setImageURI(android.net.Uri.parse(localPath));
        }
    };

    public AudioPlayerView(Context context) {
        super(context);
        Init();
    }

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    /**
     * Shared by both constructors. Avatar and play are squares of the same 40dp size, and the
     * overdub button takes that size as its height.
     */
    private void Init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.songtree_background_bright));
        int p = RenderingUtils.DipToPix(4);
        setPadding(p, p, p, p);
        int size = RenderingUtils.DipToPix(40);
        avatar = new ImageView(getContext());
        avatar.setImageResource(R.drawable.default_avatar);
        avatar.setOnClickListener(this);
        addView(avatar, new LayoutParams(size, size));
        title = new TextView(getContext());
        title.setTextColor(getResources().getColor(R.color.songtree_text));
        title.setPadding(p, 0, p, 0);
        // Zero width with weight 1 lets the title take whatever width is left after the avatar,
        // play and overdub.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        play = new TristateImageButton(getContext());
        play.SetDrawableResource(Tristate.State.Normal, R.drawable.play_stream);
        play.SetDrawableResource(Tristate.State.Waiting, R.drawable.wait_stream);
        play.SetDrawableResource(Tristate.State.Checked, R.drawable.pause_stream);
        play.setOnClickListener(this);
        addView(play, new LayoutParams(size, size));
        overdub = new Button(getContext());
        overdub.setText(R.string.community_overdub);
        overdub.setOnClickListener(this);
        addView(overdub, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
        // The panel listens to itself, so a tap outside the children reaches onClick and goes out
        // as Panel.
        setOnClickListener(this);
    }

    /**
     * Leaves the old player before taking the new one, so this view never listens to two players.
     * Passing null detaches it and keeps the current display, because Refresh ignores a null song.
     */
    public void SetPlayer(AudioPlayer p) {
        if (player != null)
            player.RemoveListener(this);
        player = p;
        if (player != null)
            player.AddListener(this);
        Refresh(player == null ? null : player.GetPlayingSong());
    }

    @Override
    public AudioPlayer GetPlayer() {
        return player;
    }

    public void SetListener(Listener l) {
        listener = l;
    }

    /**
     * A null song leaves the panel as it is. This reads this.player, so it needs a player to be
     * set whenever a song is passed.
     */
    private void Refresh(SongInfo song) {
        if (song == null)
            return;
        title.setText(song.name + "\n" + song.screenname);
        play.SetState(player.IsPlaying(song) ? Tristate.State.Checked : Tristate.State.Normal);
        imageListener.CancelAllRequests();
        // When GetImage returns false, the default avatar is shown; otherwise the image arrives
        // later through imageListener.
        if (!SongtreeApi.GetImage(song.member_avatar, song.memberId, imageListener))
            avatar.setImageResource(R.drawable.default_avatar);
    }

    @Override
    public void OnAudioPlayerEvent(AudioPlayer p, AudioPlayer.Event event, SongInfo song) {
        // Progress events are skipped so the title and image are not rebuilt on every position
        // tick.
        if (event != AudioPlayer.Event.Progress)
            Refresh(song);
    }

    @Override
    public void onClick(View v) {
        // Pauses while playing; otherwise it replays the current song and shows Waiting when Play
        // accepts it. The Checked state then comes from the next player event through Refresh.
        if (v == play) {
            if (player == null)
                return;
            if (player.IsPlaying())
                player.Pause();
            else if (player.Play(player.GetPlayingSong()))
                play.SetState(Tristate.State.Waiting);
            // Returning here keeps play taps from ever reaching the listener.
            return;
        }
        if (listener != null)
            listener.OnAudioPlayerViewEvent(this, v == avatar ? Event.Avatar : v == overdub ? Event.Overdub : Event.Panel);
    }
}
