/*
 * Shows a vertical, pull-to-refresh song list that loads pages from SongtreeApi, with a header
 * spinner for choosing the list mode, an optional filter bar, a loading footer and an empty-list
 * message. ShowList writes sort, filter and type into the shared params, sets which bars are
 * visible, syncs the spinner and calls ClearAndRepopulateList, which resets paging and requests
 * the first page. The scroll listener asks for further pages near the end of the list, and
 * apiRequestListener appends each page and advances params.pagingStart. Spinner picks call back
 * into ShowList, while UpdateFilterSpinner sets the spinner from code and marks that index so its
 * callback does not reload again. Attaching to a window reloads once refreshCounter has expired
 * and subscribes to song updates, and detaching cancels pending requests and unsubscribes.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.common.Tristate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements four listener interfaces so that pull-to-refresh, tab picks, item actions and song
 * settings changes all come back into this view.
 */
public class SongListView extends LinearLayout implements SwipeRefreshLayout.OnRefreshListener, SimpleTabBar.Listener<SongSort>, SongListItem.SongListItemListener, SongSettingsView.Listener {
    public interface Listener {
        /**
         * Called when the filter bar is tapped, with the filter and song type stored in params at
         * that moment.
         */
        void OnSongListFilterBarClicked(SongListView songListView, SongFilter filterType, SongType songType);
    }

    /**
     * Shared request state: ShowList and the paging code change it, the filter bar, spinner sync
     * and adapter read it, and SetSongListState replaces the whole object.
     */
    SongtreeApi.SongListParams params = new SongtreeApi.SongListParams();
    protected LinearLayout header;

    /**
     * Set when a page comes back shorter than the page size, and it blocks scroll paging until
     * ClearAndRepopulateList clears it.
     */
    private boolean noMoreSongs = false;
    private ListView theList = null;
    private TextView filterBar = null;
    private SwipeRefreshLayout listRefreshContainer = null;
    /**
     * Reset on every full reload, and onAttachedToWindow reloads only once it reports expired.
     */
    private TimeHelper.TimeCounter refreshCounter = new TimeHelper.TimeCounter(60);
    private SongListItemAdapter adapter = null;
    /**
     * The same list object is handed to the adapter in InitSongList and is only changed in place
     * (addAll, clear, set), so the adapter always sees current data.
     */
    private ArrayList<SongInfo> songList = null;
    private Listener listener;
    private TextView noSongsView;
    Spinner filterSpinner;
    /**
     * True only while onItemSelected runs, so that UpdateFilterSpinner called from inside it does
     * not call setSelection again.
     */
    boolean insideSpinnerCallback = false;
    /**
     * Spinner index last selected from code, whose callback must be ignored; -1 means none is
     * pending.
     */
    int spinnerSkipSelection = -1;

    SimpleTabBar.Listener<SongFilter> favoriteTabsListener = new SimpleTabBar.Listener<SongFilter>() {
        @Override
        public void OnTabSelected(SongFilter f) {
            ShowList(SongSort.Date, f, "", SongType.All);
        }
    };

    // Replaces the matching entries with the updated song info, keeping their list positions
    CommunityActivity.SongInfoDelegate delegate = new CommunityActivity.SongInfoDelegate() {
        @Override
        public void songInfoUpdated(SongInfo songInfo) {
            for (int i=0; i<songList.size(); i++){
                // Entries are matched by id, and every matching entry is replaced. The old list
                // position is copied onto the new object because OnSongItemAction passes
                // positionInSongList to the player.
                if (songList.get(i).id==songInfo.id) {
                    songInfo.positionInSongList = songList.get(i).positionInSongList;
                    songList.set(i, songInfo);
                }
            }
        }
    };

    private AudioPlayer player = null;
    private SongListItem.SongListItemListener externalItemsListener = null;

