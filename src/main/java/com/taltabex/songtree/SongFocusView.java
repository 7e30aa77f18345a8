/*
 * Shows one song as a detail header above its comments list, with a centered progress spinner and
 * a bottom error box layered over them. SetSongId cancels pending requests, clears the comments
 * and requests song info. The reply fills both the details and the comments. A null reply instead
 * shows the error box with a clone of the request. Pressing Retry stores that request, sets up the
 * servers again and runs it once setup succeeds. Selecting a node in the detail view's tree loads
 * that song without showing the spinner.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.taltabex.songtree.RequestErrorBox.Action;
import com.taltabex.songtree.RequestErrorBox.RequestErrorBoxListener;
import com.taltabex.songtree.SongtreeApi.RequestListener;
import com.taltabex.songtree.SongtreeApi.SongtreeAsyncRequest;

public class SongFocusView extends FrameLayout implements RequestErrorBoxListener, TreeView.Listener 
{
	private SongInfo sInfo = null;
	
	/**
	 * Id of the last requested song, starting at 0; it decides whether the typed comment is
	 * cleared.
	 */
	int lastSongId;
	
	SongDetailView details = null;
	CommentsView comm = null;
	ProgressBar progress = null;
	
	RequestErrorBox errorBox = null;

	private RequestListener apiListener = new RequestListener()
	{
		@Override
		void OnSongInfoRetrieved(SongInfo songInfo)
		{
			// On failure, hides the spinner, shows the comments again and offers a retry with a
			// clone of the failed request.
			if(songInfo  == null)
			{
				progress.setVisibility(View.GONE);
				GetCommentsView().setVisibility(View.VISIBLE);
				errorBox.Show("Can't get song, please check connection", CloneCurrentRequest());
			}
			else
			{
				SetSongInfo(songInfo);
			}
		}
	};
	
	/**
	 * Holds the request chosen for retry between the Retry click and the server setup callback.
	 */
	private SongtreeAsyncRequest requestToRetry = null;
	private RequestListener requestRetryListener = new RequestListener()
	{
		@Override
		public void OnServerSetupCompleted(boolean ok)
		{
			if(ok)
			{	
				// Copies the field and clears it before running, so the stored request is released
				// before Exec starts.
				SongtreeAsyncRequest rToRetry = requestToRetry;
				
				requestToRetry = null;
				
				if(rToRetry != null)
					rToRetry.Exec();
			}
			else
			{
				// On a failed setup, the same request is offered again in the error box.
				errorBox.Show("Can't talk to Songtree server!", requestToRetry);
			}
		}
	};	
	
	public SongFocusView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);

		Init(context);
	}	
	
	public SongFocusView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		Init(context);
	}

	public SongFocusView(Context context) 
	{
		super(context);

		Init(context);
	}
	
	private void Init(Context context)
	{
		this.setBackgroundColor(Color.GREEN);
		this.setBackgroundColor(this.getResources().getColor(R.color.songtree_background));
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		
		progress = new ProgressBar(getContext());
		progress.setLayoutParams(layoutParams);
		addView(progress);
		progress.setVisibility(View.GONE);
		
		comm = new CommentsView(getContext());
		
		LayoutParams listLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		comm.setLayoutParams(listLayoutParams);
		comm.setVerticalScrollBarEnabled(false);
		
		// The detail view goes inside a list header, so it scrolls with the comments; list headers
		// take AbsListView layout params.
		LinearLayout headerHolderlinear = new LinearLayout(getContext());
		headerHolderlinear.setOrientation(LinearLayout.VERTICAL);
		android.widget.AbsListView.LayoutParams headerHolderLayoutParams = 
				new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, 
						android.widget.AbsListView.LayoutParams.WRAP_CONTENT);

		headerHolderlinear.setLayoutParams(headerHolderLayoutParams);
		
		
		details = new SongDetailView(getContext());
		details.Init(false);
		LinearLayout.LayoutParams detailsLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		detailsLayoutParams.setMargins(0, 0, 0, 0);
		details.setLayoutParams(detailsLayoutParams);	
		details.GetTreeView().SetListener(this);
		headerHolderlinear.addView(details);

			
		comm.GetListView().addHeaderView(headerHolderlinear);
		addView(comm);

		errorBox = new RequestErrorBox(getContext());
		FrameLayout.LayoutParams errLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		errLayoutParams.gravity = Gravity.BOTTOM;
		errorBox.setLayoutParams(errLayoutParams);
		addView(errorBox);
		errorBox.Hide();
		errorBox.SetListener(this);
		// Hides the settings action, so Retry is the only action handled below.
		errorBox.ShowAction(Action.SETTINGS, false);
	}
	
	public CommentsView GetCommentsView()
	{
		return comm;
	}

	public SongDetailView GetSongDetailView()
	{
		return details;
	}

	private void SetSongInfo(SongInfo songInfo)
	{
		progress.setVisibility(View.GONE);
		GetCommentsView().setVisibility(View.VISIBLE);
		
		sInfo = songInfo;
		GetSongDetailView().SetSongInfo(sInfo);

		GetCommentsView().SetSongInfo(sInfo);
	}

	@Override
	public void OnRequestErrorActionButtonClicked(Action action, SongtreeAsyncRequest requestToRetry) 
	{
		// Other actions, or a Retry with no request, are ignored.
		if (action != Action.RETRY  || requestToRetry == null)
			return;
		
		this.requestToRetry = requestToRetry;

		SongtreeApi.SetupServers(requestRetryListener);
	}

	@Override
	public void OnTreeNodeSelected(SongInfo songinfo) 
	{	
		// Tree navigation skips the spinner, so the current content stays visible while the new
		// song loads.
		SetSongId(songinfo.id, false);
	}

	public void SetSongId(int songId)
	{
		SetSongId(songId, true);
	}

	/**
	 * Cancels and clears first, so a reply for an earlier song cannot fill the view; the typed
	 * comment is kept when the same song is reloaded.
	 */
	public void SetSongId(int songId, boolean progressVisible)
    {
		apiListener.CancelAllRequests();
		GetCommentsView().Clear();
		
		if(lastSongId != songId)
		{
			GetCommentsView().ClearCommentField();			
		}
		
		lastSongId = songId;	
    			
    	if(progressVisible)
    	{
    		progress.setVisibility(View.VISIBLE);		
    		GetCommentsView().setVisibility(View.GONE);
    	}
				
		SongtreeApi.RetrieveSongInfo(songId,  apiListener);
    }

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Cancels both the song-info listener and the retry listener, covering a pending server
		// setup as well.
		apiListener.CancelAllRequests();
		requestRetryListener.CancelAllRequests();
	}	
}
