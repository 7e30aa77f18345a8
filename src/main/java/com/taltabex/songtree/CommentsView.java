/*
 * Lists a song's comments and posts new ones through SongtreeApi. SetSongInfo stores the song,
 * shows or hides the input row by login state, and calls Load, which fetches "comments" for the
 * song id, replaces the list contents and refreshes the adapter. Send posts "comment" with the
 * text and the user token, then clears the field and reloads on success. Every request uses
 * apiListener, so Load and Clear cancel whatever is in flight, including a pending send.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The comments of a song, oldest first, above a field to write a new one (shown when logged in).
 */
public class CommentsView extends LinearLayout implements View.OnClickListener {
    public interface Listener {
        void OnCommentAvatarClicked(CommentInfo comment);
    }

    private final ListView list;
    private final EditText field;
    private final Button send;
    private final ArrayList<CommentInfo> comments = new ArrayList<>();
    private Listener listener = null;
    private SongInfo song = null;

    /**
     * A plain listener: results come back through each call's Reply.Deliver.
     */
    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            return comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return comments.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when it is a CommentInfoView. New rows capture the listener in
            // effect at that moment, so SetListener should run before the list fills.
            CommentInfoView v = convertView instanceof CommentInfoView ? (CommentInfoView) convertView
                    : new CommentInfoView(getContext(), listener);
            v.SetCommentInfo(comments.get(position));
            return v;
        }
    };

    public CommentsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        list = new ListView(context);
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout row = new LinearLayout(context);
        field = new EditText(context);
        field.setHint(R.string.community_write_comment);
        row.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        send = new Button(context);
        send.setText(R.string.community_send);
        send.setOnClickListener(this);
        row.addView(send);
        addView(row);
        // Login state is checked here and again in SetSongInfo, so the input row follows the state
        // at the time each song is loaded.
        row.setVisibility(SongtreeApi.HaveUserToken() ? VISIBLE : GONE);
    }

    public ListView GetListView() {
        return list;
    }

    public void SetListener(Listener l) {
        listener = l;
    }

    public void SetSongInfo(SongInfo s) {
        song = s;
        ((View) field.getParent()).setVisibility(SongtreeApi.HaveUserToken() ? VISIBLE : GONE);
        Load();
    }

    private void Load() {
        apiListener.CancelAllRequests();
        // For an invalid song, pending requests are still cancelled, but the comments already
        // listed stay.
        if (!SongInfo.Valid(song))
            return;
        SongtreeApi.Call(apiListener, new SongtreeApi.Reply() {
            @Override
            public void Deliver(SongtreeApi.RequestListener l, Object r) {
                // The clear happens inside the reply, so the old comments stay on screen until the
                // new ones arrive.
                comments.clear();
                ArrayList<CommentInfo> got = SongtreeApi.List(r, new SongtreeApi.Item<CommentInfo>() {
                    @Override
                    public CommentInfo From(JSONObject o) {
                        return CommentInfo.FromJSON(o);
                    }
                });
                // A null parse result leaves the list empty.
                if (got != null)
                    comments.addAll(got);
                adapter.notifyDataSetChanged();
            }
        }, "comments", "id", song.id);
    }

    public void Clear() {
        apiListener.CancelAllRequests();
        comments.clear();
        adapter.notifyDataSetChanged();
    }

    public void ClearCommentField() {
        field.setText("");
    }

    @Override
    public void onClick(View v) {
        String text = field.getText().toString().trim();
        // Whitespace is trimmed, so blank text is never sent.
        if (text.isEmpty() || !SongInfo.Valid(song))
            return;
        // Disabled until the reply arrives, so a second tap cannot post the comment twice.
        send.setEnabled(false);
        SongtreeApi.Call(apiListener, new SongtreeApi.Reply() {
            @Override
            public void Deliver(SongtreeApi.RequestListener l, Object r) {
                send.setEnabled(true);
                // A null reply is treated as a failure: the text stays in the field so the user
                // can send it again.
                if (r == null)
                    return;
                ClearCommentField();
                Load();
            }
        }, "comment", "id", song.id, "text", text, "token", SongtreeApi.GetUserToken());
    }
}
