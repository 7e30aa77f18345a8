/*
 * Shows a form prefilled with Song.GetName(), fills the genre and instrument spinners from two
 * SongtreeApi list requests, and on Upload builds an upload URL from the form and posts the saved
 * song file in an UploadTask. The task's answer, a song id or 0, comes back on the UI thread to
 * OnUploaded, which either re-enables the form or closes it and moves on to the invite or the
 * community.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.taltabex.common.HttpRequest;
import com.taltabex.studio.Song;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads the current song to Songtree with its title, genre, instrument, covered artist and
 * notes. A user who is not logged in logs in first. After the upload the invite dialog offers to
 * ask friends to overdub it.
 */
public class SongtreeUploadDialog extends DialogFragment implements View.OnClickListener {

	/** What an artist list request is for: the artists covered, or the songs of one artist. */
	public enum CoverRequestType {
		Artist,
		Song
	}

	View root;
	UploadTask task = null;

	public static SongtreeUploadDialog CreateAndShow(final Activity activity)
	{
		// Without a user token the login dialog is shown instead, and its continuation calls
		// CreateAndShow again after login; null is returned because no upload dialog exists yet.
		if (!SongtreeApi.HaveUserToken()) {
			SongtreeLoginDialog.CreateAndShow(activity, new SongtreeLoginDialog.SongActionContinuation() {
				@Override
				public void OnLoginSuccessful()
				{
					CreateAndShow(activity);
				}
			}, false);
			return null;
		}
		SongtreeUploadDialog d = new SongtreeUploadDialog();
		d.show(activity.getFragmentManager(), "songtree_upload_dialog");
		return d;
	}

	private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
		@Override
		void OnGenresListReceived(ArrayList<SongtreeApi.InstrumentInfo> list, boolean fromFile, boolean loops)
		{
			FillSpinner(R.id.upload_genre, "Genre", list);
		}

		@Override
		void OnInstrumentsListReceived(ArrayList<SongtreeApi.InstrumentInfo> list, boolean fromFile, boolean loops)
		{
			FillSpinner(R.id.upload_instrument, "Your instrument", list);
		}
	};

	void FillSpinner(int id, String hint, ArrayList<SongtreeApi.InstrumentInfo> list)
	{
		if (root == null || list == null)
			return;
		// Entry 0 is the hint, e.g. genres Rock and Jazz give [Genre, Rock, Jazz].
		ArrayList<String> names = new ArrayList<>();
		names.add(hint);
		for (SongtreeApi.InstrumentInfo i : list)
			names.add(i.name);
		Spinner s = (Spinner) root.findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);
	}

	/**
	 * Position 0 is the hint and yields an empty string, so an untouched spinner sends nothing;
	 * picking Jazz at position 2 gives "Jazz".
	 */
	String Picked(int id)
	{
		Spinner s = (Spinner) root.findViewById(id);
		return s.getSelectedItemPosition() > 0 ? s.getSelectedItem().toString() : "";
	}

	String Text(int id)
	{
		return ((EditText) root.findViewById(id)).getText().toString().trim();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = inflater.inflate(R.layout.songtree_upload_dialog, container, false);
		((EditText) root.findViewById(R.id.upload_song_name)).setText(Song.GetName());
		root.findViewById(R.id.upload_button).setOnClickListener(this);
		root.findViewById(R.id.upload_cancel).setOnClickListener(this);
		SongtreeApi.GetGenreList(apiListener, true, false);
		SongtreeApi.GetInstrumentList(apiListener, true, false);
		return root;
	}

	@Override
	public void onDestroyView()
	{
		apiListener.CancelAllRequests();
		// cancel(false) does not interrupt a running upload, but a cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so OnUploaded is not reached.
		if (task != null)
			task.cancel(false);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.upload_cancel) {
			dismiss();
			return;
		}
		if (Text(R.id.upload_song_name).isEmpty()) {
			Toast.makeText(getActivity(), "Please give your song a title", Toast.LENGTH_SHORT).show();
			return;
		}
		// The upload sends the song's file on disk, so the song must have been saved first.
		File audio = new File(Song.GetAbsolutePathAndFilename());
		if (!audio.isFile()) {
			Toast.makeText(getActivity(), "Save your song before uploading it", Toast.LENGTH_SHORT).show();
			return;
		}
		// Math.max turns the -1 that GetSongtreeParentIdFromSong gives for a song that overdubs
		// nothing into 0.
		String url = SongtreeApi.Url(SongtreeUrl.GetUpload(), "song", "token", SongtreeApi.GetUserToken(),
				"name", Text(R.id.upload_song_name), "genre", Picked(R.id.upload_genre), "instrument", Picked(R.id.upload_instrument),
				"artist", Text(R.id.upload_cover_artist), "notes", Text(R.id.upload_notes),
				"parentid", Math.max(0, SongtreeUtils.GetSongtreeParentIdFromSong()));
		// Button disabled and progress shown until OnUploaded; both are restored only on failure.
		v.setEnabled(false);
		root.findViewById(R.id.upload_progress).setVisibility(View.VISIBLE);
		task = new UploadTask(audio);
		task.execute(url);
	}

	void OnUploaded(int songId)
	{
		task = null;
		Activity activity = getActivity();
		if (activity == null)
			return;
		// 0 covers both a thrown exception and a reply without an id field.
		if (songId == 0) {
			Toast.makeText(activity, "The upload failed, please retry", Toast.LENGTH_SHORT).show();
			root.findViewById(R.id.upload_button).setEnabled(true);
			root.findViewById(R.id.upload_progress).setVisibility(View.GONE);
			return;
		}
		Toast.makeText(activity, "Your song is on Songtree!", Toast.LENGTH_SHORT).show();
		dismiss();
		// The invite and the community notice are alternatives: OnSongUploaded runs only when
		// PrepareShow returns false.
		if (!InviteView.PrepareShow(activity, songId))
			CommunityActivity.OnSongUploaded(activity);
	}

	class UploadTask extends AsyncTask<String, Void, Integer> {
		final File audio;

		UploadTask(File audio)
		{
			this.audio = audio;
		}

		@Override
		protected Integer doInBackground(String... urls)
		{
			// Runs off the UI thread; any failure, in the upload or in parsing the reply as JSON,
			// maps to 0.
			try {
				JSONObject o = new JSONObject(HttpRequest.UploadFile(urls[0], audio));
				return o.optInt("id", 0);
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer songId)
		{
			OnUploaded(songId);
		}
	}
}
