/*
 * Shows the signed-in user's conversation list: a swipe-to-refresh ListView inflated from a
 * layout, with a loading footer and a placeholder text beneath it in a FrameLayout. Refresh clears
 * the adapter, cancels outstanding requests and asks SongtreeApi for the messages feed;
 * apiListener appends the result, and SetRefreshing keeps the spinner, footer and placeholder in
 * step. While the view is attached, a push receiver either moves the sender's row to the top with
 * the new text or reloads the whole list. A long-press menu deletes a chat and then reloads.
 * Attaching registers the receiver and refreshes; detaching cancels pending requests and
 * unregisters it.
 */
package com.taltabex.songtree;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltabex.common.RenderingUtils;
import com.taltabex.songtree.notifications.GcmBroadcastReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class MessagesListView extends FrameLayout{

    TextView foot = null;
    TextView noConversationsText = null;
    SwipeRefreshLayout refresher = null;

    ListView theList;
    MessagesListAdapter nAdapter;
    View title;
    /**
     * When true, SetRefreshing keeps the loading footer hidden; Refresh resets it to false before
     * each new request.
     */
    boolean noMoreConversations = false;
    /**
     * Set true when a feed request is sent and back to false when apiListener gets any answer,
     * failures included.
     */
    boolean alreadyRequestedConversation = false;
    private Fragment fragmentParent;

	public  MessagesListView(Context context) {
		super(context);
		Init(context);
	}

    public MessagesListView(Context context, AttributeSet attrs)        {
        super(context, attrs);
		Init(context);
	}

    /**
     * A null adapter counts as empty, so the placeholder shows before any adapter exists.
     */
    private void CheckShowEmptyList() {
        if (nAdapter==null || nAdapter.isEmpty()) {
            noConversationsText.setVisibility(View.VISIBLE);
        } else {
            noConversationsText.setVisibility(View.GONE);
        }
    }

    /**
     * The footer is added before SetupAdapter calls setAdapter, which older Android versions
     * require for footer views. SetupAdapter runs before any feed arrives, so apiListener finds a
     * non-null adapter and appends to it.
     */
    private void Init(Context context) {

        this.setBackgroundResource(R.color.songtree_background);

		title = View.inflate(context, R.layout.songtree_chat, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(params);


        refresher = (SwipeRefreshLayout) title.findViewById(R.id.refresher);

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refresher.setLayoutParams(params);

        // The spinner starts 40dp above the top edge and comes to rest 36dp below it.
        refresher.setProgressViewOffset(false, RenderingUtils.DipToPix(-40), RenderingUtils.DipToPix(36));
        refresher.setOnRefreshListener(refreshListener);

        refresher.setProgressBackgroundColorSchemeResource(R.color.songtree_background_bright);
        refresher.setColorSchemeResources(R.color.songtree_main, R.color.songtree_accent);

        theList = new ListView(context);

        theList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


		theList.setOnScrollListener(onScrollListener);

        // Clearing the divider drawable and then setting a height leaves a blank 3dp gap between
        // rows with no line drawn.
        theList.setDivider(null);
        theList.setDividerHeight(RenderingUtils.DipToPix(3));

        int paddingsize = RenderingUtils.DipToPix(3);
		theList.setPadding(paddingsize, paddingsize, paddingsize, paddingsize);
    	
    	foot = new TextView(context);
    	foot.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    	int padsize = RenderingUtils.DipToPix(8);
    	foot.setPadding(padsize,  padsize,  padsize,  padsize);
    	foot.setTextSize(16);
    	foot.setText("Loading...");
    	foot.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        theList.addFooterView(foot);

        refresher.addView(theList);

        SetupAdapter();

        noConversationsText = new TextView(getContext());
        noConversationsText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        noConversationsText.setPadding(padsize,  padsize,  padsize,  padsize);
        noConversationsText.setTextSize(13);
        noConversationsText.setText("No conversations yet");
        noConversationsText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // The placeholder is added first, so the FrameLayout draws it beneath the list layout
        // added next.
        addView(noConversationsText);
        addView(title);
    }


    /**
     * Removes the first literal "screenname: " header, turns '+' into spaces and unescapes four
     * HTML entities. For example, header "bob: " and message "bob: 50%+off &amp; more" give "50%
     * off & more".
     */
    private String ParseMessage(String msgHeader, String message) {
        // the header is a literal "screenname: " prefix, not a pattern
        String screenNameRemoved = message.replaceFirst(Pattern.quote(msgHeader), "");
        // URLDecoder turns '+' into a space but throws on a '%' that is not followed by two hex
        // digits, and it decodes valid escapes. Swapping every '%' for a marker before decoding
        // and back afterwards keeps percent signs literal, as in "50%+off", while '+' still
        // becomes a space.
        String replacedPercentage = screenNameRemoved.replace("%", "(!percent!)");
        String demangledSafe = null;
        try {
            demangledSafe = URLDecoder.decode(replacedPercentage, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so reaching this branch means the runtime is
            // broken rather than the input.
            throw new AssertionError("UTF-8 is unknown");
        }
        String restoredPercentage = demangledSafe.replace("(!percent!)", "%");
        String replacedAmp = restoredPercentage.replace("&amp;", "&");
        String replacedGt = replacedAmp.replace("&gt;", ">");
        String replacedLt = replacedGt.replace("&lt;", "<");
        String replacedNbsp = replacedLt.replace("&nbsp;", " ");
        return replacedNbsp;
    }

    /**
     * Example: with active false, noMoreConversations false and an empty adapter, the spinner
     * stops, the footer is shown and "No messages yet" is visible. With active true, the footer is
     * removed and "Loading..." is visible.
     */
    private void SetRefreshing(boolean active) {
        refresher.setRefreshing(active);
        ShowLoadingFooter(active==false && noMoreConversations==false);
        noConversationsText.setText(active ? "Loading..." : "No messages yet");
        noConversationsText.setVisibility(active || nAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The footer count is checked first so that foot is never added twice or removed when absent;
     * this list holds no other footer.
     */
    private void ShowLoadingFooter(boolean bShow) {
        if (!bShow) {
            if (theList.getFooterViewsCount() != 0) {
                theList.removeFooterView(foot);
            }
        } else {
            if (theList.getFooterViewsCount() == 0) {
                theList.addFooterView(foot);
            }
        }
    }

    public void Refresh() {
        // Without a token, the list is emptied and the loading state ends, so no spinner is left
        // running.
        if (!SongtreeApi.HaveUserToken()) {
            Toast.makeText(getContext(), "You must be logged in to read notifications!", Toast.LENGTH_LONG).show();
            nAdapter.clear();

            SetRefreshing(false);

            return;
        }
        SetRefreshing(true);
        // Cancelling earlier requests stops an older response from appending its rows after the
        // clear below.
        apiListener.CancelAllRequests();
        alreadyRequestedConversation = true;
        noMoreConversations = false;
        if (nAdapter!=null) {
            nAdapter.clear();
        }
        SongtreeApi.GetMessagesFeed(SongtreeApi.GetUserToken(), apiListener);
    }

    /**
     * Registering the list makes a long press on a row open a context menu through the given
     * fragment.
     */
    public void SetFragment(Fragment fragmentParent) {
        this.fragmentParent = fragmentParent;
        fragmentParent.registerForContextMenu(theList);
    }

    /**
     * Rows are MessagesFeedInfoView instances. Items come from the messages feed or are reordered
     * by moveItemToTop.
     */
    public class MessagesListAdapter extends ArrayAdapter<MessagesFeedInfo> {
        public MessagesListAdapter(Context context, List<MessagesFeedInfo> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The recycled row is reused when there is one. The listener is set on every bind, so
            // a listener changed later also reaches reused rows.
            MessagesFeedInfoView minfoView = (MessagesFeedInfoView) convertView;
            if (null == minfoView)
                minfoView = new MessagesFeedInfoView(getContext());

            minfoView.SetListener(messageFeedViewListener);
            minfoView.SetMessagesInfo(getItem(position));
            return minfoView;
        }

        /**
         * Sets the new text and "Just now" on the item at position, then rebuilds the list with
         * that item first and the others in their old order. Example: [A, B, C] with position 2
         * becomes [C, A, B]. An out-of-range position, including -1, changes nothing.
         */
        public void moveItemToTop(int position, String message) {
            if (position<0 || position>= nAdapter.getCount()) {
                return;
            }
            // A temporary adapter holds copies of the item references, because clearing nAdapter
            // would otherwise lose them.
            MessagesListAdapter newAdapter = new MessagesListAdapter(getContext(), new ArrayList<MessagesFeedInfo>());
            nAdapter.getItem(position).message = message;
            nAdapter.getItem(position).date = "Just now";
            for(int i=0; i<nAdapter.getCount(); ++i) {
                newAdapter.add(nAdapter.getItem(i));
            }
            nAdapter.clear();
            nAdapter.add(newAdapter.getItem(position));
            for(int i=0; i<newAdapter.getCount(); ++i) {
                if (i!=position) {
                    nAdapter.add(newAdapter.getItem(i));
                }
            }
        }
    };

    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnMessagesFeedsReceived(ArrayList<MessagesFeedInfo> convo) {
            alreadyRequestedConversation = false;
            if (convo == null) {
                Toast.makeText(getContext(), "Can't get feeds, please retry!", Toast.LENGTH_SHORT).show();
                SetRefreshing(false);
                return;
            } else {
                SetRefreshing(false);
                if (nAdapter==null) {
                    nAdapter = new MessagesListAdapter(getContext(), null);
                    theList.setAdapter(nAdapter);
                } else {
                    // Rows are appended to what is already shown; Refresh clears the adapter
                    // before each request, so a full reload does not duplicate rows.
                    nAdapter.addAll(convo);
                }
                ShowLoadingFooter(false);
            }
            CheckShowEmptyList();
        }
    };

    MessagesFeedInfoView.Listener messageFeedViewListener = null;

    /**
     * notifyDataSetChanged makes visible rows rebind through getView, which hands them the new
     * listener.
     */
    void SetMessageListener(MessagesFeedInfoView.Listener listener) {
        messageFeedViewListener = listener;
        if (nAdapter!=null) {
            nAdapter.notifyDataSetChanged();
        }
    }

    void SetupAdapter() {
                nAdapter = new MessagesListAdapter(getContext(), new ArrayList<MessagesFeedInfo>());
                theList.setAdapter(nAdapter);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only broadcasts from senders that hold the c2dm SEND permission reach the receiver.
        // It is registered while the view is attached, and unregistered when it detaches.
        getContext().registerReceiver(receiver, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"),
                "com.google.android.c2dm.permission.SEND", null);
        Refresh();
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only long presses on a conversation row build the menu. The friend's name and id are
        // captured now for use when the menu item is clicked.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The loading footer is no conversation and gets no menu.
        if (!(info.targetView instanceof MessagesFeedInfoView))
            return;

        final String friendName = ((MessagesFeedInfoView)info.targetView).getFriendName();
        final long friendId = ((MessagesFeedInfoView)info.targetView).getSenderId();

        MenuItem deleteItem = menu.add("Delete this chat");
        deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String message = getResources().getString(R.string.confirm_delete_chat);

                // The "%%WHO%%" marker in the confirmation text is replaced with the friend's
                // screen name.
                message = message.replace("%%WHO%%", friendName);

                new AlertDialog.Builder(getContext())
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                                SongtreeApi.DeleteChat(SongtreeApi.GetUserToken(), friendId,
                                        new SongtreeApi.RequestListener(){
                                            @Override
                                            void OnMessageDeleted(long id) {
                                                // After the server confirms the deletion, the whole
                                                // list is fetched again instead of removing the row
                                                // locally.
                                                Refresh();
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();

                // Returning true marks the click as handled.
                return true;
            }
        });


    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		apiListener.CancelAllRequests();
		getContext().unregisterReceiver(receiver);
	}

    /**
     * scrolling is true whenever the list is not idle; onScroll does nothing.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		private boolean scrolling = false;

        @Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;                
		}
	};

    /**
     * Handles pushed messages while the view is attached: "sendid" picks the conversation row and
     * "kind" decides what happens. Kinds other than 1 are ignored.
     */
    private GcmBroadcastReceiver receiver = new GcmBroadcastReceiver() {
        private static final String TAG = "GcmBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            {
                Bundle b = intent.getExtras();
                if (b == null) {
                    return;
                }
                String msg = b.getString("message");
                String kindStr = b.getString("kind");
                int msgkind = 0;
                String sendid = b.getString("sendid");
                int msgsendid = 0;
                // A missing "kind" or "sendid" leaves 0, but a value that is present and not
                // numeric drops the whole push unchanged.
                try {
                    if (kindStr!=null) {
                        msgkind = Integer.parseInt(kindStr);
                    }
                    if (sendid!=null) {
                        msgsendid = Integer.parseInt(sendid);
                    }
                } catch (NumberFormatException e) {
                    return;
                }

                String screenName = "";
                int pos = -1;
                // If several rows share the sender id, the last match wins. With no match,
                // screenName stays "" and pos stays -1.
                for (int i=0; i<nAdapter.getCount(); ++i) {
                    if (msgsendid == nAdapter.getItem(i).senderid) {
                        screenName = nAdapter.getItem(i).screenname;
                        pos = i;
                    }
                }

                // Example: for screen name "bob", the header "bob: " is removed from the front of
                // the pushed text by ParseMessage.
                String msgHeader = screenName + ": ";

                // A kind-1 message from a sender not yet in the list cannot be placed, so the
                // whole feed is reloaded instead.
                if (pos==-1 && msgkind==1){
                    Refresh();
                    return;
                }

                if (msgkind == 1) {
                    if (msg == null) {
                        return;
                    }
                    String restoredMessage = ParseMessage(msgHeader, msg);
                    nAdapter.moveItemToTop(pos, restoredMessage);
                }
            }
        }
    };


    /**
     * A swipe-down gesture runs the same Refresh as attaching does.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Refresh();
        }
    };

}
