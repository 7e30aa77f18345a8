/*
 * Shows one delete button for a song. A click asks for confirmation, then sends a deletesong
 * request with the song id and the stored user token, and a successful reply reaches the listener
 * as Action.Delete. Nothing happens until SetSongInfo has given a valid song.
 */
package com.taltabex.songtree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * The owner's settings of a song: deleting it from the server, after a confirmation. The listener
 * hears of each change made.
 */
public class SongSettingsView extends LinearLayout implements View.OnClickListener {
    public enum Action {
        Delete
    }

    public interface Listener {
        void OnSongSettingsChanged(SongSettingsView view, Action action);
    }

    private Listener listener = null;
    private SongInfo song = null;
    private final Button delete;
    /**
     * One listener shared by every delete request this view starts; replies come back through it
     * on the UI thread.
     */
    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener();

    public SongSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delete = new Button(context);
        delete.setText(R.string.community_delete_song);
        delete.setOnClickListener(this);
        addView(delete);
    }

    public void SetSongInfo(SongInfo s) {
        song = s;
    }

    public void SetListener(Listener l) {
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // A null or invalid song, including one never set, makes the click do nothing.
        if (!SongInfo.Valid(song))
            return;
        // Captured so that a SetSongInfo call while the dialog is open does not change which song
        // gets deleted.
        final SongInfo toDelete = song;
        new AlertDialog.Builder(getContext())
                .setMessage(getResources().getString(R.string.community_delete_song_confirm, toDelete.name))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SongtreeApi.Call(apiListener, new SongtreeApi.Reply() {
                            @Override
                            public void Deliver(SongtreeApi.RequestListener l, Object r) {
                                // Null means the request or its reply failed, including a server
                                // reply carrying an error key; any other reply is taken as
                                // success.
                                if (r == null) {
                                    Toast.makeText(getContext(), R.string.community_delete_song_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Read at delivery time, so a listener set or cleared while the
                                // request was running is the one that hears of it.
                                if (listener != null)
                                    listener.OnSongSettingsChanged(SongSettingsView.this, Action.Delete);
                            }
                        }, "deletesong", "id", toDelete.id, "token", SongtreeApi.GetUserToken());
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
