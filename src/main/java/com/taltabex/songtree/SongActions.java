/*
 * Handles liking and disliking the single song held in sInfo through SongtreeApi.
 * OnRatingButtonsClicked first requires a valid song and a user token; if the token is missing, it
 * opens a login dialog whose continuation repeats the same click once login succeeds. It then
 * shows an interim button state and posts the rating. ProcessRating later applies the server reply
 * to the buttons and asks for fresh song info. setContext must be given an Activity before any
 * click, because OnRatingButtonsClicked casts the context to Activity.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.content.Context;

import com.taltabex.common.CounterTextButton;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateButton;
import com.taltabex.songtree.SongtreeApi.RequestListener;
import com.taltabex.songtree.SongtreeApi.SongRating;
import com.taltabex.songtree.SongtreeLoginDialog.SongActionContinuation;

public class SongActions
{
	Context context;
	
	public SongInfo sInfo = null;

	/**
	 * Interim look while a post is in flight: Like checks the like button, Dislike puts the hide
	 * button into Waiting, and any other value, such as Clear, puts the like button into Waiting;
	 * hideButton may be null.
	 */
	private void TemporaryHighlightClickedRatingButton(SongRating which,
			CounterTextButton likeButton, TristateButton hideButton)
	{
		if (which == SongRating.Like)
		{
			likeButton.SetState(Tristate.State.Checked);

			if (hideButton != null)
				hideButton.SetState(Tristate.State.Normal);
		}
		else
			if (which == SongRating.Dislike)
		{
				likeButton.SetState(Tristate.State.Normal);
				
				if (hideButton != null)
					hideButton.SetState(Tristate.State.Waiting);
		}
		else
		{
				likeButton.SetState(Tristate.State.Waiting);
				
				if (hideButton != null)
					hideButton.SetState(Tristate.State.Normal);
		}
	}

	/**
	 * Returns true only for a valid song with a stored user token; a missing token opens the login
	 * dialog with the continuation and returns false, so callers stop here and let the
	 * continuation resume later.
	 */
	public boolean CheckLogged(Activity activity, SongActionContinuation loginContinuation)
	{
		if (InvalidSong())
			return false;

		if (!SongtreeApi.HaveUserToken())
		{
			SongtreeLoginDialog.CreateAndShow(activity, loginContinuation, false);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Final look after a confirmed rating: the like button is checked only for Like and the hide
	 * button only for Dislike, so Clear leaves both unchecked.
	 */
	public void HighlightRatingButtons(SongRating which,
			CounterTextButton likeButton, TristateButton hideButton)
	{
		likeButton.SetState(which == SongRating.Like ? Tristate.State.Checked
				: Tristate.State.Normal);
		if (hideButton != null)
		{
			hideButton.SetChecked(which == SongRating.Dislike);
		}
	}

	public boolean InvalidSong()
	{
		return sInfo == null || !sInfo.valid;
	}
	
	public void OnRatingButtonsClicked(final SongRating which,	final RequestListener apiListener,
			final CounterTextButton likeButton,
			final TristateButton hideButton)
	{
		// The continuation calls this method again with the same arguments after login, so the
		// user does not have to click a second time.
		if (!CheckLogged((Activity)getContext(), new SongActionContinuation()
		{
			@Override
			public void OnLoginSuccessful() 
			{
				 OnRatingButtonsClicked(which, apiListener, likeButton, hideButton);
		    }
		}))
			return;

		TemporaryHighlightClickedRatingButton(which, likeButton, hideButton);
		
		SongRating rating = which;

		// Clicking the rating the user already holds toggles it off: with myLike Like and Like
		// clicked, Clear is posted instead.
		if (which == sInfo.myLike)
			rating = SongRating.Clear;

		SongtreeApi.PostRating(sInfo.id, rating, SongtreeApi.GetUserToken(),  apiListener);
	}

	public boolean ProcessRating(SongRating which, VoteInfo voteInfo,
			CounterTextButton likeButton, 
			TristateButton hideButton,
			boolean updateVotes,
			RequestListener apiListener)
	{
		// A missing or invalid voteInfo returns false and leaves the buttons untouched.
		if(voteInfo == null || !voteInfo.valid)
			return false;
		
		if (updateVotes)
			likeButton.SetCounterValue(voteInfo.numLikes);

		HighlightRatingButtons(which, likeButton, hideButton);

		RequestUpdatedSongInfo(apiListener);
		
		return true;
	}
	
	public void RequestUpdatedSongInfo(RequestListener apiListener)
	{
		// Nothing is requested for a missing or invalid song.
		if (InvalidSong())
			return;

		//get updated rating...
		apiListener.CancelAllRequests();
		SongtreeApi.RetrieveSongInfo(sInfo.id, apiListener);
	}


	Context getContext()
	{
		return this.context;
	}

	public void setContext(Context ctx)
	{
		this.context = ctx;
	}	
}
