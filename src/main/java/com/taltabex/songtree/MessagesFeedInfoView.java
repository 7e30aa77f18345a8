/*
 * Renders one conversation entry in an inbox list: SetMessagesInfo stores the item, and
 * RefreshView fills in the date, last message and name, then loads the avatar. The row and each
 * wired child area forward clicks to one Listener callback that receives this view. From that view
 * the host reads the sender id and name. Avatar loading goes through apiListener, whose pending
 * requests are cancelled on each refresh and on detach.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltabex.common.TimeHelper;

public class MessagesFeedInfoView extends RelativeLayout implements View.OnClickListener { 
	
	public interface Listener{
		void OnMessagesInfoClicked(MessagesFeedInfoView view);
	}

	public MessagesFeedInfoView(Context context) {
		super(context);
		this.Init(context);
	}

	public MessagesFeedInfoView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.Init(context);
	}
	
	public MessagesFeedInfoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
		this.Init(context);
	}

	private MessagesFeedInfo mfiInfo;
	
	private Listener listener = null;
	
	private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener(){

		@Override
		public void OnImageReceived(boolean success, String url,
				int type) 
		{
			// A failed load or a null URL shows the default avatar. Clearing the URI first makes
			// ImageView load the image even when the URI is unchanged.
			if( success == true && url != null )
			{
				getAvatarImageButton().setImageURI(null);
				getAvatarImageButton().setImageURI(Uri.parse(url));
			}
			else
			{
				getAvatarImageButton().setImageResource(R.drawable.default_avatar);
			}
			
		}
	};
	
	private void Init(Context context){
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		inflater.inflate(R.layout.users_detail, this);
		setBackgroundResource(R.drawable.songtree_list_item_outer_bg);
		setOnClickListener(this);
		findViewById(R.id.si_avatar_user).setOnClickListener(this);
		findViewById(R.id.si_username).setOnClickListener(this);
		findViewById(R.id.si_last_message).setOnClickListener(this);
		findViewById(R.id.si_avatar_layout).setOnClickListener(this);
		findViewById(R.id.si_main_block).setOnClickListener(this);
	}
	
	private RoundedImageView getAvatarImageButton()
	{
		return ((RoundedImageView)findViewById( R.id.si_avatar_user ));
	}
	
	private TextView getUsernameTextView()
	{
		return ((TextView)findViewById( R.id.si_username ));
	}
	
	
	public MessagesFeedInfo GetMessagesInfo()
	{
		return mfiInfo;
	}
	
	/**
	 * Needs mfiInfo to be set. Any avatar request still pending for the previous item is cancelled
	 * first.
	 */
	public void RefreshView()
	{
		apiListener.CancelAllRequests();
		TextView tvLastMessage = ((TextView)findViewById( R.id.si_last_message ));
		TextView tvDateMessage = ((TextView)findViewById( R.id.si_date_message ));
		tvDateMessage.setText( TimeHelper.TimeDistanceFromNow(mfiInfo.date) );
		tvLastMessage.setText(mfiInfo.message);
		getUsernameTextView().setText(mfiInfo.screenname);
		String sender_avatar = mfiInfo.sender_avatar;
		
		int senderid = mfiInfo.senderid;
		
		// A senderid of 0 shows the current user's own avatar directly; other senders' avatars are
		// fetched and arrive in OnImageReceived.
		if( senderid==0 )
			getAvatarImageButton().setImageURI(Uri.parse(SongtreeApi.GetUserAvatar()));
		else
			SongtreeApi.GetImage(sender_avatar, senderid, apiListener);
		
	}
	
	public void SetListener( Listener listener )
	{
		this.listener = listener;
	}
	public void SetMessagesInfo( MessagesFeedInfo info )
	{
		mfiInfo = info;
		RefreshView();
	}
	
	public String getFriendName(){
		return mfiInfo.screenname;
	}
	
	public int getSenderId(){
		return mfiInfo.senderid;
	}
	
	
	/**
	 * The row and each wired child send the same callback with this view; nothing happens while no
	 * listener is set.
	 */
	@Override
	public void onClick(View v) {
		if(listener!=null)
			listener.OnMessagesInfoClicked(this);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		apiListener.CancelAllRequests();
	}
	
}
