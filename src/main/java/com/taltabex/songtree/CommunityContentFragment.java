/*
 * Shows the community pages (song lists, song focus, profiles, notifications, messages, search,
 * results, invite, info, picker) one at a time by swapping Views into the single content_view slot
 * and tagging each with its Page value. Every Show* method finds the page's View, reuses it or
 * builds it, pushes a BackStackData record, wires listeners and the shared AudioPlayer, then tells
 * the page Listener. OnBackPressed pops records and rebuilds the earlier page from the stored
 * parameters through ReloadView. A wizard fragment and a covers fragment can be laid over the
 * content; the showingFragment flag tracks this and content_view is hidden meanwhile. The audio
 * player panel appears when playback starts and hides 2500 ms after a pause or stop. Page, song
 * list and server state go into the saved instance Bundle and are restored in onViewCreated.
 */
package com.taltabex.songtree;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.taltabex.common.Intents;
import com.taltabex.common.nTrackLog;
import com.taltabex.diapason.DiapasonApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One fragment receives the callbacks of every hosted view and of the player, so it routes all
 * page navigation; views only raise events and this class decides which page comes next.
 */
public class CommunityContentFragment extends Fragment implements AudioPlayer.Listener, AudioPlayerView.Listener, CommentsView.Listener, InviteView.Listener, MessageInfoView.Listener, MessagesConversationView.Listener, MessagesFeedInfoView.Listener, NotificationInfoView.Listener, SongDetailView.Listener, SongFilterView.Listener, SongListItem.SongListItemListener, UserProfileView.Listener {

    /**
     * Receives one call each time a page is put in the content slot, with the Page value naming
     * what is now visible.
     */
    public interface Listener
    {
        void OnContentFragmentPageShown(CommunityContentFragment fragment, Page page);
    }

    /**
     * Bundle key for whether the wizard fragment was on screen at save time; onViewCreated reopens
     * the wizard when this or StateShowingCover is true.
     */
    static final String StateShowingWizardFragment = "StateShowingWizardFragment";
    static final String StateShowingCover = "StateShowingCover";
    static final String StateViewMode = "StateViewMode";

    private static final String TAG = "Content fragment";

    /**
     * Activity that handles login dialogs and recording requests; it must be set through
     * SetCommunityListener before those paths run.
     */
    CommunityActivity communityListener;

    private Listener listener = null;
    private Handler hidePlayerPanelHandler;

    /**
     * True while the wizard or another overlay replaces the content view; ShowView checks it so
     * that showing any page first closes the wizard.
     */
    boolean showingFragment = false;

    private AudioPlayer player = null;

    /**
     * Navigation history; the last element is the current page and OnBackPressed pops from the
     * end. Consecutive records with the same tag are merged by AddToBackStack.
     */
    private ArrayList<BackStackData> backStack = new ArrayList<BackStackData>();

    /**
     * Views that were swapped out of the content slot, keyed by their Page tag, so returning to a
     * page reuses its View instead of rebuilding it; cleared in onDestroyView.
     */
    private Map<Object, View> storedViews = new HashMap<Object, View>();

    public CommunityContentFragment()
    {
        // The instance outlives configuration changes, so backStack, player and lastFocusId
        // persist while the view hierarchy is rebuilt and storedViews is emptied.
        this.setRetainInstance(true);
    }

    /**
     * One back stack entry: the page tag plus only the parameters that ReloadView needs for that
     * page; the other fields keep their defaults.
     */
    private static class BackStackData
    {
        public Page tag = null;
        public int id = 0;
        public SongInfo songInfo = null;
        public String filterValue = "";
        public boolean showSongSettings = false;
        public List<SearchResult> searchResults=null;
        public SongFilter filter;
        public boolean isLoop;
        public SongSort sort;
        public SongType type;
        public String title;

        BackStackData(Page tag) { this.tag = tag; }
        BackStackData(Page tag, int id) { this.tag = tag; this.id = id; }
        BackStackData(Page tag, int id, boolean showSongSettings)
        {
            this.tag = tag;
            this.id = id;
            this.showSongSettings = showSongSettings;
        }
        BackStackData(Page tag, SongSort sort, SongFilter filter, String filterValue, SongType type)
        {
            this.tag = tag;
            this.sort = sort;
            this.filter = filter;
            this.filterValue = filterValue;
            this.type = type;
        }
        BackStackData(Page tag, SongFilter filter, boolean isLoop)
        {
            this.tag = tag;
            this.filter = filter;
            this.isLoop = isLoop;
        }
        BackStackData(Page tag, SongInfo song)
        {
            this.tag = tag;
            this.songInfo = song;
        }
        BackStackData(Page tag, List<SearchResult> searchResults, String title)
        {
            this.tag = tag;
            this.searchResults = searchResults;
            this.title = title;
        }
    }

    /**
     * Keeps at most one record per run of the same page: showing page B while B is on top
     * overwrites the top record, so re-showing with new parameters does not add a back step. A
     * null record is ignored.
     */
    private void AddToBackStack(BackStackData data)
    {
        if (data == null) return;
        // Example: stack [SongList, SongFocus(5)], then ShowSongFocus(9) replaces the top, giving
        // [SongList, SongFocus(9)], and one back press returns to the list.
        if (!backStack.isEmpty() && backStack.get(backStack.size() - 1).tag == data.tag)
        {
            backStack.set(backStack.size() - 1, data);
        }
        else
        {
            backStack.add(data);
        }
    }

    /**
     * Slides a child view in or out with the given animation resource; VisibilitySetter makes the
     * view visible when the animation starts, or gone when it ends.
     */
    private void AnimateView(int targetId, int animResId, boolean show)
    {
        Activity activity = getActivity();
        View view = FindView(targetId);
        if (activity == null || view == null) return;
        // Nothing to do when the view already has the wanted visibility.
        if ((view.getVisibility() == View.VISIBLE) == show) return;

        Animation anim = view.getAnimation();
        // An animation still running is left alone, so repeated calls do not restart it midway.
        if (anim != null && anim.hasStarted() && !anim.hasEnded()) return;

        anim = AnimationUtils.loadAnimation(activity, animResId);

        int visibility = show ? View.VISIBLE : View.GONE;

        anim.setAnimationListener(new VisibilitySetter(view, visibility));
        view.startAnimation(anim);
    }

