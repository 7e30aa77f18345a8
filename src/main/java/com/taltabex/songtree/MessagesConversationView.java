/*
 * Shows one chat thread with a single sender inside a swipe-to-refresh list. Init inflates a
 * header layout, builds the list with a loading footer and adds an empty-state text. Attaching to
 * a window registers a push receiver and calls Refresh, which asks SongtreeApi for a page of
 * messages. apiListener then replaces the adapter contents with the returned list in reverse
 * order. Incoming pushes for the same sender and text sent through the send button are appended as
 * single rows. The senderid field is shared by the adapter rows, the receiver filter and both API
 * calls.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class MessagesConversationView extends FrameLayout implements  View.OnClickListener{
	
	/**
	 * Callback the host implements to leave the conversation; onClick fires it when the back
	 * button is tapped.
	 */
	public interface Listener{
		void OnMessagesBackToInfoClicked();
	}
	/**
	 * Taken from the inflated header; Init adds the ListView into it, so the refresher is the
	 * list's parent.
	 */
	SwipeRefreshLayout refresher = null;
	
	private String message;
	/**
	 * True only until the first Refresh; later refreshes switch the list to stacking from the top.
	 */
	private boolean isFirstRefreshing;
	/**
	 * Set by the text watcher and false whenever the field is empty; onClick checks it before
	 * calling the send API.
	 */
	private boolean isValidMessage;
	private int senderid;
	private String friendName;
	/**
	 * Page size passed to GetMessages. Init sets 20, each Refresh adds 5 before requesting, and
	 * tapping send resets it to 20.
	 */
	private int numberOfMessages;
	private int pagingStart;
	View title;
	
	ListView theList;
	TextView foot = null;
	TextView noMessagesText = null;
	MessagesAdapter nAdapter;

	/**
	 * Reuses the recycled MessageInfoView when one is passed in, otherwise creates one. Each bind
	 * reapplies messageViewListener and passes senderid along with the item.
	 */
	public class MessagesAdapter extends ArrayAdapter<MessageInfo> {
		public MessagesAdapter(Context context, List<MessageInfo> items) {
			super(context, 0, items);
		}
		
		@Override
		public View getView(int position, View row, ViewGroup parent) { 
			
			MessageInfoView messages_info_view = (MessageInfoView)row;
			if(messages_info_view==null)
				messages_info_view = new MessageInfoView(getContext());
			
			messages_info_view.SetListener(messageViewListener);
			MessageInfo item = getItem(position);
			messages_info_view.SetMessage(item, senderid);
			return messages_info_view; 
		}
		
	}
	
	int pageStart = 0;
	/**
	 * Paging flags: alreadyRequestedMessages is set before a fetch and cleared when the result
	 * arrives, and noMoreMessages hides the loading footer and blocks the scroll trigger.
	 */
	boolean noMoreMessages = false;
	boolean alreadyRequestedMessages = false;
	
	/**
	 * Starts the list with an empty ArrayList so the later clear, add and addAll calls can change
	 * it.
	 */
	void SetupAdapter(){
		
		
		List<MessageInfo> messages = new ArrayList<MessageInfo>(); 
		
		nAdapter = new MessagesAdapter(getContext(), messages);
		theList.setAdapter(nAdapter);
		
	}
	
	private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
	{
		@Override
		public void OnMessagesReceived(ArrayList<MessageInfo> list) {
			alreadyRequestedMessages = false;	
			
			
			// A null list is handled as a failed fetch: the spinner stops and the adapter is left
			// as it is.
			if(list == null){
				Toast.makeText(getContext(), "Can't get messages, please retry!", Toast.LENGTH_SHORT).show();
				SetRefreshing(false);
				return;
			}
			
			SetRefreshing(false);
			list.iterator();
			
			if(nAdapter == null){
				nAdapter = new MessagesAdapter(getContext(), null);
				theList.setAdapter(nAdapter);
			}
			else{
				// Existing rows are replaced wholesale, and the list is reversed before adding; a
				// response of [c, b, a] shows as a, b, c from top to bottom.
				nAdapter.clear();
				Collections.reverse(list);
				nAdapter.addAll(list);
			}
			// The footer is removed once a page lands, and the empty-state text is recomputed from
			// the new contents.
			ShowLoadingFooter(false);
			CheckShowEmptyList();
			
		}
		
		@Override
		public void OnMessageSent(int status)
		{
			
		}
	}; 
	MessageInfoView.Listener messageViewListener =null;
	
	/**
	 * Scroll callbacks also fire on layout; the scrolling flag, true in any state other than idle,
	 * limits the check to user scrolls.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
		private boolean scrolling = false;
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			scrolling = scrollState != 0;
		}
		
	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
			if(!scrolling)
				return;
			
			// Counts the rows below the visible window. With 40 items, first visible 25 and 8
			// visible, 40-(25+8)=7, which is under 10. That marks a request as pending when none
			// is in flight, more may exist and a user token is present.
			int remMessages = totalItemCount-(firstVisibleItem+visibleItemCount);
			
			
			if(remMessages<10)
			{
				if(!alreadyRequestedMessages&&!noMoreMessages&&SongtreeApi.HaveUserToken())
				{
					alreadyRequestedMessages = true;
				}
			}
		}
	};
	
	
	
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh() {
			Refresh();
		}} ;
	private Listener listener = null;
	
	/**
	 * A senderID of 0 or a null friendName leaves that field at its default. Init runs after both
	 * are set because it writes friendName into the title bar.
	 */
	public MessagesConversationView(Context context, int senderID, String friendName)
	{
		super(context);
		
		if(senderID!=0){
			senderid = senderID;
		}
		if (friendName != null){
			this.friendName = friendName;
		}
		
		Init(context);
	}

	public MessagesConversationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	private GcmBroadcastReceiver receiver = new GcmBroadcastReceiver() {
	    private static final String TAG = "GcmBroadcastReceiver";

	    // kind and sendid arrive as strings and default to 0 when absent; a non-numeric value
	    // makes parseInt throw. Only kind 1 from this conversation's sender is shown, with its
	    // "name: " prefix stripped, as a row appended with direction 0.
	    public void onReceive(Context context, Intent intent) {
	        Bundle extras = intent.getExtras();
	        String message = extras.getString("message");
	        
	        String kindS = extras.getString("kind");
	        
	        int kind = 0;
	        if(kindS!=null)
	        	kind = Integer.parseInt(kindS);
	        
	        String sidS = extras.getString("sendid");
	        
	        int sendId = 0;
	        if(sidS!=null)
	        	sendId = Integer.parseInt(sidS);
	        
	        
	        String friend = friendName + ": ";
	        
	        if(kind == 1 && sendId == senderid)
	        {
		        String msg = ParseMessage(friend, message);
		        AppendMessage(msg,0);
	        }
	        
	        
	    }
	};
	
	/**
	 * dir is stored in the item's id field; the receiver passes 0 and the send button passes 1.
	 * The row goes at the end, and normal transcript mode keeps the list scrolled to it when the
	 * list was already at the bottom.
	 */
	private void AppendMessage(String message,int dir){
		
		MessageInfo mi = new MessageInfo();
		mi.message = message;
		mi.id = dir;
		
		if(nAdapter==null){
			nAdapter = new MessagesAdapter(getContext(), null);
			theList.setAdapter(nAdapter);
		}
		else{
			nAdapter.add(mi);
		}
	}
	
	// Strips the sender prefix and URL-decodes the text, keeping literal percent signs
	private String ParseMessage(String friend, String message){
		String decoded;
		try {
			// Only the first occurrence of the quoted prefix is removed, and regex characters in
			// the name match literally. For example, "Ann: 50%25+off" with friend "Ann: " becomes
			// "50(!percent!)25+off", decodes to "50(!percent!)25 off" and ends as "50%25 off".
			decoded = URLDecoder.decode(message.replaceFirst(Pattern.quote(friend), "").replace("%", "(!percent!)"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new AssertionError("UTF-8 is unknown");
		}
		// &amp; is replaced first, so "&amp;lt;" ends up as "<".
		return decoded
				.replace("(!percent!)", "%")
				.replace("&amp;","&")
				.replace("&gt;", ">")
				.replace("&lt;", "<")
				.replace("&nbsp;", " ");
	}
	
	private void Init(Context context)
	{
		isFirstRefreshing = true;
		numberOfMessages = 20;
		pagingStart = 0;
		setBackgroundResource(R.color.songtree_background);
		
		isValidMessage = false;
		
		// The layout holds the title bar, the refresher and the input field. It is inflated
		// without a parent so it can be added last and drawn on top of noMessagesText.
		title = inflate(context, R.layout.songtree_chat_messages, null);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		TextView tv =(TextView)(title.findViewById(R.id.title_bar_text));
		tv.setText(friendName);
		title.findViewById(R.id.back_to_inbox).setVisibility(View.VISIBLE);
		title.findViewById(R.id.back_to_inbox).setOnClickListener(this);
		title.findViewById(R.id.send_message).setOnClickListener(this);
		
		refresher = (SwipeRefreshLayout)title.findViewById(R.id.refresher);
        // Places the refresh spinner so it starts 40dp above the top and rests 36dp down.
        int progressViewStartOffset = RenderingUtils.DipToPix(-40);
        int progressViewEndOffset = RenderingUtils.DipToPix(36);
        refresher.setProgressViewOffset(false, progressViewStartOffset, progressViewEndOffset);
		refresher.setOnRefreshListener(refreshListener);
		refresher.setProgressBackgroundColorSchemeResource(R.color.songtree_background_bright);
		refresher.setColorSchemeResources(R.color.songtree_main, R.color.songtree_accent);
		
		// Send starts disabled; the watcher below enables it only while the field holds text.
		setSendButtonEnabled(false);
		
		EditText editTextMessage =(EditText)(title.findViewById(R.id.edit_text_chat));
		editTextMessage.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable msg) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence msg, int start, int before,
					int count) {
				// The field always tracks the latest text, which onClick both sends and appends.
				message = msg.toString();
				
				isValidMessage = true;
				if(message.equals("")){
					isValidMessage = false;
				}
				
				setSendButtonEnabled(isValidMessage);
				
			}		
		});
		
		
		theList = new ListView( context );
		
		theList.setOnScrollListener(onScrollListener);
		theList.setDivider(null);
		
		// Stacking from the bottom with normal transcript mode keeps the newest rows in view;
		// Refresh turns stacking off after the first load.
		theList.setStackFromBottom(true);
		theList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

		int div = RenderingUtils.DipToPix(3);
		theList.setDividerHeight(div);
		theList.setPadding(div,div,div,div);
		
		foot = new TextView(context);
		foot.setLayoutParams(new AbsListView.LayoutParams( 
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT)); 
		
		int bp =  RenderingUtils.DipToPix(8);
		foot.setPadding(bp,bp,bp,bp);
		foot.setTextSize( 16 );
		foot.setText( "Loading..." );
		foot.setGravity( Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		// The footer is added before SetupAdapter sets the adapter, because older Android versions
		// accept footers only before setAdapter.
		theList.addFooterView( foot );
        
        refresher.addView(theList);
        
        SetupAdapter();
        
        noMessagesText = new TextView( getContext() );
        noMessagesText.setLayoutParams(
        		new ViewGroup.LayoutParams(
        		LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));        
        noMessagesText.setPadding( bp,bp,bp,bp);
        noMessagesText.setTextSize( 13 );
        noMessagesText.setText( "No conversations yet" );
        noMessagesText.setGravity( Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        
        addView(noMessagesText);
        
        addView(title);
		
		
	}
	
	private void setSendButtonEnabled(boolean enabled){
		ImageButton sendButton = (ImageButton)(title.findViewById(R.id.send_message));
		sendButton.setEnabled(enabled);
	}
	
	/**
	 * Without a user token it only clears the rows and stops the spinner. Otherwise it cancels
	 * pending requests, resets paging, grows the page size by 5 and fetches from offset 0. The
	 * first call asks for 25 and the next for 30, and apiListener gets the result.
	 */
	public void Refresh()
	{
		if( SongtreeApi.HaveUserToken() == false )
		{
			Toast.makeText(getContext(), "You must be logged in to read notifications!", Toast.LENGTH_LONG).show();
			
			nAdapter.clear();
			SetRefreshing(false);
			return;
		}
		SetRefreshing(true);
		apiListener.CancelAllRequests();
		pageStart = 0;
		alreadyRequestedMessages = true;
		noMoreMessages = false;
		if(nAdapter!=null)nAdapter.clear();
		pagingStart = 0;
		numberOfMessages = numberOfMessages+5;
		
		// After the first load, rows stack from the top, so refreshed pages start at the top of
		// the list.
		if(isFirstRefreshing==false){
			theList.setStackFromBottom(false);
			theList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
		isFirstRefreshing = false;
		SongtreeApi.GetMessages(SongtreeApi.GetUserToken(), senderid, apiListener, numberOfMessages, pagingStart);
	}
	
	public void SetListener( Listener listener )
	{
		this.listener = listener;
	}

	void SetMessageListener(MessageInfoView.Listener listener)
	{
		messageViewListener = listener;
		// The object passed in must implement both listener interfaces, otherwise this cast throws
		// ClassCastException.
		this.SetListener((MessagesConversationView.Listener)messageViewListener);
		if(nAdapter != null){
			nAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The footer count is checked first, so repeated calls neither add the footer twice nor remove
	 * one that is absent.
	 */
	private void ShowLoadingFooter( boolean show )
	{
		if( show == false )
		{
			int c = theList.getFooterViewsCount();
	       if(c!=0)
	    	 theList.removeFooterView( foot );
		}
		else
		{
			int c = theList.getFooterViewsCount();
			if(c==0)
				theList.addFooterView( foot );
		}
		
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Pushes reach the view while it is attached; detaching unregisters the receiver.
		getContext().registerReceiver(receiver, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), "com.google.android.c2dm.permission.SEND", null);
		// Every attach fetches a fresh first page.
		Refresh();
	}
	
	private void CheckShowEmptyList()
	{
		if(nAdapter == null || nAdapter.isEmpty() )
			noMessagesText.setVisibility( View.VISIBLE );
		else
			noMessagesText.setVisibility( View.GONE );
		
	}
	
	/**
	 * While refreshing, the footer is hidden and the empty text reads "Loading..." and stays
	 * visible. When done, the footer returns unless noMoreMessages is set, and the text is hidden
	 * only if rows exist.
	 */
	private void SetRefreshing( boolean refreshing )
	{
		refresher.setRefreshing( refreshing );
		
		ShowLoadingFooter( refreshing == false && !noMoreMessages);
		noMessagesText.setText( refreshing?"Loading...":"No messages yet" );
		
		if( refreshing == false && !nAdapter.isEmpty()  )
			noMessagesText.setVisibility( View.GONE );
		else
			noMessagesText.setVisibility( View.VISIBLE );
		
		
	}
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Pairs with the registration in onAttachedToWindow: pending fetches are cancelled and the
		// receiver is unregistered.
		apiListener.CancelAllRequests();
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_to_inbox:
			if(listener!=null){
				InputMethodManager inputManager = 
						(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				
				View current = title.findViewById(R.id.edit_text_chat);
				// The keyboard is toggled only while the input field is the active input target,
				// so a closed keyboard is not opened on the way out.
				if (inputManager.isActive(current)) {
				    inputManager.toggleSoftInput(0, 0);
				}
				
				listener.OnMessagesBackToInfoClicked();
			}
			break;
		case R.id.send_message:
			
			// The API send needs non-empty text, but the row is appended and the field cleared in
			// either case. Clearing fires the watcher, which disables the button again.
			if(isValidMessage)
				SongtreeApi.SendMessage(message, SongtreeApi.GetUserToken(), senderid, apiListener);
			
			EditText editTextMessage =(EditText)(title.findViewById(R.id.edit_text_chat));
			numberOfMessages = 20;
			
			AppendMessage(message,1);
			
			editTextMessage.setText("");
			
			break;
		default:
			break;
		}
		
	}
}
