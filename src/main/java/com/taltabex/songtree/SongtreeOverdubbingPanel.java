/*
 * Inflates the overdub panel with a title built from parentSongInfo and reports the user's choice
 * to the hosting activity as a Result.
 */
package com.taltabex.songtree;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shown while the user overdubs a Songtree song: names the song and offers to upload the overdub
 * or to go back to the community.
 */
public class SongtreeOverdubbingPanel extends Fragment implements View.OnClickListener {

	public enum Result {
		Close,
		Upload
	}

	public interface OnFragmentInteractionListener {
		void onFragmentInteractionOverdubbingClosed(Result result);
	}

	/**
	 * Set by the host before the view is created; when null or not SongInfo.Valid, the title falls
	 * back to a generic text.
	 */
	public SongInfo parentSongInfo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.songtree_overdubbing_panel, container, false);
		((TextView) v.findViewById(R.id.overdub_title)).setText(SongInfo.Valid(parentSongInfo)
				? "You are overdubbing " + parentSongInfo.name + " by " + parentSongInfo.screenname
				: "You are overdubbing a Songtree song");
		v.findViewById(R.id.overdub_upload).setOnClickListener(this);
		v.findViewById(R.id.overdub_close).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v)
	{
		// Any clicked view other than the upload button counts as Close; when the activity does
		// not implement the listener, the click is ignored.
		if (getActivity() instanceof OnFragmentInteractionListener)
			((OnFragmentInteractionListener) getActivity()).onFragmentInteractionOverdubbingClosed(
					v.getId() == R.id.overdub_upload ? Result.Upload : Result.Close);
	}
}