    TextView foot = null;
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // onScroll also fires on layout and data changes, so pages are only requested while the
        // list is being scrolled, meaning the state is not idle.
        private boolean scrolling = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!scrolling) return;

            if (listDisabled)
                return;

            // Request the next page when the end of the list is near
            if (totalItemCount - (firstVisibleItem + visibleItemCount) < 5) {
                // Example: 20 songs plus the two footer views give totalItemCount 22; with first
                // visible 12 and 6 visible, 22 - 18 = 4 < 5, so one request goes out.
                // alreadyRequestedMoreSongs then blocks more requests until the response arrives.
                if (!alreadyRequestedMoreSongs && !noMoreSongs) {
                    alreadyRequestedMoreSongs = true;
                    SongtreeApi.GetSongsList(params, apiRequestListener);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolling = scrollState != SCROLL_STATE_IDLE;
        }
    };

    protected boolean listDisabled = false;
    private boolean alreadyRequestedMoreSongs = false;
    private int retryCount = 0;

    private SongtreeApi.RequestListener apiRequestListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongListReceived(List<SongInfo> songs, SongtreeApi.SongListParams request, int totalCount) {
            // Responses that arrive while the list is disabled are dropped before anything is
            // touched, including the refresh indicator.
            if (listDisabled)
                return;

            listRefreshContainer.setRefreshing(false);

            if (songs != null) {
                // Example with pageSize 20: a reported count of 12 marks the end and hides the
                // footer, while 20 leaves paging open. When songs is null,
                // alreadyRequestedMoreSongs stays true, so scrolling requests nothing more until a
                // full reload.
                if (totalCount == 0 || totalCount < request.pageSize) {
                    noMoreSongs = true;
                    ShowLoadingFooter(false);
                }
                AddToSongList(songs);
                alreadyRequestedMoreSongs = false;
                // The next scroll-triggered request reuses params with this advanced offset.
                params.pagingStart += totalCount;
            }

            // Checked after appending, so an empty first page can lead into the automatic retry in
            // ShowEmptyListMessage.
            ShowEmptyListMessage(IsEmpty());
        }
    };

    public SongListView(Context context) {
        super(context);
        Init();
    }

    public SongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public SongListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    /**
     * The filter is set before Init because SetupHeader ends with UpdateFilterSpinner, which reads
     * params.filter to choose the spinner entry.
     */
    public SongListView(Context context, SongFilter filterByType) {
        super(context);

        this.params.filter = filterByType;
        Init();
    }

    private void AddToSongList(List<SongInfo> songs)
    {
        songList.addAll(songs);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pending requests are cancelled first so that stale pages cannot be appended to the cleared
     * list. Setting alreadyRequestedMoreSongs to true keeps scroll paging off until this first
     * page arrives, and the empty message is hidden while the footer shows "Loading...".
     */
    private void ClearAndRepopulateList() {
        refreshCounter.Reset();
        listRefreshContainer.setRefreshing(true);
        apiRequestListener.CancelAllRequests();

        params.pagingStart = 0;
        alreadyRequestedMoreSongs = true;
        noMoreSongs = false;

        ShowEmptyListMessage(false);
        ShowLoadingFooter(true);
        ClearSongList();
        SongtreeApi.GetSongsList(params, apiRequestListener);
    }

    /**
     * Returns null for a null list or any position outside 0..size-1.
     */
    private SongInfo GetSongAt(int position) {
        if (songList == null || position < 0 || position >= songList.size())
            return null;

        return songList.get(position);
    }

    private ArrayList<SongInfo> GetSongList() {
        return songList;
    }

    /**
     * The order matters: SetupList creates theList, and SetupNoSongsView then adds its footer to
     * it. SetupHeader runs first and syncs the spinner from params.
     */
    private void Init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.songtree_background));
        SetupHeader();
        SetupFilterBar();
        SetupList();
        SetupNoSongsView();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        // Avatar size is half the screen width in pixels, for example 540 on a 1080-pixel-wide
        // display.
        params.setAvatarSize(width / 2);
    }

    /**
     * The adapter wraps songList itself, so later changes to the list reach it through
     * notifyDataSetChanged.
     */
    private void InitSongList() {
        this.songList = new ArrayList<SongInfo>();
        adapter = new SongListItemAdapter(getContext(), this.songList);
        theList.setAdapter(adapter);
    }

    private void SetupFavoriteTabs() {

    }

    private void SetupFilterBar() {
        filterBar = new TextView(getContext());
        filterBar.setTextSize(16);

        LinearLayout.LayoutParams canvasParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filterBar.setLayoutParams(canvasParams);

        // Tapping does nothing when no Listener has been set.
        filterBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.OnSongListFilterBarClicked(SongListView.this, params.filter, params.type);
            }
        });

        int padding = RenderingUtils.DipToPix(5);
        filterBar.setPadding(padding, padding, padding, padding);
        filterBar.setBackgroundColor(getResources().getColor(R.color.songtree_main));
        addView(filterBar);
        // Starts hidden, and ShowList shows it only for the Genre, Instrument and
        // LookingForInstrument filters.
        ShowFilterBar(false);
    }

    private void SetupHeader() {
        int filterSpinnerHeight = RenderingUtils.DipToPix(45);

        header = new LinearLayout(getContext());
        LinearLayout.LayoutParams canvasParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, filterSpinnerHeight);
        header.setLayoutParams(canvasParams);
        addView(header);

        SetupTabs();
        SetupFavoriteTabs();

        filterSpinner = new Spinner(getContext());
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerParams.gravity = Gravity.CENTER;
        filterSpinner.setLayoutParams(spinnerParams);
        filterSpinner.setBackground(getResources().getDrawable(R.drawable.filter_spinner_background));
        filterSpinner.setPopupBackgroundResource(R.color.songtree_background_bright);

        // onItemSelected turns the position into FilterSpinnerItems.values()[i], so this resource
        // array must list its entries in the enum's order.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.filter_spinner_item, getResources().getStringArray(R.array.filter_spinner_choices));
        filterSpinner.setAdapter(spinnerAdapter);
        header.addView(filterSpinner);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long id) {
                // Set so that ShowList, reached from here, does not push a selection back into the
                // spinner.
                insideSpinnerCallback = true;

                // Example: UpdateFilterSpinner selects Likes (index 4) from code and stores 4, so
                // the callback with i = 4 only clears the mark. A pick of any other index runs the
                // switch below.
                if (spinnerSkipSelection == i) {
                    spinnerSkipSelection = -1;
                } else {
                    // A selection made in code for the entry already shown fires no call, so its
                    // index is dropped here; a later pick of that entry is then not skipped.
                    spinnerSkipSelection = -1;
                    // Hidden before the switch because ShowList shows it again only for the
                    // filters that use it.
                    ShowFilterBar(false);
                    switch (FilterSpinnerItems.values()[i]) {
                        case Latest:
                                ShowListUnfiltered(SongSort.Date);
                            break;

                        case Featured:
                            ShowListUnfiltered(SongSort.Rank);
                            break;

                        case Popular:
                            ShowListUnfiltered(SongSort.Rating);
                            break;

                        case Bookmarks:
                            ShowListBookmarked();
                            break;

                        case Likes:
                            ShowListLiked();
                            break;

                        case Following:
                            ShowList(SongSort.Date, SongFilter.Following, "", SongType.All);
                            break;

                        case WantInst:
                            // Only starts fetching instruments; the list is reloaded later, once
                            // an instrument is picked in the dialog.
                            ShowWantInstSelection();
                            break;
                    }
                }

                insideSpinnerCallback = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        UpdateFilterSpinner();
    }

    private void SetupList() {
        // Zero height with weight 1 makes the refresh container fill the height left below the
        // header and filter bar.
        LinearLayout.LayoutParams canvasParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        canvasParams.weight = 1.0f;

        listRefreshContainer = new SwipeRefreshLayout(getContext());
        listRefreshContainer.setLayoutParams(canvasParams);

        int loaderOffsetStart = RenderingUtils.DipToPix(-40);
        int loaderOffsetEnd = RenderingUtils.DipToPix(36);
        listRefreshContainer.setProgressViewOffset(false, loaderOffsetStart, loaderOffsetEnd);
        listRefreshContainer.setOnRefreshListener(this);
        listRefreshContainer.setProgressBackgroundColorSchemeResource(R.color.songtree_background);
        listRefreshContainer.setColorSchemeResources(R.color.songtree_main, R.color.songtree_accent);
        addView(listRefreshContainer);

        theList = new ListView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        theList.setLayoutParams(lp);
        theList.setOnScrollListener(onScrollListener);
        theList.setDivider(null);

        int horizontalPad = RenderingUtils.DipToPix(4);
        int verticalPad = RenderingUtils.DipToPix(4);
        theList.setDividerHeight(verticalPad);
        theList.setPadding(horizontalPad, verticalPad, horizontalPad, verticalPad);
        theList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Footer shown while a load is pending; it is hidden when a short page marks the end or
        // when the empty message appears.
        foot = new TextView(getContext());
        foot.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = RenderingUtils.DipToPix(8);
        foot.setPadding(padding, padding, padding, padding);
        foot.setTextSize(16);

        if (!listDisabled)
            foot.setText("Loading...");

        foot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        theList.addFooterView(foot);

        InitSongList();

        listRefreshContainer.addView(theList);
    }

    /**
     * Added as a second list footer, so it scrolls with the list. Its vertical padding is 6 x 18
     * dp, which is 108 dp, and tapping it forces a full reload.
     */
    private void SetupNoSongsView() {
        AbsListView.LayoutParams canvasParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        noSongsView = new TextView(getContext());
        int padding = RenderingUtils.DipToPix(18);
        noSongsView.setPadding(padding, padding * 6, padding, padding * 6);

        noSongsView.setLayoutParams(canvasParams);
        noSongsView.setGravity(Gravity.CENTER);
        noSongsView.setTextColor(getResources().getColor(R.color.songtree_text));
        noSongsView.setTextSize(16);
        noSongsView.setText("No songs!");
        theList.addFooterView(noSongsView);

        noSongsView.setVisibility(View.GONE);

        noSongsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearAndRepopulateList();
            }
        });
    }

    private void SetupTabs() {

    }

    private void ShowEmptyListMessage(boolean show)
    {
        noSongsView.setVisibility(show ? VISIBLE : GONE);

        // The empty message and the loading footer are never shown together.
        if (show)
            ShowLoadingFooter(false);

        if (show) {
            String msg;
            boolean stopRetry = true;
            // For the named filters an empty list is a normal result and the retry count is reset.
            // Any other filter falls to the default branch, which reloads automatically.
            switch (params.filter) {
                case Instrument:
                    msg = "Sorry, no songs played with this instrument!";
                    break;

                case Genre:
                    msg = "Sorry, no songs belonging to this genre yet!";
                    break;

                case Following:
                    msg = "Sorry, no songs from the artists you are following!";
                    break;

                case Bookmarked:
                    msg = "You didn't bookmark any song yet...";
                    break;

                case Liked:
                    msg = "You didn't like any song yet...";
                    break;

                case Artist:
                    msg = "No songs from this artist yet...";
                    break;

                case MySongs:
                    msg = "You haven't uploaded any song or overdub yet...";
                    break;

                case Reposts:
                    msg = getContext().getString(R.string.no_reposts);
                    break;

                default:
                    stopRetry = false;
                    // Example: retryCount values 0, 1 and 2 each trigger a reload. On the fourth
                    // empty result 3 < 3 fails, so the tap-to-retry text is shown and the count
                    // becomes 4. It is only reset when one of the named filters above shows its
                    // message.
                    if (retryCount++ < 3) {
                        ClearAndRepopulateList();
                        msg = "Refreshing";
                        break;
                    }
                    msg = "Please check your connection and tap here to retry";
                    break;
            }

            if (stopRetry)
                retryCount = 0;

            noSongsView.setText(msg);
        }
    }

    private void ShowFavoriteTabs(boolean show) {
    }

    private void ShowFilterBar(boolean show) {
        filterBar.setVisibility(show ? VISIBLE : GONE);

        if (!show)
            return;

        String txt;
        // Builds either "Loops filtered ..." or "Filtered ...": type Loops with genre Rock gives
        // "Loops filtered by genre: Rock".
        String loopsFlag = params.type == SongType.Loops ? "Loops f" : "F";
        switch (params.filter) {
            case None:
                txt = "Show all songs";
                break;

            case Instrument:
                txt = loopsFlag + "iltered by instrument: " + params.filterValue;
                break;

            case Genre:
                txt = loopsFlag + "iltered by genre: " + params.filterValue;
                break;

            case LookingForInstrument:
                txt = "Looking for: " + params.filterValue;
                break;

            default:
                Log.e("Filter bar", "Unsupported filter type");
                txt = "Unsupported filter";
                break;
        }

        filterBar.setText(txt);
    }

    private void ShowLoadingFooter(boolean show) {
        foot.setVisibility(show ? VISIBLE : GONE);
    }

    private void ShowTabs(boolean show) {
    }

    /**
     * Clears in place, so the adapter keeps the same backing list.
     */
    public void ClearSongList() {
        songList.clear();
        adapter.notifyDataSetChanged();
    }

    public SongFilter GetFilterType() {
        return this.params.filter;
    }

    public String GetFilterValue() {
        return this.params.filterValue;
    }

    public ListView GetListView() {
        return theList;
    }

    public SongtreeApi.SongListParams GetSongListState() {
        return this.params;
    }

    /**
     * Counts only song entries, because the two footer views belong to the ListView, not to this
     * adapter.
     */
    public boolean IsEmpty() {
        return adapter == null || adapter.getCount() == 0;
    }

    @Override
    public boolean IsSongItemPlaying(SongListItem item) {
        // Returns false when no external listener is set.
        if (externalItemsListener != null)
            return externalItemsListener.IsSongItemPlaying(item);

        return false;
    }

    @Override
    public void OnSongItemAction(SongListItem item, SongListItem.Action action) {
        switch (action) {
        case PLAY:
            SongInfo song = item.GetSongInfo();
            // Without a player the method returns here, so PLAY is not forwarded to the external
            // listener either.
            if (player == null)
                return;

            // Tapping the song that is playing pauses it. Otherwise playback starts from the whole
            // list at the item's stored position, and the button shows Waiting only if Play
            // reports success.
            if (player.IsPlaying(song))
                player.Pause();
            else {
                if (player.Play(GetSongList(), item.GetSongInfo().positionInSongList))
                    item.SetPlayButtonState(Tristate.State.Waiting);
            }

            break;

        }

        // Every other action, and PLAY when a player is set, reaches the external listener after
        // local handling.
        if (externalItemsListener != null)
            externalItemsListener.OnSongItemAction(item, action);
    }

    @Override
    public void OnSongSettingsChanged(SongSettingsView view, SongSettingsView.Action action) {
        ClearAndRepopulateList();
    }

    @Override
    public void OnTabSelected(SongSort s) {
        ShowListUnfiltered(s);
    }

    public void SetItemsListener(SongListItem.SongListItemListener listener) {
        externalItemsListener = listener;
    }

    /**
     * Disabling hides both footers and turns off pull-to-refresh, and scroll paging and responses
     * check this flag too. Enabling again starts no reload by itself.
     */
    public void SetListDisabled(boolean disable) {
        listDisabled = disable;

        if (disable) {
            noSongsView.setVisibility(View.GONE);
            ShowLoadingFooter(false);
        }

        listRefreshContainer.setEnabled(!listDisabled);
    }

    public void SetListener(Listener listener) {
        this.listener = listener;
    }

    public void SetPlayer(AudioPlayer player) {
        this.player = player;

        // Rebinding makes getView hand the new player to each visible item.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Only replaces the state object; it starts no reload and does not update the spinner.
     */
    public void SetSongListState(SongtreeApi.SongListParams params) {
        this.params = params;
    }

    /**
     * With onlyPriority, only instruments with priority > 0 are listed, sorted by string order,
     * followed by a blank entry and a show-full-list entry.
     */
    void ShowInstrumentsSelection(final ArrayList<SongtreeApi.InstrumentInfo> instruments, final boolean onlyPriority) {
        if (instruments == null)
            return;

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        alert.setTitle(R.string.select_instrument);

        ArrayList<CharSequence> instList = new ArrayList<CharSequence>();

        int size = 0;
        for (int i=0; i<instruments.size(); i++)
            if (!onlyPriority || instruments.get(i).priority > 0) {
                instList.add(instruments.get(i).name);
                size++;
            }

        // String.compareTo sorts by character code, so upper-case names come before lower-case
        // ones.
        Collections.sort(instList, new Comparator<CharSequence>() {
            public int compare(CharSequence o1, CharSequence o2) {
                return o1.toString().compareTo(o2.toString()); }
        });

        // A blank separator followed by the "show full list" entry
        if (onlyPriority) {
            instList.add("");
            size++;
            instList.add(getResources().getString(R.string.show_full_list));
        }
        // Example: 3 priority instruments make size 3, the blank entry makes it 4, and the
        // show-full entry sits at index 4, which equals fullListIndex.
        final int fullListIndex = size;

        final CharSequence[] items = instList.toArray(new CharSequence[instList.size()]);
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking the show-full entry reopens the dialog with every instrument and without
                // the extra entries.
                if (onlyPriority && fullListIndex == which) {
                    dialog.dismiss();
                    ShowInstrumentsSelection(instruments, false);
                    return;
                }

                ShowList(SongSort.Date, SongFilter.LookingForInstrument, items[which].toString(), SongType.All);
            }
        });
        alert.show();
    }

    public void ShowList(SongSort sort, SongFilter filterByType, String filterValue, SongType type) {
        boolean filterNeedsUserToken = false;
        // Bookmarked, Liked and Following lists need a logged-in user token.
        switch (filterByType) {
            case Bookmarked:
            case Liked:
            case Following:
                filterNeedsUserToken = true;
                break;
        }
        boolean showFilterBar = false;
        switch (filterByType) {
        case Genre:
        case Instrument:
            showFilterBar = true;
            break;
        }

        boolean hideAllHeaderBars = false;
        switch (filterByType) {
        case MySongs:
        case Artist:
        case Reposts:
            hideAllHeaderBars = true;
            break;
        }

        // Returns before params is changed, so a refused switch leaves the current list and state
        // as they were.
        if (filterNeedsUserToken && !SongtreeApi.HaveUserToken()) {
            Toast.makeText(getContext(), "Log-in to show your favourite songs", Toast.LENGTH_SHORT).show();
            return;
        }

        this.params.sort = sort;
        this.params.filter = filterByType;
        this.params.filterValue = filterValue;
        this.params.type = type;

        // CoverArtist hides every bar and LookingForInstrument shows both the header and the
        // filter bar. Other filters are checked in order: token-only filters, then filter-bar
        // filters, then the artist-style filters that hide everything, and otherwise the plain
        // list with its header.
        switch (filterByType) {
        case CoverArtist:
            header.setVisibility(GONE);
            ShowFilterBar(false);
            ShowFavoriteTabs(false);
            ShowTabs(false);
            break;

        case LookingForInstrument:
            header.setVisibility(VISIBLE);
            ShowFilterBar(true);
            break;

        default:
            if (filterNeedsUserToken) {
                header.setVisibility(VISIBLE);
                ShowFavoriteTabs(true);
                ShowTabs(false);
                ShowFilterBar(false);
            }
            else if (showFilterBar) {
                header.setVisibility(GONE);
                ShowFilterBar(true);
                ShowFavoriteTabs(false);
                ShowTabs(false);
            }
            else if (hideAllHeaderBars) {
                header.setVisibility(GONE);
                ShowFilterBar(false);
                ShowFavoriteTabs(false);
                ShowTabs(false);
            }
            else {
                header.setVisibility(VISIBLE);
                ShowTabs(true);
                ShowFavoriteTabs(false);
                ShowFilterBar(false);
            }
        }

        // The spinner is synced before the reload, and params already holds the new filter and
        // sort.
        UpdateFilterSpinner();
        ClearAndRepopulateList();
    }

    public void ShowListBookmarked() {
        ShowList(SongSort.Date, SongFilter.Bookmarked, "", SongType.All);
    }

    public void ShowListByArtist(int artistId) {
        // The artist id is sent as its decimal string as the filter value.
        ShowList(SongSort.Date, SongFilter.Artist, Integer.toString(artistId), SongType.All);
    }

    public void ShowListByGenre(String genre, boolean asLoop) {
        ShowList(SongSort.Date, SongFilter.Genre, genre, asLoop ? SongType.Loops : SongType.Normal);
    }

    public void ShowListByInstrument(String instrument, boolean asLoop) {
        ShowList(SongSort.Date, SongFilter.Instrument, instrument, asLoop ? SongType.Loops : SongType.Normal);
    }

    public void ShowListLiked() {
        ShowList(SongSort.Date, SongFilter.Liked, "", SongType.All);
    }

    public void ShowListMySongs() {
        // MySongs uses the user token itself as the filter value.
        ShowList(SongSort.Date, SongFilter.MySongs, SongtreeApi.GetUserToken(), SongType.All);
    }

    public void ShowListUnfiltered(SongSort sort) {
        ShowList(sort, SongFilter.None, "", SongType.All);
    }

    public void ShowRepostsByArtist(int artistId) {
        ShowList(SongSort.Date, SongFilter.Reposts, Integer.toString(artistId), SongType.All);
    }

    public void ShowWantInstSelection() {
        SongtreeApi.GetInstrumentList(new SongtreeApi.RequestListener() {
            @Override
            void OnInstrumentsListReceived(final ArrayList<SongtreeApi.InstrumentInfo> instruments, boolean fromFile, boolean loops) {
                // Results marked fromFile are ignored, so the dialog opens only for the other
                // result.
                if (fromFile)
                    return;

                // Posted to the main looper so that the dialog is built on the UI thread,
                // whichever thread delivers the callback.
                final Handler mainThreadHandler =  new Handler(Looper.getMainLooper());
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ShowInstrumentsSelection(instruments, true);
                    }
                });
            }
        }, false, false);
    }

    void UpdateFilterSpinner() {
        // Featured is the fallback for any filter or sort not matched below.
        FilterSpinnerItems item = FilterSpinnerItems.Featured;

        switch (params.filter) {
            case None:
                switch (params.sort) {
                    case Date:
                        item = FilterSpinnerItems.Latest;
                        break;

                    case Rank:
                        item = FilterSpinnerItems.Featured;
                        break;

                    case Rating:
                    case PlayCount:
                        item = FilterSpinnerItems.Popular;
                        break;
                }
                break;

            case Bookmarked:
                item = FilterSpinnerItems.Bookmarks;
                break;

            case Liked:
                item = FilterSpinnerItems.Likes;
                break;

            // All of these filters share the Following spinner entry, so for example a genre list
            // shows Following in the spinner.
            case Instrument:
            case Genre:
            case Following:
            case Artist:
            case MySongs:
            case Reposts:
            case CoverArtist:
                item = FilterSpinnerItems.Following;
                break;

            case LookingForInstrument:
                item = FilterSpinnerItems.WantInst;
                break;
        }

        // Inside the spinner callback the spinner already shows the user's pick, so it is neither
        // reselected nor marked to skip.
        if (!insideSpinnerCallback) {
            spinnerSkipSelection = item.ordinal();
            filterSpinner.setSelection(spinnerSkipSelection);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A full reload happens here only once the timer set by the last reload has expired.
        if (refreshCounter.IsExpired()) {
            Log.i("", "SONG LIST REFRESH - refresh!");
            ClearAndRepopulateList();
        }

        // Pairs with the remove in onDetachedFromWindow, so the delegate is registered only while
        // the view is attached.
        CommunityActivity.onSongInfoUpdated.add(delegate);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending page requests are cancelled so that no response arrives for this view once it
        // has been detached.
        apiRequestListener.CancelAllRequests();
        CommunityActivity.onSongInfoUpdated.remove(delegate);
    }

    @Override
    public void onRefresh() {
        ClearAndRepopulateList();
    }

    public void setRefreshing(boolean isRefresh) {
        listRefreshContainer.setRefreshing(isRefresh);
    }

    /**
     * Binds songList entries to reused SongListItem views.
     */
    public class SongListItemAdapter extends ArrayAdapter<SongInfo> {
        public SongListItemAdapter(Context context, List<SongInfo> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only SongListItem views come back to this adapter for reuse, because the ListView
            // keeps its footer views apart.
            SongListItem songView = (SongListItem) convertView;
            if (songView == null) {
                songView = new SongListItem(parent.getContext());
            }

            // Get the data item for this position
            SongInfo song = getItem(position);
            // Written on every bind, and OnSongItemAction later passes this index to the player.
            song.positionInSongList = position;

            songView.SetListener(SongListView.this);
            songView.GetSettingsView().SetListener(SongListView.this);
            songView.SetSongInfo(song);
            songView.SetPlayer(SongListView.this.player);
            // Settings show only with a user token and either the MySongs filter, or lastUserInfo
            // present and GetSongtreeStatus() above zero.
            songView.ShowSongSettings(SongtreeApi.HaveUserToken()
                    && (params.filter == SongFilter.MySongs
                        || CommunityActivity.lastUserInfo != null && SongtreeApi.GetSongtreeStatus() > 0));
            return songView;
        }
    }

    /**
     * The ordinals must match the order of R.array.filter_spinner_choices, because
     * UpdateFilterSpinner selects by ordinal and the spinner callback indexes values() by
     * position.
     */
    enum FilterSpinnerItems {
        Latest,
        Featured,
        Popular,

        Bookmarks,
        Likes,
        Following,

        WantInst
    }
}
