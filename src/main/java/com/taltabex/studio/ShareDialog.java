/*
 * Builds and shows a one-off dialog with three sharing actions: audio as MP3, the multitrack
 * project, or UploadToSongtree. Show makes a new instance per call. Create wires the buttons to
 * that instance, sets fonts and localized labels, and greys out the audio option with an added
 * purchase note when HasLevelOne(false, "") is false. A click runs the matching StudioActivity
 * method and then closes the dialog, and dismissal clears the stored activity.
 */
package com.taltabex.studio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.nStringID;
import com.taltabex.common.utils.Font;

public class ShareDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
	private Dialog dialog = null;
	private StudioActivity listener = null;

	static public void Show(StudioActivity activity, boolean signed_in) {
		ShareDialog sd = new ShareDialog();
		sd.Create(activity, signed_in);
	}

	void SetFont(int id) {
		((TextView) dialog.findViewById(id)).setTypeface(Font
				.Montserrat(dialog.getContext()));
	}

	void SetFontAwesome(int id) {
		((TextView) dialog.findViewById(id)).setTypeface(Font
				.Awesome(dialog.getContext()));
	}

	private void Create(StudioActivity listener, boolean signed_in) {
		this.listener = listener;
		dialog = new Dialog(this.listener);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_dialog);

		dialog.findViewById(R.id.button_share_project).setOnClickListener(this);
		dialog.findViewById(R.id.button_share_audio).setOnClickListener(this);
		dialog.findViewById(R.id.button_share_songtree).setOnClickListener(this);

		SetFont(R.id.share_songtree_text);
		SetFont(R.id.share_songtree_title);

		SetFont(R.id.share_audio_text);
		SetFont(R.id.share_audio_title);

		SetFont(R.id.share_song_text);
		SetFont(R.id.share_song_title);

		SetFontAwesome(R.id.share_online_icon);
		SetFontAwesome(R.id.share_mp3_icon);
		SetFontAwesome(R.id.share_sgw_icon);

		TextView audioTitle = (TextView) dialog.findViewById(R.id.share_audio_title);
		if (audioTitle != null) {
			// Any [format] placeholder in the localized string becomes mp3; for example "Share as
			// [format]" would read "Share as mp3".
			audioTitle.setText(nString.get( nStringID.sSHARE_AS_FORMAT).replace("[format]", "mp3"));
		}
		nString.Text(dialog, R.id.share_audio_text, 65263);

		nString.Text(dialog, R.id.share_song_title, 65260);
		TextView songText = (TextView) dialog.findViewById(R.id.share_song_text);
		if (songText != null) {
			songText.setText(nString.get(nStringID.sSHARE_MULTITRACK_DESC) + " (Windows, Mac, iOS)");
		}

		nString.Text(dialog, R.id.share_songtree_title, 65258);
		nString.Text(dialog, R.id.share_songtree_text, 65259);

		if (!GetStudioActivity().HasLevelOne(false, "")) {
			SetDisabled(R.id.share_audio_text);
			SetDisabled(R.id.share_audio_title);
			SetDisabled(R.id.share_mp3_icon);
			SetDisabled(R.id.share_sgw_icon);
			// The note is appended as an HTML line break plus a coloured font run, and the label's
			// current text is parsed as HTML together with it.
			Spanned s = Html.fromHtml(FindTextView(R.id.share_audio_text).getText()
					+ "<br/><font color=#e5a448>" + nString.get(nStringID.sPURCHASE_TO_REMOVE_AUDIO_AD) + "</font>");
			FindTextView(R.id.share_audio_text).setText(s);
		}

		dialog.setOnDismissListener(this);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is fixed at 450 dip, scaled through GetDip; height follows the content.
		lp.width = (int) (450 * RenderingUtils.GetDip());
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);

		dialog.show();
	}

	private void SetDisabled(int id) {
		TextView tv = (TextView) dialog.findViewById(id);
		tv.setTextColor(0xFFA9A9A9);
	}

	private TextView FindTextView(int id) {
		return (TextView) dialog.findViewById(id);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Drops the activity reference once the dialog closes, whether through a button or a
		// cancel.
		listener = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_share_audio:
			GetStudioActivity().ShareMp3();
			break;
		case R.id.button_share_project:
			GetStudioActivity().ShareSgw();
			break;
		case R.id.button_share_songtree:
			GetStudioActivity().UploadToSongtree();
			break;
		}
		// Dismissal comes after the action call, so onDismiss clears the activity only after it
		// has been used.
		dialog.dismiss();
	}

	private StudioActivity GetStudioActivity() {
		return listener;
	}
}
