/*
 * Builds and drives the studio's full-screen main menu, a focusable, transparent PopupWindow
 * inflated from the mainmenu layout. Its buttons open file browsers, dialogs, help, a purchase
 * invite or an external link, and close the popup after acting. Show switches the purchase button
 * against its spacer from the user's subscription level, then displays the popup centred in the
 * anchor's window. The class also listens to the save dialogs, so that starting a new song closes
 * the current one only after it is saved or discarded. A second, list-based click path keyed on
 * string-resource tags can call native editing routines.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.FilebrowserFragment;
import com.taltabex.common.FilebrowserHandler;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.SquareTextView;
import com.taltabex.common.nString;
import com.taltabex.common.nStringID;
import com.taltabex.common.nTrackLog;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;

import java.util.ArrayList;
import java.util.List;

public class ActionMenu implements AdapterView.OnItemClickListener, AskSaveDialog.AskSaveListener, SaveDialog.SaveDialogListener
{
	String TAG = "Actions menu";

	private Context context;
	private TransportFragment theTransport;
	private View anchorView;
	private PopupWindow popup;
	/**
	 * String resource ids meant as ActionAdapter rows, appended by PopulateActionsIdArray.
	 */
	private ArrayList<Integer> actionsId = new ArrayList<Integer>();

	/**
	 * Measure spec with UNSPECIFIED mode and size 0, letting each row report its natural height.
	 */
	private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(
			0, View.MeasureSpec.UNSPECIFIED);
	private int hList = 0;

	/**
	 * The context is the transport fragment's activity. The handlers cast it to StudioActivity and
	 * FilebrowserHandler, so that activity must be both or a ClassCastException follows.
	 */
	public ActionMenu(TransportFragment theTransport, View theAnchorView)
	{
		anchorView = theAnchorView;
		this.theTransport = theTransport;
		context = theTransport.getActivity();
		RenderingUtils.IsScreenLarge();

		// Focusable so the popup takes key input, including back, while it is showing.
		popup = new PopupWindow(context);
		popup.setFocusable(true);
		// MATCH_PARENT for both dimensions, so the popup covers the window.
		popup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		//setting a transparent background to remove the stock popup wallpaper.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LayoutInflater inflater = theTransport.getActivity().getLayoutInflater();
		// Inflated without a parent, so the view only joins a window when it is set as the popup's
		// content at the end of the constructor.
		View layout = inflater.inflate(R.layout.mainmenu,
			null);

		layout.findViewById(R.id.opensong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				((FilebrowserHandler) context).OpenFilebrowser(FilebrowserFragment.FILETYPE_SONG);
				ActionMenu.this.popup.dismiss();
			}
		});

		layout.findViewById(R.id.newsong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				OnNewSongClicked();
				ActionMenu.this.popup.dismiss();
			}
		});

		layout.findViewById(R.id.advancedsettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				GetStudioActivity().ShowAudioSettingsDialog(false);
				ActionMenu.this.popup.dismiss();
			}
		});

		// Replaces the layout's button labels with localized text; it has to run on the inflated
		// layout before the popup is shown.
		SetLocalizedStrings(layout);

		layout.findViewById(R.id.importexportmidi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Export or import is picked in a second dialog. The menu popup stays open behind
				// it and is dismissed only when one of the two buttons is pressed, so cancelling
				// the dialog leaves the menu showing.
				AlertDialog.Builder alert = new AlertDialog.Builder(context);

				alert.setMessage(R.string.please_select);
				alert.setPositiveButton(context.getResources().getString(R.string.export_midi), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton)
					{
						GetStudioActivity().AskToExportMIDIFile();
						popup.dismiss();
					}
				});
				alert.setNegativeButton(context.getResources().getString(R.string.import_midi_file), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton)
					{
						((FilebrowserHandler) context).OpenFilebrowser(FilebrowserFragment.FILETYPE_MIDI);
						popup.dismiss();
					}
				});

				alert.create().show();
			}
		});

		layout.findViewById(R.id.importaudiofile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				((FilebrowserHandler) context).OpenFilebrowser(FilebrowserFragment.FILETYPE_AUDIO);
				ActionMenu.this.popup.dismiss();
			}
		});

		layout.findViewById(R.id.quickgroove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				GetStudioActivity().ShowQuickGrooveDialog();
				ActionMenu.this.popup.dismiss();
			}
		});

		layout.findViewById(R.id.getntrackdesktop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				OpennTrackUrl();
				ActionMenu.this.popup.dismiss();
			}
		});

		((TextView)layout.findViewById(R.id.laptoptext)).setTypeface(Font.Awesome(this.context));

		layout.findViewById(R.id.buyupgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// The analytics event is sent before the invite opens, so every tap is counted
				// whatever the user then chooses.
				AnalyticsTracker.SendEvent("Purchase", "PurchaseFromMainMenu");
				GetStudioActivity().ShowSubscriptionInvite(2, "");
				ActionMenu.this.popup.dismiss();
			}
		});
		((TextView)layout.findViewById(R.id.buyfonticon)).setTypeface(Font.Awesome(this.context));

		layout.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				popup.dismiss();
			}
		});
		layout.findViewById(R.id.userguide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				ActionMenu.this.popup.dismiss();
				GetStudioActivity().ToggleHelp();
			}
		});

		layout.findViewById(R.id.savesong).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				OnSaveSongClicked();
				popup.dismiss();
			}
		});

		// Before Android M every menu button loses its compound drawables and shows text only. The
		// purchase button is stripped only in the studio build when the user lacks level one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			((Button) layout.findViewById(R.id.opensong)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) layout.findViewById(R.id.newsong)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) layout.findViewById(R.id.advancedsettings)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) layout.findViewById(R.id.importexportmidi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) layout.findViewById(R.id.importaudiofile)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) layout.findViewById(R.id.quickgroove)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) layout.findViewById(R.id.getntrackdesktop)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			if (DiapasonApp.IsStudioStatic()) {
				if (!GetStudioActivity().HasLevelOne(false, "")) {
					((Button) layout.findViewById(R.id.buyupgrade)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
			}
			((Button) layout.findViewById(R.id.userguide)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) layout.findViewById(R.id.savesong)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		popup.setContentView(layout);
	}

	/**
	 * A plain cast of the stored context; it throws ClassCastException if the hosting activity is
	 * not a StudioActivity.
	 */
	private StudioActivity GetStudioActivity()
	{
		return (StudioActivity) context;
	}

	void SetLocalizedStrings(View v)
	{
		nString.Button(v, R.id.newsong, 40306);
		nString.Button(v, R.id.opensong, 57912);
		// The save button gets a combined label, the save-song and export strings joined by " / ",
		// so it is set by hand and not through nString.Button.
		Button btn = (Button)v.findViewById(R.id.savesong);
		if (btn != null)
		{
			btn.setText(nString.get(nStringID.sSAVE_SONG) + " / " + nString.get(nStringID.sEXPORT));
		}
		nString.Button(v, R.id.importaudiofile, 65224);
		nString.Button(v, R.id.importexportmidi, 65225);
		nString.Button(v, R.id.quickgroove, 65226);
		nString.Button(v, R.id.advancedsettings, 40541);
		nString.Button(v, R.id.userguide, 57937);
		nString.Button(v, R.id.buyupgrade, 65229);
		nString.Button(v, R.id.getntrackdesktop, 65230);
	}

	/**
	 * Appends without clearing first, so a second call adds every entry again.
	 */
	private void PopulateActionsIdArray(boolean large)
	{
		actionsId.add(R.string.open_song);
		actionsId.add(R.string.new_song);
		actionsId.add(R.string.save_song);
		actionsId.add(R.string.settings);
		actionsId.add(R.string.export_mixdown);
		actionsId.add(R.string.import_audio_file);
		actionsId.add(R.string.import_midi_file);
		actionsId.add(R.string.export_midi);
		actionsId.add(R.string.quick_groove);
		actionsId.add(R.string.user_guide);
		actionsId.add(R.string.get_ntrack_desktop);
	}

	/**
	 * Creates a fresh row for each position without view reuse and sums their unconstrained
	 * heights; rows of 48, 48 and 60 pixels return 156, and an empty adapter returns 0.
	 */
	public static int getItemHeightofListView(ListView listView)
	{

		ListAdapter adapter = listView.getAdapter();

		int totalHeight = 0;

		for (int i = 0; i < adapter.getCount(); i++)
		{
			View row = adapter.getView(i, null, listView);

			row.measure(UNBOUNDED, UNBOUNDED);

			totalHeight += row.getMeasuredHeight();

		}

		return totalHeight;

	}

	public class ActionAdapter extends ArrayAdapter<Integer>
	{
		public ActionAdapter(Context context, List<Integer> items)
		{
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses convertView when one is given. Only newly created views get padding, text
			// size, colours, gravity and font, so recycled views keep the style they were created
			// with.
			SquareTextView textView = (SquareTextView) convertView;
			if (textView == null)
			{
				textView = new SquareTextView(parent.getContext());

				int pad = RenderingUtils.DipToPix(10);
				textView.setPadding(pad, pad, pad, pad);

				textView.setTextSize(16);
				textView.setBackgroundColor(0xFF43484D);
				textView.setTextColor(0xFFeeeeee);
				textView.setGravity(Gravity.CENTER);
				textView.setTypeface(Font.Montserrat(getContext()));
			}
			Integer tag = getItem(position);

			// getItem returns an Integer resource id, so this resolves to setText(int) and shows
			// that string; the same id is stored as the tag that onItemClick switches on.
			textView.setText(getItem(position));
			textView.setTag(tag);
			return textView;
		}
	}

	public void Show()
	{
		// A second Show while the popup is open does nothing.
		if(popup.isShowing()) return;

		// Users without level one see the purchase button and its icon with the spacer hidden;
		// subscribers see only the spacer, which keeps the layout's spacing.
		boolean buyLink = !(GetStudioActivity().HasLevelOne(false, ""));

		View buybtn = popup.getContentView().findViewById(R.id.buyupgrade);
		if (buybtn != null)
		{
			buybtn.setVisibility(buyLink ? View.VISIBLE : View.GONE);
		}

		View buyfonticon = popup.getContentView().findViewById(R.id.buyfonticon);
		if (buyfonticon != null)
		{
			buyfonticon.setVisibility(buyLink ? View.VISIBLE : View.GONE);
		}

		View buyspace = popup.getContentView().findViewById(R.id.buyupgrade_space);
		if (buyspace != null)
		{
			buyspace.setVisibility(buyLink ? View.GONE : View.VISIBLE);
		}
		// Gravity.CENTER with zero offsets places the popup in the middle of the anchor's window;
		// the anchor only supplies which window that is.
		popup.showAtLocation(this.anchorView, Gravity.CENTER, 0, 0);
	}

	public void Dismiss()
	{
		popup.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View v, int position,
	                        long id)
	{
		// Returns early when the activity is missing or finishing, so no handler runs against a
		// closing activity and the popup is not dismissed.
		if (context == null || GetStudioActivity() == null || GetStudioActivity().isFinishing()) return;

		// The tag must be an Integer resource id set by ActionAdapter. Unknown ids only log an
		// error, and both handled and unhandled actions end with Dismiss.
		switch ((Integer) v.getTag())
		{
			case R.id.opensong:
			{
				((FilebrowserHandler) context)
						.OpenFilebrowser(FilebrowserFragment.FILETYPE_SONG);
			}
			break;

			case R.string.new_song:
			{
				this.OnNewSongClicked();
			}
			break;

			case R.string.save_song:
			{
				this.OnSaveSongClicked();
			}
			break;

			case R.string.settings:
			{
				this.GetStudioActivity().ShowAudioSettingsDialog(false);
			}
			break;

			case R.string.export_mixdown:
			{
				this.OnExportMixdownClicked();
			}
			break;

			case R.string.estimate_latency:
			{
				this.ShowEstimateLatencyDialog();
			}
			break;

			case R.string.explore_songtree:
			{
				this.GetStudioActivity().StartSongtreeCommunity();
			}
			break;

			case R.string.user_guide:
			{
				GetStudioActivity().OpenHelpPage();
			}
			break;

			case R.string.import_audio_file:
			{
				((FilebrowserHandler) context)
						.OpenFilebrowser(FilebrowserFragment.FILETYPE_AUDIO);
			}
			break;

			case R.string.import_midi_file:
			{
				((FilebrowserHandler) context)
						.OpenFilebrowser(FilebrowserFragment.FILETYPE_MIDI);
			}
			break;

			case R.string.export_midi:
			{
				this.GetStudioActivity().AskToExportMIDIFile();
			}
			break;

			case R.string.copy:
			{
				this.NativeCopy();
			}
			break;

			case R.string.paste:
			{
				this.NativePaste();
			}
			break;

			case R.string.cut_slide_left:
			{
				this.NativeCut(true);
			}
			break;

			case R.string.cut:
			{
				this.NativeCut(false);
			}
			break;

			case R.string.splice:
			{
				this.NativeSplice();
			}
			break;

			case R.string.delete_track:
			{
				this.NativeDeleteTracks();
			}
			break;

			case R.string.delete_part:
			{
				this.NativeDeleteParts();
			}
			break;

			case R.string.quick_groove:
			{
				this.GetStudioActivity().ShowQuickGrooveDialog();
			}
			break;

			case R.string.get_ntrack_desktop:
			{
				this.OpennTrackUrl();
			}
			break;

			default:
			{
				Log.e(TAG, "Action not handled!");
			}
		}

		Dismiss();

	}

	private void OnNewSongClicked()
	{
		// A modified song first goes through AskSaveDialog with this menu as listener, and it is
		// closed later by OnDiscardSongRequested or by a song-format save. An unmodified song is
		// closed at once.
		if (Song.IsModified())
		{
			AskSaveDialog.CreateAndShow(this.context, this);
		}
		else
		{
			CloseSong();
		}
	}

	private void ShowEstimateLatencyDialog()
	{

	}

	public void CloseSong()
	{
		Song.Close(false);
	}

	private void OnSaveSongClicked()
	{
		// Passing null as the listener means a save from the menu's save button never closes the
		// song; only the new-song path passes this menu.
		SaveDialog.ShowSaveProjectDialog(this.context, null);
	}

	private void OnExportMixdownClicked()
	{
		SaveDialog.ShowAudioExportDialog(this.context, null);
	}

	/**
	 * Picks the product parameter from the subscription level and opens the link in whichever app
	 * handles ACTION_VIEW. If no such app exists the error is only logged.
	 */
	void OpennTrackUrl()
	{
		try
		{
			String product = "android_desktop_rd";
			if (this.GetStudioActivity().HasLevelOne(false, ""))
			{
				product = "android_desktop_rd_pro";
			}
			String url = "http://vendor.example/rd?d=" + product;

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			GetStudioActivity().startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			nTrackLog.d("ActionMenu", "ActionMenu ActivityNotFoundException");
		}
	}

	/**
	 * Implemented in native code; calling any of these before the library that provides them is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public native void NativeCut(boolean slide);

	public native void NativeCutSlide();

	public native void NativeCopy();

	public native void NativePaste();

	public native void NativeSplice();

	public native void NativeDeleteParts();

	public native void NativeDeleteTracks();

	@Override
	public void OnSaveCancelled()
	{
		// Reached when the user backs out of a save started for a new song, so the current song
		// stays open.
		Toast.makeText(this.context, "Didn't save song. It won't be closed.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void OnSaveCompleted(Song.Format format)
	{
		// Only song and packed-song saves close the song; any other format, such as an audio
		// mixdown, leaves it open and shows a toast.
		if (format == Song.Format.SONG || format == Song.Format.PACKED_SONG)
		{
			CloseSong();
		}
		else
		{
			Toast.makeText(this.context, "Only saved audio mixdown. Song won't be closed.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void OnDiscardSongRequested()
	{
		CloseSong();
	}

	@Override
	public void OnSaveSongRequested()
	{
		// Unlike the menu's save button, this passes the menu itself as the SaveDialog listener,
		// which is the route by which OnSaveCompleted can close the song.
		SaveDialog.ShowSaveProjectDialog(this.context, this);
	}

	@Override
	public void OnExportSongRequested()
	{

	}
}
