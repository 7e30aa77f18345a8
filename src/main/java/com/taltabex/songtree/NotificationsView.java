/*
 * Shows the logged-in user's notifications in a pull-to-refresh list, fetched from SongtreeApi in
 * pages of pageSize. Refresh runs on attach and on swipe: it resets paging, clears the list and
 * requests the first page. Scrolling near the end requests the next page from pageStart. Replies
 * arrive in apiListener, which appends valid records, advances pageStart and flushes from the
 * first record. After the first page it looks up the user's pending remixes and inserts each at
 * the top. The flags alreadyRequestedNotifications and noMoreNotifications, shared by the scroll
 * listener and the reply handler, keep scrolling from asking again while a page is pending or
 * after a short page.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationsView extends FrameLayout {

    ListView 	theList;
    NotificationsListAdapter nAdapter;
    /**
     * Footer saying "Loading..." at the list end; ShowLoadingFooter adds it while more pages may
     * follow and removes it otherwise.
     */
    TextView    foot = null;
    /**
     * Sits behind the list; it shows "Loading..." during a refresh and "No notifications yet" when
     * the adapter is empty.
     */
    TextView    noNotificationsText = null;
    SwipeRefreshLayout refresher = null;

    public class NotificationsListAdapter extends ArrayAdapter<NotificationInfo> {

        public NotificationsListAdapter( Context context, List<NotificationInfo> objects )
        {
            super(context, 0, objects);
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // Reuses a recycled row when one is given; this adapter only ever creates
            // NotificationInfoView rows, so the cast holds for its own views.
            NotificationInfoView _itemView = (NotificationInfoView)convertView;
            if( _itemView == null ) {
                _itemView = new NotificationInfoView( getContext() );
            }

            // The listener is set on every bind, so a listener changed by SetNotificationListener
            // reaches recycled rows too.
            _itemView.SetListener( notificationViewListener );
            // Binding calls RefreshView, which also cancels the row's pending avatar request for
            // its previous record.
            _itemView.SetNotificationInfo( getItem( position ) );

            return _itemView;
        }
    }

    /**
     * Offset of the next page; it counts every record the server returned, including invalid ones
     * dropped later.
     */
    int  pageStart = 0;
    int  pageSize = 50;
    boolean noMoreNotifications = false;
    /**
     * True from a page request until its reply, so onScroll doesn't fire a duplicate request
     * meanwhile.
     */
    boolean alreadyRequestedNotifications = false;

    /* Listeners */

    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnNotificationsReceived(int startFrom, int numNotifications, ArrayList<NotificationInfo> notifications ) {
            // Cleared on every reply, success or failure, so scrolling can ask again; a null list
            // leaves pageStart unchanged, so the same offset is retried.
            alreadyRequestedNotifications = false;
            // Read before pageStart advances, so it is true only for the reply to a request made
            // from offset 0.
            boolean firstPage = (pageStart == 0);
            if( notifications == null ) {
                Toast.makeText(getContext(), "Can't get notifications, please retry!", Toast.LENGTH_SHORT).show();
                SetRefreshing( false );
            } else {
                // A short page marks the end: asking for 50 and getting 30 sets
                // noMoreNotifications and moves pageStart on by 30.
                if( notifications.size() < numNotifications ) {
                    noMoreNotifications = true;
                }
                pageStart += notifications.size();
                // Runs after noMoreNotifications is set, so the footer is left off once the last
                // page has arrived.
                SetRefreshing( false );

                // Drop invalid notifications
                Iterator<NotificationInfo> e = notifications.iterator();
                while (e.hasNext()) {
                    NotificationInfo ninfo = e.next();
                    if( !ninfo.IsValid() ) {
                        e.remove();
                    }
                }
                if( nAdapter == null ) {
                    nAdapter = new NotificationsListAdapter(getContext(), null);
                    theList.setAdapter(nAdapter);
                } else {
                    nAdapter.addAll(notifications);
                }
                CheckShowEmptyList();
                if( notifications.size() != 0 ) {
                    // Passes the id of the first remaining record, as a string, with this
                    // listener; it is skipped when every record was dropped.
                    SongtreeApi.FlushNotifications( SongtreeApi.GetUserToken(), Integer.toString( notifications.get(0).id ), this );
                }
                if( firstPage ) {
                    // Only the first page triggers the user info lookup with -1, so pending
                    // remixes are checked once per refresh.
                    SongtreeApi.GetUserInfo( SongtreeApi.GetUserToken(), -1, apiListener );
                }
            }
        }

        @Override
        void OnUserInfoReceived( int forUserId, UserInfo uInfo )
        {
            // remixToAsk holds song ids as strings; each is parsed and its song requested, and a
            // non-numeric entry makes Integer.parseInt throw.
            if( uInfo != null && uInfo.remixToAsk != null && uInfo.remixToAsk.length != 0 ) {
                for( int i = 0; i < uInfo.remixToAsk.length; ++i ) {
                    SongtreeApi.RetrieveSongInfo( Integer.parseInt( uInfo.remixToAsk[i] ), this  );
                }
            }
        }

        @Override
        void OnSongInfoRetrieved( SongInfo song ) {
            // Show a pending remix notification at the top of the list
            if( SongInfo.Valid( song ) && song.isRemix )
            {
                // Only valid remix songs become rows, each inserted at position 0, so the last
                // reply to arrive ends up on top.
                NotificationInfo remixNotification = NotificationInfo.CreatePendingRemix( song );
                nAdapter.insert( remixNotification, 0 );
            }
        }
    };
    /**
     * Handed to every row in getView; while it is null, taps on rows are ignored.
     */
    NotificationInfoView.Listener notificationViewListener = null;

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        private boolean scrolling = false;

        @Override
        public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
        {
            // onScroll also fires on layout changes with no user scrolling; skipping those keeps
            // the first layout from asking for another page.
            if( !scrolling ) {
                return;
            }
            // Fewer than 10 items left below the visible ones counts as the bottom: with 51 items
            // (50 rows plus footer), first 35 and 8 visible gives 51 - 43 = 8, so the next page is
            // requested.
            boolean isAtBottom = (totalItemCount - (firstVisibleItem+visibleItemCount)) < 10;
            if( isAtBottom && !alreadyRequestedNotifications && !noMoreNotifications && SongtreeApi.HaveUserToken() ) {
                alreadyRequestedNotifications = true;
                SongtreeApi.GetNotifications( SongtreeApi.NotificationState.All, pageStart, pageSize, SongtreeApi.GetUserToken(), apiListener );
            }
        }

        @Override
        public void onScrollStateChanged( AbsListView view, int scrollState )
        {
            // Any state other than idle, touch scroll or fling, counts as scrolling.
            scrolling = (scrollState != SCROLL_STATE_IDLE);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Refresh();
        }
    };

    /* Constructianos */

    public NotificationsView( Context context ) {
        super( context );
        Init();
    }

    public NotificationsView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        Init();
    }

    /* Internal stuff
    */

    private void CheckShowEmptyList() {
        // The empty text is visible when the adapter is missing or empty, and hidden once at least
        // one record is listed.
        noNotificationsText.setVisibility( ((nAdapter != null) && ! nAdapter.isEmpty()) ? View.GONE : View.VISIBLE );
    }

    private void Init()
    {
        setBackgroundResource( R.color.songtree_background );
        refresher = new SwipeRefreshLayout( getContext() );
        LayoutParams layParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        refresher.setLayoutParams( layParams );
        // The spinner starts 40dp above the top and comes to rest 36dp below it.
        refresher.setProgressViewOffset( false, RenderingUtils.DipToPix( -40 ), RenderingUtils.DipToPix( 36 ) );
        refresher.setOnRefreshListener( refreshListener );
        refresher.setProgressBackgroundColorSchemeResource( R.color.songtree_background_bright );
        refresher.setColorSchemeResources( R.color.songtree_main, R.color.songtree_accent );
        theList = new ListView( getContext() );
        ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        theList.setLayoutParams( listParams );
        theList.setOnScrollListener( onScrollListener );
        // Removing the divider drawable leaves a clear 3dp gap between rows once the height is
        // set.
        theList.setDivider( null );
        int dp3 = RenderingUtils.DipToPix( 3 );
        theList.setDividerHeight(dp3);
        theList.setPadding( dp3, dp3, dp3, dp3 );
        foot = new TextView( getContext() );
        foot.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT ) );
        int dp8 = RenderingUtils.DipToPix( 8 );
        foot.setPadding( dp8, dp8, dp8, dp8 );
        foot.setTextSize( 16.f );
        foot.setText("Loading...");
        foot.setGravity( Gravity.CENTER );
        // The footer is added before SetupAdapter sets the adapter, which older ListView versions
        // require.
        theList.addFooterView( foot );
        refresher.addView( theList );
        SetupAdapter();
        noNotificationsText = new TextView( getContext() );
        noNotificationsText.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        noNotificationsText.setPadding( dp8, dp8, dp8, dp8 );
        noNotificationsText.setTextSize( 13.f );
        noNotificationsText.setText("No notifications yet");
        noNotificationsText.setGravity( Gravity.CENTER );
        // Added before the refresher, so in the FrameLayout it lies beneath the list and shows
        // through where the list draws nothing.
        addView( noNotificationsText );
        addView( refresher );
    }

    /**
     * While refreshing, the footer is hidden and the empty text shows "Loading..."; afterwards the
     * footer returns only if more pages may follow.
     */
    private void SetRefreshing( boolean r ) {
        refresher.setRefreshing( r );
        ShowLoadingFooter( !r && !noMoreNotifications );
        noNotificationsText.setText( r ? "Loading..." : "No notifications yet" );
        noNotificationsText.setVisibility( ( !r && !nAdapter.isEmpty()) ? View.GONE : View.VISIBLE );
    }

    /**
     * The count checks keep the single footer from being added twice or removed when absent.
     */
    private void ShowLoadingFooter(boolean show) {
        if( !show ) {
            if( theList.getFooterViewsCount() != 0 ) {
                theList.removeFooterView(foot);
            }
        } else {
            if( theList.getFooterViewsCount() == 0 ) {
                theList.addFooterView(foot);
            }
        }
    }

    /* API
     */

    public void Refresh()
    {
        // With no user token the list is emptied and left idle, and no request is made.
        if( !SongtreeApi.HaveUserToken() ) {
            Toast.makeText(getContext(), "You must be logged in to read notifications!", Toast.LENGTH_LONG ).show();
            nAdapter.clear();
            SetRefreshing( false );
            return;
        }
        // Cancels pending replies before resetting paging, so a reply for the old list can't
        // append to the new one.
        SetRefreshing( true );
        apiListener.CancelAllRequests();
        pageStart = 0;
        noMoreNotifications = false;
        // Set true before the request so scroll paging waits until the first page arrives.
        alreadyRequestedNotifications = true;
        if( nAdapter != null ) {
            nAdapter.clear();
        }
        SongtreeApi.GetNotifications( SongtreeApi.NotificationState.All, pageStart, pageSize, SongtreeApi.GetUserToken(), apiListener );
    }

    void SetNotificationListener( NotificationInfoView.Listener listener )
    {
        notificationViewListener = listener;
        if( nAdapter != null ) {
            // Rebinds the visible rows so they pick up the new listener at once.
            nAdapter.notifyDataSetChanged();
        }
    }

    void SetupAdapter() {
        nAdapter = new NotificationsListAdapter( getContext(), new ArrayList<NotificationInfo>() );
        theList.setAdapter( nAdapter );
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Each attach reloads from the first page.
        Refresh();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Pending requests are dropped so no reply updates a view that has left the window.
        apiListener.CancelAllRequests();
    }

}