    private void CallPageListener(Page tag)
    {
        if (listener != null) listener.OnContentFragmentPageShown(this, tag);
    }

    /**
     * Drops every pending hide of the player panel, including several queued by repeated pauses.
     */
    private void CancelPlayerViewHiding()
    {
        if (hidePlayerPanelHandler != null) hidePlayerPanelHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Rebuilds the page recorded on top of the back stack; returns false when the stack is empty
     * or the tag has no branch in ReloadView. onViewCreated uses this for the page seeded by
     * Create.
     */
    private boolean CheckReloadBackStackHead()
    {
        return !backStack.isEmpty() && ReloadView(backStack.get(backStack.size() - 1));
    }

    private void ClearBackStack()
    {
        backStack.clear();
    }

    private void ClearRecycledViews()
    {
        storedViews.clear();
    }

    /**
     * Builds a fragment whose back stack is already seeded with the requested start page; the page
     * itself is drawn once the view exists, in onViewCreated.
     */
    public static CommunityContentFragment Create(Page initialPage, int id)
    {
        Log.d("REQUESTDEBUG", "CommunityContentFragment.Create - " + initialPage.toString());
        CommunityContentFragment fragment = new CommunityContentFragment();
        fragment.initializeContent(initialPage, id);
        return fragment;
    }

    /**
     * Returns null, with a log entry, until onCreateView has produced the root view.
     */
    private View FindView(int resId)
    {
        if (getView() == null)
        {
            Log.e("", "FindView(id) error - fragment view null!");
            return null;
        }
        return getView().findViewById(resId);
    }

    /**
     * Finds a page by its Page tag among the views currently attached, which in practice means the
     * one in the content slot; pages swapped out are found through RecoverView instead.
     */
    private View FindView(Object tag)
    {
        if (getView() == null)
        {
            Log.e("", "FindView(tag) error - fragment view null!");
            return null;
        }
        return getView().findViewWithTag(tag);
    }

    private SongListView GetSongListView()
    {
        return (SongListView)FindView(Page.SongList);
    }

    /**
     * Runs hidePlayerPanel after 2500 ms; a Started event before then cancels it through
     * CancelPlayerViewHiding.
     */
    private void HidePlayerViewDelayed()
    {
        if (hidePlayerPanelHandler != null) hidePlayerPanelHandler.postDelayed(hidePlayerPanel, 2500);
    }

    private void HideProgress()
    {
        if (progress != null && progress.isShowing())  progress.dismiss();
    }

    /**
     * Closed songs cannot be overdubbed: the song's own status message is shown as a toast and
     * nothing else happens.
     */
    private void OnRecClicked(SongInfo track)
    {
        if (track == null) return;
        if (track.isClosedSong)
        {
            Toast toastMsg = Toast.makeText(getActivity(), track.OverdubStatMsg(), Toast.LENGTH_SHORT);
            toastMsg.show();
            return;
        }
        // Playback is stopped before the recording request so the player and the recorder do not
        // run at once.
        if (GetPlayer().IsPlaying()) GetPlayer().Stop();
        GetListener().OnRecClicked(Integer.toString(track.id), track.filename, track.filename2);
    }

    /**
     * Pops the current page and returns the record beneath it without removing that one, because
     * re-showing it goes through AddToBackStack, which overwrites the same-tag top. With one
     * record or none it pops nothing and returns null.
     */
    private BackStackData PickPreviousViewData()
    {
        if (backStack.size() <= 1) return null;
        backStack.remove(backStack.size() - 1);
        return backStack.get(backStack.size() - 1);
    }

    /**
     * Returns the view stored for this tag, or null; the entry stays in the map after it is
     * reused.
     */
    private View RecoverView(Object tag)
    {
        return storedViews.get(tag);
    }

    /**
     * Detaches this fragment from the player: stops listening, drops pending panel hides and
     * unbinds the panel, then clears the field. Does nothing when no player is set.
     */
    private void ReleaseAudioPlayer()
    {
        if (GetPlayer() == null) return;
        GetPlayer().RemoveListener(this);
        CancelPlayerViewHiding();
        if (getView() != null)
        {
            AudioPlayerView playerView = getView().findViewById(R.id.audio_player_panel);
            playerView.SetPlayer(null);
        }
        player = null;
    }

    /**
     * Re-shows the page a record describes through the same Show* method used for first display,
     * passing the saved parameters; returns false only for a null record or a tag with no branch
     * below.
     */
    private boolean ReloadView(BackStackData backRecord)
    {
        if (backRecord == null) return false;
        if (backRecord.tag == Page.SongList)
        {
            ShowSongList(backRecord.sort, backRecord.filter, backRecord.filterValue, backRecord.type);
            return true;
        }
        if (backRecord.tag == Page.SongFocus)
        {
            ShowSongFocus(backRecord.id, backRecord.showSongSettings);
            return true;
        }
        if (backRecord.tag == Page.UserProfile || backRecord.tag == Page.MyProfile)
        {
            ShowUserProfile(backRecord.id, backRecord.tag);
            return true;
        }
        if (backRecord.tag == Page.Genres || backRecord.tag == Page.Loops)
        {
            ShowSongFilter(backRecord.filter, backRecord.isLoop);
            return true;
        }
        if (backRecord.tag == Page.Notifications)
        {
            ShowNotifications();
            return true;
        }
        if (backRecord.tag == Page.Messages)
        {
            ShowMessages();
            return true;
        }
        // Conversation records keep no partner id or name, so this opens a conversation view built
        // with id 0 and a null name.
        if (backRecord.tag == Page.Chat)
        {
            ShowConversation(0, null);
            return true;
        }
        if (backRecord.tag == Page.Info)
        {
            ShowInfo();
            return true;
        }
        if (backRecord.tag == Page.Search)
        {
            ShowSearchView();
            return true;
        }
        // Goes through the contacts permission request again before the invite page reappears.
        if (backRecord.tag == Page.Invite)
        {
            ShowInviteView(backRecord.songInfo);
            return true;
        }
        if (backRecord.tag == Page.SongPicker)
        {
            ShowSongPicker(false);
            return true;
        }
        if (backRecord.tag == Page.ResultsList)
        {
            ShowFilterView(backRecord.searchResults, backRecord.title);
            return true;
        }

        return false;
    }

    /**
     * Swaps the view with id targetId for the given view at the same index and with the same
     * layout parameters. Returns false when the root view or new view is missing or no view has
     * that id.
     */
    private boolean ReplaceView(int targetId, View view, Object tag)
    {
        if (getView() == null || view == null)
        {
            Log.e("Content fragment", "ReplaceView error: fragment view not ready yet or new view null!");
            return false;
        }

        View childView = getView().findViewById(targetId);
        if (childView == null)
        {
            Log.e("Content fragment", "no view to replace!");
            return false;
        }

        // The same object with the same tag is already showing, so the hierarchy is left
        // unchanged.
        if (view == childView && tag == childView.getTag())
        {
            return true;
        }

        // The outgoing view is stored under its tag before the new one is inserted, which is what
        // lets RecoverView bring it back later.
        ViewGroup.LayoutParams params = childView.getLayoutParams();
        ViewGroup parent = (ViewGroup)childView.getParent();
        int index = parent.indexOfChild(childView);
        parent.removeView(childView);
        StoreView(childView.getTag(), childView);

        // The incoming view takes over the slot id and the page tag, so
        // FindView(R.id.content_view) and FindView(Page) both find it from now on.
        view.setId(targetId);
        view.setTag(tag);

        parent.addView(view, index, params);
        return true;
    }

    /**
     * Returns true when an earlier page was shown again and false when there is no page to go back
     * to, leaving the caller to handle the press.
     */
    public boolean OnBackPressed()
    {
        BackStackData previousView = PickPreviousViewData();
        if (previousView == null)
        {
            // With only the first page left, the content is hidden and the flag set; the next
            // ShowView then runs CloseWizardFragment, which makes the content visible again.
            if (!showingFragment)
            {
                showingFragment = true;
                getView().findViewById(R.id.content_view).setVisibility(View.GONE);
            }
            return false;
        }
        // Chat and message pages are skipped when going back
        while (previousView != null && (previousView.tag == Page.Chat || previousView.tag == Page.Messages)) previousView = PickPreviousViewData();
        // Example: [SongList, Messages, Chat, UserProfile] pops UserProfile, then Chat, then
        // Messages, and reloads SongList; [Messages, Chat] runs out of records and returns false.
        if (previousView == null) return false;
        return ReloadView(previousView);
    }

    private void ResetSongSection()
    {
    }

    /**
     * Binds the shared player to the bottom panel and shows the panel only while a song plays;
     * without a player the panel is hidden and unbound. Needs the fragment view, so it is skipped
     * before onCreateView.
     */
    private void SetupPlayerViewPanel()
    {
        if (getView() == null) return;

        AudioPlayerView playerView = getView().findViewById(R.id.audio_player_panel);
        if (player == null)
        {
            playerView.setVisibility(View.GONE);
            playerView.SetPlayer(null);
            return;
        }
        playerView.SetPlayer(player);
        playerView.SetListener(this);
        if (GetPlayer().IsPlaying())
        {
            playerView.setVisibility(View.VISIBLE);
        }
        else
        {
            playerView.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares an untitled, transparent, indeterminate spinner dialog that a touch outside does
     * not close; ShowProgress and HideProgress operate on it.
     */
    private void SetupProgress()
    {
        progress = new ProgressDialog(getActivity(),R.style.TransparentProgress);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progress.setIndeterminate(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Asks the application for contacts access and then opens the invite page; onPermissionResult
     * opens it whatever result code it receives.
     */
    private void ShowInviteView(final SongInfo songInfo)
    {
        final Activity activity = getActivity();
        ((DiapasonApp)activity.getApplication()).requestAudioPermissions(activity,
                new DiapasonApp.requestPermissionResultListener() {
                    @Override
                    public Activity getActivity() {
                        return CommunityContentFragment.this.getActivity();
                    }
                    @Override
                    public void onPermissionResult(int permissionResult) {
                        DoShowInviteView(songInfo);
                    }
                }, new String[]{Manifest.permission.READ_CONTACTS}, false, false);
    }

    private void ShowProgress()
    {
        if (progress != null) progress.show();
    }

    /**
     * The same view class serves two pages, Loops or Genres, picked by the flag; each tag has its
     * own stored view.
     */
    private void ShowSongFilter(SongFilter filterType, boolean loops)
    {
        Page tag = loops ? Page.Loops : Page.Genres;
        SongFilterView filterView = (SongFilterView)FindView(tag);
        if (filterView == null) filterView = (SongFilterView)RecoverView(tag);
        if (filterView == null) filterView = new SongFilterView(getActivity());

        // The view is put in place before its listener and filter type are set, so a recovered
        // view is reconfigured for the new filter.
        ShowView(filterView, new BackStackData(tag, filterType, loops));

        filterView.SetListener(this);
        filterView.SetFilterType(filterType, loops);
        CallPageListener(loops ? Page.Loops : Page.Genres);
    }

    /**
     * lastFocusId remembers the song shown so onSaveInstanceState can bring this page back after
     * the process is recreated.
     */
    private void ShowSongFocus(int songId, boolean showSettings)
    {
        lastFocusId = songId;
        SongFocusView songFocus = (SongFocusView)FindView(Page.SongFocus);
        if (songFocus == null) songFocus = (SongFocusView)RecoverView(Page.SongFocus);
        if (songFocus == null) songFocus = new SongFocusView(getActivity());

        ShowView(songFocus, new BackStackData(Page.SongFocus, songId, showSettings));

        // The detail and comments views are rewired on every show, since a recovered view may
        // still point at a player or listener from earlier.
        songFocus.GetSongDetailView().SetListener(this);
        songFocus.GetSongDetailView().SetPlayer(GetPlayer());
        songFocus.GetSongDetailView().ShowSongSettings(showSettings);
        songFocus.GetCommentsView().SetListener(this);
        songFocus.SetSongId(songId);
        CallPageListener(Page.SongFocus);
    }

    /**
     * Common step of every page display: leave any wizard overlay, record the page in history,
     * then swap it into the content slot. The record's tag becomes the view tag.
     */
    private void ShowView(View view, BackStackData backData)
    {
        if (showingFragment)
        {
            CloseWizardFragment();
        }
        AddToBackStack(backData);
        Log.d("REQUESTDEBUG", "Replacing view: " + backData.tag);
        ReplaceView(R.id.content_view, view, backData.tag);
    }

    private void StoreView(Object tag, View view)
    {
        storedViews.put(tag, view);
    }

    private void UpdatePlayerInChildrenViews()
    {
    }

    /**
     * Removes the covers fragment if it is attached; the removal is added to the fragment back
     * stack and committed even after state has been saved.
     */
    void CloseCoversList()
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("songtree_covers_fragment");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack("coverlistremove");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Content is made visible before the flag check so the call also undoes the hiding done by
     * OnBackPressed when no wizard exists.
     */
    void CloseWizardFragment()
    {
        Log.d("serialization", "CloseWizardFragment");
        getView().findViewById(R.id.content_view).setVisibility(View.VISIBLE);
        if (!showingFragment) return;
        showingFragment = false; // returning from wizard
        Fragment wizard = getFragmentManager().findFragmentByTag("songtree_wizard_fragment");
        if(wizard==null) return;
        // The wizard is removed only while it is visible and not already leaving, to avoid
        // removing it twice.
        if(wizard.isVisible() && !(wizard.isDetached() || wizard.isRemoving())) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(wizard);
            ft.addToBackStack("closedwizard");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the invite page after the permission step; the song is passed in before the swap so
     * the view knows which song the invitation is for.
     */
    void DoShowInviteView(SongInfo songInfo)
    {
        InviteView view = (InviteView)FindView(Page.Invite);
        if (view == null) view = (InviteView)RecoverView(Page.Invite);
        if (view == null) view = new InviteView(getActivity());
        view.SetListener(this);
        view.SetSongInfo(songInfo);
        ShowView(view, new BackStackData(Page.Invite, songInfo));
        CallPageListener(Page.Invite);
    }

    /* External API */
    CommunityActivity GetListener()
    {
        return communityListener;
    }
    @Override public AudioPlayer GetPlayer()
    {
        return player;
    }
    @Override public boolean IsSongItemPlaying(SongListItem item)
    {
        return GetPlayer() != null && GetPlayer().IsPlaying(item.GetSongInfo());
    }
    /**
     * Closes the covers overlay first, then forces a reload of the list filtered by this cover
     * artist id; lead covers limit the list to songs wanting vocals.
     */
    public void LoadCoverArtistPage(int id, boolean isLead)
    {
        CloseCoversList();
        ShowSongList(SongSort.Rank, SongFilter.CoverArtist, Integer.toString(id), isLead ? SongType.WantVocals : SongType.All, true);
    }
    public boolean LoadGenresPage()
    {
        ShowSongFilter(SongFilter.Genre, false);
        return true;
    }
    public boolean LoadInfoPage()
    {
        ShowInfo();
        return true;
    }

    public boolean LoadLoopsPage()
    {
        ShowSongFilter(SongFilter.Instrument, true);
        return true;
    }

    /**
     * Requires a user token; without one the login dialog opens, nothing is shown and the call
     * returns false.
     */
    public boolean LoadMessagesPage()
    {
        if (!SongtreeApi.HaveUserToken()) {
            GetListener().ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
            return false;
        }
        ShowMessages();
        return true;
    }

    public boolean LoadMySongsPage()
    {
        if (!SongtreeApi.HaveUserToken())
        {
            GetListener().ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
            return false;
        }
        ShowMyProfile();
        return true;
    }

    public boolean LoadNotificationsPage()
    {
        if (!SongtreeApi.HaveUserToken()) {
            GetListener().ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
            return false;
        }
        ShowNotifications();
        return true;
    }

    public boolean LoadSongsPage()
    {
        return LoadSongsPage(false);
    }

    /**
     * Fails and returns false before the fragment view exists; otherwise shows the default ranked,
     * unfiltered list, reloading it when forced.
     */
    public boolean LoadSongsPage(boolean bForceReload)
    {
        if (getView() == null)
        {
            Log.e("Content fragment", "LoadSongsPage error: content view not ready yet!");
            return false;
        }

        ShowSongList(SongSort.Rank, SongFilter.None, "", SongType.All, bForceReload);
        return true;
    }

    void LoadSongsPageLookingForVocals()
    {
        ShowSongList(SongSort.Rank, SongFilter.LookingForInstrument, "Vocals", SongType.All, true);
    }

    /**
     * The history is emptied so back presses cannot return to pages of the previous account, then
     * the default list is shown.
     */
    public void Logout()
    {
        ClearBackStack();
        LoadSongsPage();
    }

    /**
     * Pausing and Stopping schedule the panel hide, Started cancels any scheduled hide and shows
     * the panel; other events are ignored.
     */
    @Override public void OnAudioPlayerEvent(AudioPlayer player, AudioPlayer.Event event, SongInfo song)
    {
        if (getView() == null) return;
        switch (event)
        {
            case Pausing:
            case Stopping:
                HidePlayerViewDelayed();
                break;
            case Started:
                CancelPlayerViewHiding();
                getView().findViewById(R.id.audio_player_panel).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Panel clicks act on the song the player is on and are ignored when nothing is loaded.
     */
    @Override public void OnAudioPlayerViewEvent(AudioPlayerView view, AudioPlayerView.Event event)
    {
        if (GetPlayer() == null || GetPlayer().GetPlayingSong() == null) return;
        switch (event)
        {
            case Panel:
                ShowSongFocus(GetPlayer().GetPlayingSong().id, false);
                break;
            case Overdub:
                OnRecClicked(GetPlayer().GetPlayingSong());
                break;
            case Avatar:
                ShowUserProfile(GetPlayer().GetPlayingSong().memberId);
                break;
        }
    }

    @Override public void OnCommentAvatarClicked(CommentInfo comment)
    {
        ShowUserProfile(comment.senderId);
    }

    /**
     * The title is built from the profile's screen name, for example "Ann's followers"; an empty
     * follower list shows nothing because ShowFilterView returns early.
     */
    @Override public void OnFollowersListClicked(UserProfileView userProfile)
    {
        String title = userProfile.GetUserInfo().screenname + "'s followers";
        ShowFilterView(userProfile.GetFollowers().GetResults(), title);
    }
    @Override public void OnFollowingListClicked(UserProfileView userProfile)
    {
        String title = userProfile.GetUserInfo().screenname + " is following";
        ShowFilterView(userProfile.GetFollowing().GetResults(), title);
    }
    @Override public void OnGoToInboxClicked()
    {
        ShowMessages();
    }
    @Override public void OnGoToMessagesClicked(String name, int id)
    {
        ShowConversation(id, name);
    }
    /**
     * Goes back only when the invite view raising the event is the page in the content slot, so a
     * stale invite view cannot pop some other page.
     */
    @Override public void OnInviteEvent(InviteView view, InviteView.Event event)
    {
        if (event == InviteView.Event.InvitationCompleted && view == FindView(R.id.content_view))
        {
            OnBackPressed();
        }
    }

    @Override public void OnMessageClicked(MessageInfoView sender) { }

    @Override public void OnMessagesBackToInfoClicked()
    {
        ShowMessages();
    }

    @Override public void OnMessagesInfoClicked(MessagesFeedInfoView sender)
    {
        ShowConversation(sender.getSenderId(), sender.getFriendName());
    }

    /**
     * A notification with a non-empty link opens in the browser, except private messages, which
     * always go to the conversation.
     */
    @Override public void OnNotificationInfoClicked(NotificationInfoView sender)
    {
        NotificationInfo info = sender.GetNotificationInfo();
        if (info.url != null && !info.url.isEmpty() && info.action != NotificationInfo.Action.PrivateMessage)
        {
            Intents.OpenInBrowser(getActivity(), info.url);
            return;
        }
        switch (info.action)
        {
            case MentionSongNotes:
            case Rating:
            case Overdub:
            case PendingRemix:
            case Invite:
            case Repost:
            case Comment:
            case MentionComment:
                int songId = info.newSongId;
                // For a pending remix the page shown is the notification's song id rather than
                // newSongId.
                if (info.action == NotificationInfo.Action.PendingRemix) songId = info.song.id;
                ShowSongFocus(songId, false);
                return;

            case Tag:
                ShowMyProfile();
                return;

            case NewFollower:
                ShowUserProfile(info.followerId);
                return;

            case PrivateMessage:
                ShowConversation(info.messageSenderId, info.messageSenderScreenName);
                return;

            default:
                Log.e("", "Unknown notification type");
        }
    }

    /**
     * Maps detail view actions to navigation; Deleted and SongError go back only when the song
     * focus page is on screen.
     */
    @Override public void OnSongDetailEvent(SongDetailView sender, SongDetailView.Action action)
    {
        switch (action)
        {
            case Overdub:
                OnRecClicked(sender.GetSongInfo());
                break;
            case SoloOverdub:
                OnRecClicked(sender.GetSoloSongInfo());
                break;
            case Invite:
                ShowInviteView(sender.GetSongInfo());
                break;
            case Tree:
                ShowSongFocus(sender.GetSongInfo().id, sender.IsShowingSettings());
                break;
            case Artist:
                ShowUserProfile(sender.GetSongInfo().memberId);
                break;
            case Likers:
                String title = "People that like " + sender.GetSongInfo().name;
                ShowFilterView(sender.GetLikersList(), title);
                break;
            case Deleted:
                if (FindView(R.id.content_view).getTag() == Page.SongFocus)
                {
                    OnBackPressed();
                }
                break;
            case SongUpdated:
                Log.i("", "Song updated!");
                break;
            case SongError:
                if (FindView(R.id.content_view).getTag() == Page.SongFocus)
                {
                    OnBackPressed();
                }
                break;
        }
    }

    /**
     * Choosing a filter value opens a date-sorted list limited to loops or to normal songs,
     * matching the filter page it came from.
     */
    @Override public void OnSongFilterSelected(String filterValue, SongFilter filter, boolean isLoop)
    {
        ShowSongList(SongSort.Date, filter, filterValue, isLoop ? SongType.Loops : SongType.Normal);
    }

    @Override public void OnSongItemAction(SongListItem item, SongListItem.Action action)
    {
        if (SongListItem.Action.DETAILS == action)
        {
            ShowSongFocus(item.GetSongInfo().id, item.IsShowingSettings());
        }
        else if (SongListItem.Action.ARTIST == action)
        {
            ShowUserProfile(item.GetSongInfo().memberId);
        }
        else if (SongListItem.Action.OVERDUB == action)
        {
            OnRecClicked(item.GetSongInfo());
        }

        // Checked apart from the chain above; it opens a photo picker for the song's image.
        if (SongListItem.Action.SET_SONG_AVATAR == action) {
            SetSongAvatar(item.GetSongInfo().id, item.GetSongInfo().imageid);
        }
    }

    @Override public void OnTopUserListReceived(UserProfileView view, List<SearchResult> results)
    {
        ShowFilterView(results, "Top Artists", true);
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The handler posts the delayed panel hiding on the main thread, where views may be
        // changed.
        hidePlayerPanelHandler = new Handler(Looper.getMainLooper());
    }

    @Override public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // Passes the context menu to the messages list; this relies on ShowMessages having built
        // messagesListView.
        messagesListView.onCreateContextMenu(contextMenu,view,contextMenuInfo);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("", "PLAYSERV - on create view");
        return inflater.inflate(R.layout.songtree_content, container, false);
    }
    /**
     * Views belong to the destroyed hierarchy, so stored ones are dropped and the player is
     * unbound from the old panel; a later SetPlayer binds it again.
     */
    @Override public void onDestroyView()
    {
        super.onDestroyView();
        ClearRecycledViews();
        ReleaseAudioPlayer();
    }
    /**
     * Saves whether an overlay fragment was showing, the current page tag, song list query and
     * paging, the focused song and the server host names.
     */
    @Override public void onSaveInstanceState(Bundle savedInstance) {
        super.onSaveInstanceState(savedInstance);
        Fragment resultFragmentTemp = getFragmentManager().findFragmentByTag("songtree_wizard_fragment");
        // The wizard counts as showing only if the flag is set and the fragment is added and
        // visible at this moment.
        boolean showFragmentTemp = showingFragment && (resultFragmentTemp != null && resultFragmentTemp.isAdded() && resultFragmentTemp.isVisible());
        savedInstance.putBoolean(StateShowingWizardFragment, showFragmentTemp);
        Fragment resultCoverTemp = getFragmentManager().findFragmentByTag("songtree_covers_fragment");
        boolean showCoverTemp = showingFragment && (resultCoverTemp != null && resultCoverTemp.isAdded() && resultCoverTemp.isVisible());
        savedInstance.putBoolean(StateShowingCover, showCoverTemp);
        // The page is saved as its enum ordinal; restoring indexes Page.values() with it, so the
        // enum order must not change between save and restore.
        if (!backStack.isEmpty()) {
            savedInstance.putInt("pagetag", backStack.get(backStack.size() - 1).tag.ordinal());
        }

        SongListView songList = (SongListView)FindView(Page.SongList);
        if (songList != null) {
            SongtreeApi.SongListParams songListState = songList.GetSongListState();
            savedInstance.putInt("filtertype", songListState.type.ordinal());
            savedInstance.putInt("songsort", songListState.sort.ordinal());
            savedInstance.putInt("songfilter", songListState.filter.ordinal());
            savedInstance.putString("songfilterstring", songListState.filterValue);
            savedInstance.putInt("pagingstart", songListState.pagingStart);
            savedInstance.putInt("pageSize", songListState.pageSize);
            savedInstance.putInt("avatarSize", songListState.avatarSize);
        }
        savedInstance.putInt("lastFocusId", lastFocusId);
        savedInstance.putString("servernameapi", SongtreeUrl.GetApi().replace("http://", ""));
        savedInstance.putString("servernameweb", SongtreeUrl.GetWeb().replace("http://", ""));
        savedInstance.putString("servernameupload", SongtreeUrl.GetUpload().replace("http://", ""));
    }

    /**
     * Id of the song last shown on the focus page, saved with the instance state.
     */
    int lastFocusId=0;
    /**
     * With saved state the previous page or the wizard is restored and setup ends there; without
     * it, the page seeded by Create is shown, or else the start page.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Log.d("", "PLAYSERV - on view created");

        if (savedInstanceState!=null) {
            Log.d("Serialization", "Restoring instance state");
            SongtreeApi.SongListParams songListState = new SongtreeApi.SongListParams();
            // Missing int keys read as 0, so a Bundle saved with no song list gives ordinal 0 for
            // type and filter.
            songListState.type = SongType.values()[savedInstanceState.getInt("filtertype")];
            // -1 marks a missing sort; the SongListParams default sort is kept then.
            int songsorttemp = savedInstanceState.getInt("songsort", -1);
            if (songsorttemp!=-1) songListState.sort = SongSort.values()[songsorttemp];
            songListState.filter = SongFilter.values()[savedInstanceState.getInt("songfilter")];
            songListState.filterValue = savedInstanceState.getString("songfilterstring");
            songListState.pagingStart = savedInstanceState.getInt("pagingstart");
            songListState.pageSize = savedInstanceState.getInt("pageSize");
            songListState.avatarSize = savedInstanceState.getInt("avatarSize");

            int lastFocusIdTemp = savedInstanceState.getInt("lastFocusId");
            boolean showingFragmentTemp = savedInstanceState.getBoolean(StateShowingWizardFragment);
            boolean showCoverlistTemp = savedInstanceState.getBoolean(StateShowingCover);
            // Page.None is treated as the song list so a restored fragment never shows an empty
            // slot.
            Page pageLastTag = Page.values()[savedInstanceState.getInt("pagetag")];
            if (pageLastTag == Page.None) pageLastTag = Page.SongList;
            // Extract important strings
            String servernameapi = savedInstanceState.getString("servernameapi");
            String servernameweb = savedInstanceState.getString("servernameweb");
            String servernameupload = savedInstanceState.getString("servernameupload");

            // Restored host names replace the current URL settings and the server list is marked
            // as downloaded.
            SongtreeUrl.SetApiString(servernameapi);
            SongtreeUrl.SetWebString(servernameweb);
            SongtreeUrl.SetUploadString(servernameupload);
            SongtreeUrl.SetServerDownloaded(true);

            SongListView songList = (SongListView) FindView(Page.SongList);
            Log.d("Serialization", "showingFragmentTemp: " + (showingFragmentTemp ? "true" : "false") + " showCoverlistTemp: " + (showCoverlistTemp ? "true" : "false"));
            // An overlay open at save time reopens the wizard; otherwise notifications, own
            // profile, the focused song or the saved list is shown.
            if (!(showingFragmentTemp || showCoverlistTemp)) {
                Log.d("REQUESTDEBUG", "Restoring view");
                if (pageLastTag == Page.Notifications) {
                    LoadNotificationsPage();
                } else if (pageLastTag == Page.MyProfile) {
                    ShowMyProfile();
                } else if (pageLastTag == Page.SongFocus) {
                    ShowSongFocus(lastFocusIdTemp, false);
                } else {
                    ShowSongList(songListState.sort, songListState.filter, songListState.filterValue, songListState.type);
                }
            } else {
                ShowSongtreeWizard();
            }
        } else {
            Log.d("Serialization", "Instance state is null");
        }

        // The restore path returns here, so CheckReloadBackStackHead and SetupPlayerViewPanel run
        // only on a first creation.
        if(savedInstanceState!=null) {
            // Restore from saved instance
            Log.d("Serialization", "Restoring from saved instance, skipping setup");
            return;
        }
        // A seed from Create, such as CoverArtistFilter with id 42, is reloaded here as
        // ShowSongList(Rank, CoverArtist, "42", All).
        boolean contentLoaded = CheckReloadBackStackHead();
        if(!contentLoaded) {
            // Load initial views
            if (DiapasonApp.IsSongtree()) {
                ShowSongtreeWizard();
                if(!SongtreeApi.HaveUserToken()) {
                    communityListener.ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login,true);
                }
            } else {
                LoadSongsPage();
            }

        }

        SetupPlayerViewPanel();
    }
    public void Refresh()
    {
    }
    public void SetCommunityListener(CommunityActivity listener)
    {
        this.communityListener = listener;
    }
    public void SetListener(Listener listener)
    {
        this.listener = listener;
    }
    /**
     * Replaces the shared player; a different old player is released first, the new one gets this
     * fragment as listener, and the panel and any focus detail view without a player are updated.
     */
    @Override public void SetPlayer(AudioPlayer player)
    {
        if (GetPlayer() != null && GetPlayer() != player)
        {
            ReleaseAudioPlayer();
        }
        this.player = player;
        if (player != null)
        {
            player.AddListener(this);
        }
        SetupPlayerViewPanel();
        // Only a detail view with no player gets this one; a detail view already bound keeps its
        // player.
        SongFocusView songFocusView = (SongFocusView)FindView(Page.SongFocus);
        if (songFocusView != null && songFocusView.GetSongDetailView() != null && songFocusView.GetSongDetailView().GetPlayer() == null)
        {
            songFocusView.GetSongDetailView().SetPlayer(GetPlayer());
        }
    }
    protected void SetSongAvatar(int songId, int oldImageId)
    {
        FragmentManager fm = getFragmentManager();
        PickUserPhoto pickPhoto = new PickUserPhoto();
        pickPhoto.songid = songId;
        pickPhoto.existingImageId = oldImageId;
        pickPhoto.show(fm, "pick_song");
    }
    /**
     * Builds a fresh conversation view on every call; the back stack record keeps no id, see
     * ReloadView.
     */
    void ShowConversation(int id, String name)
    {
        MessagesConversationView conv = new MessagesConversationView(getActivity(), id, name);
        conv.SetMessageListener(this);
        ShowView(conv, new BackStackData(Page.Chat));
        CallPageListener(Page.Chat);
    }
    /**
     * Replaces the wizard with the covers fragment in one transaction; the "want-vocals" argument
     * tells the list which covers to load.
     */
    void ShowCoversList(boolean leadCovers) {
        Log.d("serialization", "ShowCoversList");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment wizard = getFragmentManager().findFragmentByTag("songtree_wizard_fragment");
        if(wizard!=null) {
            ft.remove(wizard);
        }
        songtreeCoverList = new SongtreeCoverListFragment();
        Bundle args = new Bundle();
        args.putBoolean("want-vocals",leadCovers);
        songtreeCoverList.setArguments(args);
        ft.add(R.id.content_view_group,songtreeCoverList,"songtree_covers_fragment");
        ft.addToBackStack("coverlist");
        ft.commitAllowingStateLoss();
    }
    public void ShowFilterView(List<SearchResult> resultSet, String title)
    {
        ShowFilterView(resultSet,title,false);
    }
    /**
     * Null or empty result sets show nothing. A recovered view is reused only for ordinary lists;
     * a top artist list reuses only a view on screen, else builds one with isTopArtist set before
     * init.
     */
    public void ShowFilterView(List<SearchResult> resultSet, String title, boolean topArtistList)
    {
        if (resultSet == null || resultSet.isEmpty()) return;
        ResultsView resultsView = (ResultsView)FindView(Page.ResultsList);
        if (resultsView == null && !topArtistList) resultsView = (ResultsView)RecoverView(Page.ResultsList);
        if (resultsView == null)
        {
            resultsView = new ResultsView(getActivity());
            resultsView.isTopArtist=topArtistList;
            resultsView.init();
        }

        resultsView.SetTitleText(title);

        resultsView.GetList().ShowTheseResults(resultSet);
        resultsView.GetList().setOnItemClickListener(itemListener);
        // The record keeps the result list and title, so going back redraws the same results
        // without a new query.
        ShowView(resultsView, new BackStackData(Page.ResultsList, resultSet, title));
        CallPageListener(Page.ResultsList);
    }

    void ShowInfo()
    {
        try {
            if ( getActivity()==null || getActivity().isFinishing() ) return;
            SongtreeInfoView info = (SongtreeInfoView) FindView(Page.Info);
            if (info == null) info = (SongtreeInfoView) RecoverView(Page.Info);
            if (info == null) info = new SongtreeInfoView(getActivity());
            ShowView(info, new BackStackData(Page.Info));
            CallPageListener(Page.Info);
        } catch (NullPointerException e)
        {
            nTrackLog.d("CommunityContentFragment", "NullPointerException in ShowInfo");
        }
    }
    void ShowMessages()
    {
        messagesListView = new MessagesListView(getActivity());
        messagesListView.SetMessageListener(this);
        messagesListView.SetFragment(this);
        ShowView(messagesListView, new BackStackData(Page.Messages));
        CallPageListener(Page.Messages);
    }

    void ShowMyProfile()
    {
        ShowUserProfile(0, Page.MyProfile);
    }
    /**
     * An existing notifications view is refreshed only when it was already the page on screen; a
     * recovered or new view is shown as it is.
     */
    void ShowNotifications()
    {
        Log.d("REQUESTDEBUG", "ShowNotifications");
        NotificationsView notificationsView = (NotificationsView)FindView(Page.Notifications);
        boolean fragmentAlreadyCreated=(notificationsView!=null);
        if (notificationsView == null) notificationsView = (NotificationsView)RecoverView(Page.Notifications);
        if (notificationsView == null) notificationsView = new NotificationsView(getActivity());
        ShowView(notificationsView, new BackStackData(Page.Notifications));

        notificationsView.SetNotificationListener(this);
        CallPageListener(Page.Notifications);

        if(fragmentAlreadyCreated)
            notificationsView.Refresh();
    }
    public void ShowSearchView()
    {
        SearchView view = (SearchView)FindView(Page.Search);
        if (view == null) view = (SearchView)RecoverView(Page.Search);
        if (view == null) view = new SearchView(getActivity());
        view.SetListener(searchListener);
        ShowView(view, new BackStackData(Page.Search));
        CallPageListener(Page.Search);
    }

    public void ShowSongFocus(int id)
    {
        ShowSongFocus(id, false);
    }
    SongtreeCoverListFragment songtreeCoverList;
    /**
     * A "looking for instrument" tap opens the instrument choice on the list on screen; other
     * filters open the genres or loops page.
     */
    SongListView.Listener songListListener = new SongListView.Listener() {
        @Override
        public void OnSongListFilterBarClicked(SongListView sender, SongFilter filterType, SongType songType) {
            if (filterType == SongFilter.LookingForInstrument) {
                SongListView songListView = (SongListView) FindView(Page.SongList);
                songListView.ShowWantInstSelection();
            } else {
                ShowSongFilter(filterType, songType == SongType.Loops);
            }
        }
    };

    SongListView ShowSongList(SongSort sort, SongFilter filter, String filterString, SongType filterType) {
        return ShowSongList(sort,filter,filterString,filterType,false);
    }

    /**
     * Shows the song list and reloads it only when it is empty, its filter type changed, a
     * non-None filter value is not the same String object, or force is set.
     */
    SongListView ShowSongList(SongSort sort, SongFilter filter, String filterString, SongType filterType, boolean force)
    {
        SongListView songList = (SongListView)FindView(Page.SongList);
        if (songList == null) songList = (SongListView)RecoverView(Page.SongList);
        if (songList == null) songList = new SongListView(getActivity(), filter);

        ShowView(songList, new BackStackData(Page.SongList, sort, filter, filterString, filterType));

        songList.SetListener(songListListener);
        songList.SetPlayer(GetPlayer());
        songList.SetItemsListener(this);

        // && binds tighter than ||, so the value check applies only when the current filter type
        // is not None.
        if (songList.IsEmpty() ||
                songList.GetFilterType() != filter ||
                (songList.GetFilterType() != SongFilter.None) && (songList.GetFilterValue() != filterString) ||
                force) songList.ShowList(sort, filter, filterString, filterType);

        CallPageListener(Page.SongList);
        return songList;
    }
    public void ShowSongPicker(boolean showFilter)
    {
        SongPicker songPicker = (SongPicker)FindView(Page.SongPicker);
        if (songPicker == null) songPicker = (SongPicker)RecoverView(Page.SongPicker);
        if (songPicker == null)
        {
            songPicker = new SongPicker(getActivity());
        }
        songPicker.SetSongDetailListener(this);
        songPicker.SetPlayer(GetPlayer());
        if (showFilter) songPicker.ShowFilter();

        ShowView(songPicker, new BackStackData(Page.SongPicker));
        CallPageListener(Page.SongPicker);
    }
    /**
     * Seeds the back stack before the view exists; onViewCreated then shows that record. Pages
     * with no case here seed nothing, so the default start page is used.
     */
    public void initializeContent(Page firstview, int data) {
        BackStackData previousScreen;
        switch (firstview) {
            case Notifications:
                // Notifications needs no parameters, so the record is pushed at once.
                previousScreen = new BackStackData(firstview);
                AddToBackStack(previousScreen);
                return;
            case SongFocus:
                previousScreen = new BackStackData(firstview, data);
                break;
            // A cover artist start becomes a song list record, ranked, of all types, filtered by
            // the artist id as text.
            case CoverArtistFilter:
                Page mainTab=Page.SongList;
                previousScreen = new BackStackData(mainTab, data);
                previousScreen.filter = SongFilter.CoverArtist;
                previousScreen.sort = SongSort.Rank;
                previousScreen.type = SongType.All;
                previousScreen.filterValue = Integer.toString(data);
                break;
            case MyProfile:
                previousScreen = new BackStackData(firstview, data);
                break;
            default:
                return;
        }
        AddToBackStack(previousScreen);
    }

    /**
     * Hides the content and attaches the wizard in content_view_group if no fragment with its tag
     * is found; showingFragment is set in both cases.
     */
    void ShowSongtreeWizard() {
        if(DiapasonApp.IsStudioStatic()) return;
        Log.d("serialization", "ShowSongtreeWizard");
        getView().findViewById(R.id.content_view).setVisibility(View.GONE);
        SongtreeStudioWizard songtreeStudioWizard = (SongtreeStudioWizard) getFragmentManager().findFragmentByTag("songtree_wizard_fragment");
        boolean alreadyAttached=false;
        if(songtreeStudioWizard!=null) {
            Log.d("serialization", "songtreeStudioWizard!=null");
            Log.d("serialization", "songtreeStudioWizard already added");
            alreadyAttached=true;
        }

        if(!alreadyAttached){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if(songtreeStudioWizard==null) songtreeStudioWizard=new SongtreeStudioWizard();
            ft.add(R.id.content_view_group, songtreeStudioWizard, "songtree_wizard_fragment");
            ft.commitAllowingStateLoss();
        }
        showingFragment = true; // showing wizard
    }
    void ShowUserProfile(int id)
    {
        ShowUserProfile(id, Page.UserProfile);
    }
    /**
     * Both the visitor's and own profile use this; id 0 with Page.MyProfile is the logged-in user,
     * and the tag chooses which stored view is reused.
     */
    void ShowUserProfile(int id, Page backTag)
    {
        UserProfileView profile = (UserProfileView)FindView(backTag);
        if (profile == null) profile = (UserProfileView)RecoverView(backTag);
        if (profile == null) profile = new UserProfileView(getActivity());
        profile.SetUser(id);

        ShowView(profile, new BackStackData(backTag, id));

        profile.SetListener(this);

        // The profile's own song list gets the same listeners and player as the main list, so its
        // items play and navigate the same way.
        SongListView songListView = profile.GetSongListView();
        songListView.SetListener(songListListener);
        songListView.SetPlayer(GetPlayer());
        songListView.SetItemsListener(this);

        // The page reported is chosen by id, so ShowUserProfile(0) also reports MyProfile.
        CallPageListener(id == 0 ? Page.MyProfile : Page.UserProfile);
    }

    private SearchView.Listener searchListener = new SearchView.Listener() {
        @Override public void OnSearchResultSelected(SearchView search, SearchResult result)
        {
            switch (result.type)
            {
                case Song:
                    ShowSongFocus(result.id, false);
                    break;
                case User:
                    ShowUserProfile(result.id);
                    break;
            }
        }
    };

    /**
     * Rows with no usable avatar and no usable name (null, empty or the text "null") ignore
     * clicks; others open a song or a profile by type.
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            SearchResult result = (SearchResult)adapterView.getItemAtPosition(position);
            if ((result.avatar==null || result.avatar.isEmpty() || result.avatar.equals("null")) && (result.name==null || result.name.isEmpty() || result.name.equals("null")))
                return;
            switch (result.type) {
                case Song:
                    ShowSongFocus(result.id);
                    break;
                case User:
                    ShowUserProfile(result.id);
                    break;
            }
        }
    };

    /**
     * Hides the player panel if the fragment still has a view when the delayed post runs.
     */
    private Runnable hidePlayerPanel = new Runnable() {
        @Override public void run()
        {
            if (getView() != null) getView().findViewById(R.id.audio_player_panel).setVisibility(View.GONE);
        }
    };
    private ProgressDialog progress = null;
    MessagesListView messagesListView;

    /**
     * Applies visibility at the right end of an animation: shown views appear as it starts, hidden
     * views disappear once it ends, so both are visible while it runs.
     */
    public static class VisibilitySetter implements Animation.AnimationListener {
        private View view = null;
        private int visibility = View.VISIBLE;
        public VisibilitySetter(View view, int visibility)
        {
            this.view = view;
            this.visibility = visibility;
        }

        @Override public void onAnimationEnd(Animation animation) { if (visibility == View.GONE) view.setVisibility(visibility); }
        @Override public void onAnimationRepeat(Animation animation) { }
        @Override public void onAnimationStart(Animation animation) { if (visibility == View.VISIBLE) view.setVisibility(visibility); }
    }
}
