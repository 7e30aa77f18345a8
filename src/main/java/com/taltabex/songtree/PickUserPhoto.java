/*
 * Shows a small dialog whose title depends on songid and existingImageId, so callers set those
 * fields before the dialog's view is created. The gallery button opens a content chooser; its
 * result is copied into one cache file and uploaded on a background task. A reply holding a quoted
 * url key counts as success: the dialog then closes, and for an avatar the cached old picture is
 * deleted.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo from the device and uploads it as the picture of a song (songid), or as the
 * user's avatar when songid is 0.
 */
public class PickUserPhoto extends DialogFragment implements View.OnClickListener {
	/**
	 * Lets onActivityResult ignore results meant for other requests made by this fragment.
	 */
	static final int RC_PICK_PHOTO = 7001;

	int songid = 0;
	int existingImageId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.songtree_pick_photo, container, false);
		((TextView) v.findViewById(R.id.pick_photo_title)).setText(songid == 0 ? "Your picture"
				: existingImageId != 0 ? "Change the song's picture" : "Add a picture to the song");
		v.findViewById(R.id.pick_photo_gallery).setOnClickListener(this);
		v.findViewById(R.id.pick_photo_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.pick_photo_cancel) {
			dismiss();
			return;
		}
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		startActivityForResult(Intent.createChooser(pick, "Pick a photo"), RC_PICK_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;
		final Activity activity = getActivity();
		// Every upload reuses this one cache file name, so each new pick overwrites the previous
		// copy.
		final File photo = new File(activity.getCacheDir(), "songtree_photo_upload");
		try (InputStream in = activity.getContentResolver().openInputStream(data.getData()); OutputStream out = new FileOutputStream(photo)) {
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns 0 or -1; any read or write error shows the
			// toast and stops before uploading.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		} catch (Exception e) {
			Toast.makeText(activity, "Can't read this photo", Toast.LENGTH_SHORT).show();
			return;
		}
		// For a song the query is ?song=<id>&token=..., for the avatar just ?token=...; songid 42
		// gives "image?song=42&token=..." with the token URL-encoded.
		String url = SongtreeUrl.GetUpload() + "image" + (songid != 0 ? "?song=" + songid + "&" : "?") + "token=" + android.net.Uri.encode(SongtreeApi.GetUserToken());
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... u)
			{
				return HttpRequest.UploadFile(u[0], photo);
			}

			@Override
			protected void onPostExecute(String reply)
			{
				// Success rests only on the reply text containing the quoted url key; a null reply
				// counts as a failure.
				boolean ok = reply != null && reply.contains("\"url\"");
				Toast.makeText(activity, ok ? "Picture uploaded" : "The upload failed, please retry", Toast.LENGTH_SHORT).show();
				if (ok && songid == 0)
					SongtreeApi.MyAvatarFile().delete(); // the cached copy of the old picture
				// On failure the dialog stays open so the user can pick again;
				// dismissAllowingStateLoss still closes it if the upload ends after the fragment's
				// state was saved.
				if (ok)
					dismissAllowingStateLoss();
			}
		}.execute(url);
	}
}
