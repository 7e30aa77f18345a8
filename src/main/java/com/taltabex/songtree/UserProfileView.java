/*
 * Shows one user's page and keeps it in step with the server. SetUser clears the view and asks
 * SongtreeApi for the user's info through apiListener. The reply fills the name, the follow label,
 * the avatar, both avatar lists and the song list. Clicks go through onClick: Top Artists starts a
 * search whose results reach the Listener through OnSearchResponse, and the other buttons and
 * lists need a loaded userInfo and a set Listener. The shared state is userInfo, which is null
 * until a reply arrives, and mine, which SetUser sets and the reply and clicks read.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

import java.util.List;

/**
 * A user's page: avatar and name, follow and message buttons (the inbox on one's own page), who
 * follows the user and whom the user follows, the Top Artists chart, and the user's songs.
 */
public class UserProfileView extends LinearLayout implements View.OnClickListener {
    /**
     * Callbacks the host uses to open lists, the inbox or a conversation; only
     * OnTopUserListReceived can fire before the user's info has arrived.
     */
    public interface Listener {
        void OnFollowersListClicked(UserProfileView view);

        void OnFollowingListClicked(UserProfileView view);

        void OnTopUserListReceived(UserProfileView view, List<SearchResult> results);

        void OnGoToInboxClicked();

        void OnGoToMessagesClicked(String name, int id);
    }

    private Listener listener = null;
    private UserInfo userInfo = null;
    /**
     * True when the page shows the logged-in user: the follow button is hidden, the message button
     * opens the inbox, and the reply is cached in CommunityActivity.lastUserInfo.
     */
    private boolean mine = false;
    private final ImageView avatar;
    private final TextView name;
    private final Button follow, message, topArtists;
    private final AvatarListView followers, followed;
    private final SongListView songs;

    /**
     * Every request this view makes reports here, and SetUser calls CancelAllRequests on this
     * listener before it asks for a new user.
     */
    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnUserInfoReceived(int error, UserInfo u) {
            // On an error the view stays as SetUser left it: empty name, userInfo null, so onClick
            // ignores everything but Top Artists.
            if (error != 0 || u == null)
                return;
            userInfo = u;
            // The cache lets a later SetUser with this user's numeric id be recognized as the own
            // page.
            if (mine)
                CommunityActivity.lastUserInfo = u;
            name.setText(u.screenname);
            follow.setText(u.following ? R.string.community_unfollow : R.string.community_follow);
            // When GetImage returns false the default picture is set; otherwise the picture
            // arrives later through OnImageReceived.
            if (!SongtreeApi.GetImage(u.avatar, u.id, this))
                avatar.setImageResource(R.drawable.default_avatar);
            followers.ShowFollowers(u.id);
            followed.ShowFollowing(u.id);
            if (mine)
                songs.ShowListMySongs();
            else
                songs.ShowListByArtist(u.id);
        }

        @Override
        void OnImageReceived(boolean success, String localPath, int tag) {
            // A failed download leaves whatever picture is already shown.
            if (success)
                avatar.setImageURI(Uri.parse(localPath));
        }

        @Override
        void OnSearchResponse(SongtreeApi.SearchAction action, String artistId, String query, List<SearchResult> results) {
            if (listener != null && results != null)
                listener.OnTopUserListReceived(UserProfileView.this, results);
        }
    };

    public UserProfileView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.songtree_background));
        int p = RenderingUtils.DipToPix(6);
        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setPadding(p, p, p, p);
        int size = RenderingUtils.DipToPix(64);
        avatar = new ImageView(context);
        avatar.setImageResource(R.drawable.default_avatar);
        top.addView(avatar, new LayoutParams(size, size));
        name = new TextView(context);
        name.setTextSize(20);
        name.setTextColor(getResources().getColor(R.color.songtree_text));
        name.setPadding(p, 0, p, 0);
        // Width 0 with weight 1 gives the name all the row's spare width, so the buttons sit at
        // the row's end.
        top.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        follow = AddButton(top, R.string.community_follow);
        message = AddButton(top, R.string.community_message);
        topArtists = AddButton(top, R.string.community_top_artists);
        addView(top);
        followers = new AvatarListView(context);
        followers.setOnClickListener(this);
        addView(followers);
        followed = new AvatarListView(context);
        followed.setOnClickListener(this);
        addView(followed);
        songs = new SongListView(context, SongFilter.Artist);
        songs.header.setVisibility(GONE);
        // Height 0 with weight 1 makes the song list fill the height left below the top row and
        // the two avatar lists.
        addView(songs, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private Button AddButton(LinearLayout row, int text) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(this);
        row.addView(b);
        return b;
    }

    /** id 0 is the logged-in user. */
    public void SetUser(int id) {
        apiListener.CancelAllRequests();
        // SetUser(0) gives mine true and requests id -1; SetUser(42) gives mine true only if
        // lastUserInfo.id is 42.
        mine = id == 0 || (CommunityActivity.lastUserInfo != null && CommunityActivity.lastUserInfo.id == id);
        userInfo = null;
        name.setText("");
        // Following needs a token and another user's page; messaging needs only a token.
        follow.setVisibility(mine || !SongtreeApi.HaveUserToken() ? GONE : VISIBLE);
        message.setText(mine ? R.string.community_inbox : R.string.community_message);
        message.setVisibility(SongtreeApi.HaveUserToken() ? VISIBLE : GONE);
        SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), id == 0 ? -1 : id, apiListener);
    }

    public void SetListener(Listener l) {
        listener = l;
    }

    public SongListView GetSongListView() {
        return songs;
    }

    public UserInfo GetUserInfo() {
        return userInfo;
    }

    public AvatarListView GetFollowers() {
        return followers;
    }

    public AvatarListView GetFollowing() {
        return followed;
    }

    @Override
    public void onClick(View v) {
        if (v == topArtists) {
            // Overall time window and the first Genre constant; this runs even with no user loaded
            // or no Listener.
            SongtreeApi.SearchTopArtist(SongtreeApi.SearchAction.TopArtists, "", "", apiListener,
                    SongtreeApi.SearchRequest.TimeWindowSearch.Overall, null, SongtreeApi.SearchRequest.Genre.values()[0]);
            return;
        }
        if (userInfo == null || listener == null)
            return;
        if (v == followers)
            listener.OnFollowersListClicked(this);
        else if (v == followed)
            listener.OnFollowingListClicked(this);
        else if (v == message && mine)
            listener.OnGoToInboxClicked();
        else if (v == message)
            listener.OnGoToMessagesClicked(userInfo.screenname, userInfo.id);
        else if (v == follow) {
            // The label flips at once: with following false, it shows unfollow and sends follow=1,
            // and the reply's "following" field then sets the final state.
            userInfo.following = !userInfo.following;
            follow.setText(userInfo.following ? R.string.community_unfollow : R.string.community_follow);
            SongtreeApi.Call(apiListener, new SongtreeApi.Reply() {
                @Override
                public void Deliver(SongtreeApi.RequestListener l, Object r) {
                    // A null reply keeps the flipped state already shown.
                    if (r == null)
                        return;
                    userInfo.following = SongtreeApi.Obj(r).optBoolean("following");
                    follow.setText(userInfo.following ? R.string.community_unfollow : R.string.community_follow);
                    // The followers list is reloaded because this follow or unfollow changes it.
                    followers.ShowFollowers(userInfo.id);
                }
            }, "follow", "id", userInfo.id, "follow", userInfo.following ? 1 : 0, "token", SongtreeApi.GetUserToken());
        }
    }
}
