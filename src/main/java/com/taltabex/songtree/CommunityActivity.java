/*
 * Fragment that hosts the community UI: a scrolling row of tab buttons above a holder, into which
 * a child CommunityContentFragment tagged "songtree_content" is added. onActivityCreated creates
 * the AudioPlayer, reuses an existing content fragment or picks a first page from the cover artist
 * filter or the activity's intent, wires in the listeners and player, and fetches the logged-in
 * user into lastUserInfo. Tabs, new intents, back presses and logout are all routed to the content
 * fragment, and onDestroy unregisters from logout and destroys the player.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.taltabex.common.Intents;
import com.taltabex.common.utils.nTrackUtils;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.dummy.CoverArtistItemsList;

import java.util.ArrayList;
import java.util.List;

/**
 * The Songtree community browser, a fragment: in the studio's right pane or alone in
 * CommunityActivityFullscreen. A row of tabs above CommunityContentFragment, which shows the
 * pages; this fragment gives it the audio player, the login dialog and the recorder.
 */
public class CommunityActivity extends Fragment implements CommunityContentFragment.Listener,
        SongtreeCoverListFragment.OnCoverListFragmentInteractionListener, DiapasonApp.LogoutListener {
    private static final String TAG = "CommunityActivity";
    static final String ACTION_GOT_NOTIFICATION = "com.taltabex.songtree.GOT_NOTIFICATION";
    static final String ACTION_SHOW_MY_SONGS = "com.taltabex.songtree.SHOW_MY_SONGS";

    public interface SongInfoDelegate {
        void songInfoUpdated(SongInfo song);
    }

    /** Views showing a song hear here of a newer copy of it. */
    public static final List<SongInfoDelegate> onSongInfoUpdated = new ArrayList<>();

    /** The logged-in user, as last fetched. */
    public static UserInfo lastUserInfo = null;

    private CommunityContentFragment content = null;
    private AudioPlayer player = null;
    /**
     * -1 means no filter. Set before onActivityCreated, it picks the first page; set later, it
     * loads the page at once.
     */
    private int coverArtistId = -1;

    private final SongtreeApi.RequestListener userListener = new SongtreeApi.RequestListener() {
        @Override
        void OnUserInfoReceived(int error, UserInfo info) {
            // Only a successful, valid reply overwrites lastUserInfo; a failure keeps the previous
            // value.
            if (error == 0 && info != null && info.valid)
                lastUserInfo = info;
        }
    };

    /** The intents the community answers: a push notification, a song page link, My songs. */
    public static boolean IsIntentForMe(Activity activity, Intent intent) {
        // A null intent is never handled. Otherwise either community action or a link with a
        // positive song id counts.
        if (intent == null)
            return false;
        String action = intent.getAction();
        return ACTION_GOT_NOTIFICATION.equals(action) || ACTION_SHOW_MY_SONGS.equals(action) || SongIdOf(intent) > 0;
    }

    /** The song of a song page link (http://web/song/ID/...), or 0. */
    static int SongIdOf(Intent intent) {
        // For the path /song/123/title the segments are song, 123 and title, so this returns 123.
        // Both /song/abc and a path ending in song return 0. Only the first "song" segment is
        // looked at.
        Uri data = intent.getData();
        List<String> path = data == null ? null : data.getPathSegments();
        int i = path == null ? -1 : path.indexOf("song");
        if (i < 0 || i + 1 >= path.size())
            return 0;
        try {
            return Integer.parseInt(path.get(i + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** After an upload (and its invitations) the community shows the user's songs. */
    public static void OnSongUploaded(Activity activity) {
        // A fresh screen opens on the MyProfile page; a screen already running loads My songs
        // through onNewIntent.
        activity.startActivity(new Intent(activity, CommunityActivityFullscreen.class).setAction(ACTION_SHOW_MY_SONGS));
    }

    public static void OnShareButtonClicked(Context context, String source) {
        Log.d(TAG, "Share from " + source);
        // The source is only logged.
        Intents.ShareLink(nTrackUtils.GetActivityFromContext(context), "Make music with me on Songtree", SongtreeUrl.GetWeb(), 0);
    }

    /** The first page lists this cover artist's songs; -1 for none. */
    public void setCoverArtistIdToFilter(int id) {
        coverArtistId = id;
        // The page loads only once the content view exists; before that, onActivityCreated uses
        // the stored id. A negative id is stored but changes no page.
        if (id >= 0 && content != null && content.getView() != null)
            content.LoadCoverArtistPage(id, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(getResources().getColor(R.color.songtree_background));
        HorizontalScrollView scroll = new HorizontalScrollView(getActivity());
        LinearLayout tabs = new LinearLayout(getActivity());
        // A tab's index is its position in this array, and OnTabClicked maps indexes to pages, so
        // the array's order must match that switch.
        String[] names = getResources().getStringArray(R.array.community_tabs);
        for (int i = 0; i < names.length; i++) {
            final int tab = i;
            Button b = new Button(getActivity());
            b.setText(names[i]);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnTabClicked(tab);
                }
            });
            tabs.addView(b);
        }
        scroll.addView(tabs);
        root.addView(scroll);
        LinearLayout holder = new LinearLayout(getActivity());
        // The holder's id is the container onActivityCreated adds the content fragment into.
        holder.setId(R.id.community_content);
        root.addView(holder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player is kept while this fragment instance lives, even when its view is made again.
        if (player == null)
            player = new AudioPlayer();
        // When the child fragment manager already holds the content fragment, as after a restore,
        // it is reused and not added again.
        CommunityContentFragment found = (CommunityContentFragment) getChildFragmentManager().findFragmentByTag("songtree_content");
        content = found;
        if (content == null) {
            Intent intent = getActivity().getIntent();
            int songId = intent == null ? 0 : SongIdOf(intent);
            // Checked in this order: cover artist filter, notification, My songs, song link, and
            // then the default page.
            if (coverArtistId >= 0)
                content = CommunityContentFragment.Create(Page.CoverArtistFilter, coverArtistId);
            else if (intent != null && ACTION_GOT_NOTIFICATION.equals(intent.getAction()))
                content = CommunityContentFragment.Create(Page.Notifications, 0);
            else if (intent != null && ACTION_SHOW_MY_SONGS.equals(intent.getAction()))
                content = CommunityContentFragment.Create(Page.MyProfile, 0);
            else if (songId > 0)
                content = CommunityContentFragment.Create(Page.SongFocus, songId);
            else
                content = new CommunityContentFragment();
        }
        // A new page gets its listeners and player before it is added and its view is made.
        content.SetCommunityListener(this);
        content.SetListener(this);
        content.SetPlayer(player);
        // commitNow attaches the fragment before this method goes on, so later calls can reach it.
        if (found == null)
            getChildFragmentManager().beginTransaction().add(R.id.community_content, content, "songtree_content").commitNow();
        // User info is refreshed only when a token is stored.
        if (SongtreeApi.HaveUserToken())
            SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, userListener);
        DiapasonApp.AddLogoutListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the AddLogoutListener call in onActivityCreated.
        DiapasonApp.RemoveLogoutListener(this);
        userListener.CancelAllRequests();
        if (player != null)
            player.Destroy();
        player = null;
    }

    @Override
    public void OnLogout() {
        lastUserInfo = null;
        // content is set before the logout listener is registered, so it is non-null here.
        content.Logout();
    }

    public CommunityContentFragment GetContentFragment() {
        return content;
    }

    /** Opens a tab's page; the cover list, shown over the pages, gives way to the others. */
    void OnTabClicked(int tab) {
        // Tab 3 is the cover list; every other tab closes it first.
        if (tab != 3)
            content.CloseCoversList();
        switch (tab) {
            case 0: content.LoadSongsPage(); break;
            case 1: content.LoadGenresPage(); break;
            case 2: content.LoadLoopsPage(); break;
            case 3: content.ShowCoversList(false); break;
            case 4: content.ShowSearchView(); break;
            case 5: content.LoadMySongsPage(); break;
            case 6: content.LoadNotificationsPage(); break;
            case 7: content.LoadMessagesPage(); break;
            case 8: content.ShowSongPicker(true); break;
            // Any index past 8 opens the info page.
            default: content.LoadInfoPage(); break;
        }
    }

    @Override
    public void OnContentFragmentPageShown(CommunityContentFragment fragment, Page page) {
        Log.d(TAG, "Page shown: " + page);
    }

    @Override
    public void onCoverListFragmentInteraction(CoverArtistItemsList.CoverArtistItem item, boolean wantVocals) {
        content.LoadCoverArtistPage(item.id, wantVocals);
    }

    /** A notification or link reaching the running community opens its page. */
    public void onNewIntent(Intent intent) {
        // Before onActivityCreated, content is null and the intent is skipped here; the page is
        // then picked from the activity's intent during creation.
        if (content == null || intent == null)
            return;
        int songId = SongIdOf(intent);
        // Same checks as at creation, without the cover artist filter.
        if (ACTION_GOT_NOTIFICATION.equals(intent.getAction()))
            content.LoadNotificationsPage();
        else if (ACTION_SHOW_MY_SONGS.equals(intent.getAction()))
            content.LoadMySongsPage();
        else if (songId > 0)
            content.ShowSongFocus(songId);
    }

    /** True when the community went back itself: from the cover list, or a page. */
    public boolean onBackPressed() {
        // The cover list is detected by its fragment tag.
        if (content != null && getChildFragmentManager().findFragmentByTag("songtree_covers_fragment") != null) {
            content.CloseCoversList();
            return true;
        }
        // False tells the host activity to handle back itself.
        return content != null && content.OnBackPressed();
    }

    public void ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode mode) {
        ShowLoginDialog(mode, true);
    }

    public void ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode mode, boolean cancelable) {
        SongtreeLoginDialog.CreateAndShow(getActivity(), new SongtreeLoginDialog.SongActionContinuation() {
            @Override
            public void OnLoginSuccessful() {
                // After login, lastUserInfo is refreshed with the new token, using the same -1 as
                // onActivityCreated.
                SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, userListener);
            }
        }, mode, cancelable);
    }

    /** Hands the song to the studio, to record over it. */
    public void OnRecClicked(String songId, String filename, String filename2) {
        Activity activity = getActivity();
        // CLEAR_TOP with SINGLE_TOP brings a running studio to the front and closes the activities
        // above it, passing this intent to its onNewIntent.
        Intent intent = new Intent().setClassName(activity, "com.taltabex.studio.StudioActivity")
                .putExtra(SongtreeUtils.EXTRA_PARENT_ID, songId).putExtra(SongtreeUtils.EXTRA_PARENT_FILE, filename).putExtra(SongtreeUtils.EXTRA_PARENT_SYNC, filename2)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        // Only the fullscreen screen is closed; in the studio's pane the community stays.
        if (activity instanceof CommunityActivityFullscreen)
            activity.finish();
    }
}
