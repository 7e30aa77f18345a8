/*
 * Runs the audio transport toolbar: play, record, rewind, loop, metronome, undo/redo, tool mode,
 * add-track, action menu and the buttons that open other windows. Every click and long-click
 * arrives at one switch keyed by view id, which forwards to Transport, Song, MetronomeFragment or
 * the hosting activity. Each toggle's checked state is kept as a Boolean in the button's tag and
 * shown through its background drawable and color filter; the Set*State methods move those updates
 * onto the UI thread. Recording goes OnRecClicked, then a permission request, then
 * DoStartRecording's checks, then the headphones dialog, then Transport.StartRecord. For
 * unlicensed USB devices a timed auto-stop draws down a static time budget shared by all
 * instances.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.AudioDevice;
import com.taltabex.common.Dbg;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.nStringID;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.CustomTypefaceSpan;

import java.util.ArrayList;

public class TransportFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
        MetronomeFragment.MetronomeListener, ToolChangedDelegate {
    private static final String TAG = "Transport";
    public static final String REDO_LONGPRESS_MSG_SHOWED = "ntrack_showed_redo_longpress";
    public static final String SHOW_AT_CENTER_PREF = "ntrack_show_action_popup_at_center_pref";
    /**
     * Serves two purposes: the shortest delay an auto-stop is ever scheduled with, and the
     * remaining budget at or below which UsbRecTimeOver refuses to start USB recording.
     */
    static private final long LOW_TIME_THRESHOLD = 1000; // 1 seconds
    /**
     * Starting USB recording budget for users without the level-two license, in milliseconds.
     */
    static private final long DEMO_MAX_REC_TIME_MS = 31000;

    // ///////////////////////////////////
    // Members
    private static long rec_start_time;
    /**
     * Static, so the remaining budget and the start time of the pending auto-stop outlive a
     * recreated fragment; the budget shrinks each time a scheduled auto-stop is cancelled.
     */
    private static long remaining_record_time = DEMO_MAX_REC_TIME_MS;

    private View fragmentView = null;

    /**
     * Handle returned by NativeCreate in onCreate, passed to NativeUpdateDisplayedTime and freed
     * in onDestroy, after which it is set to 0.
     */
    private long transportNativePtr;

    /**
     * Per-instance flags for the metronome button: the first click opens the dialog, the second
     * shows a hint and toggles, and later clicks only toggle.
     */
    private boolean firstMetronomeClick = true, secondMetronomeClick = false;

    /**
     * Set together in LimitUsbRecording and cleared together in CancelDelayedStop and
     * RecStopDelayed.run, so both are non-null while an auto-stop is pending.
     */
    Handler usbStopHandler = null;
    RecStopDelayed recStop = null;

    private ToolModeSelector toolModeSelector;
    private ActionMenu actionMenu;

    TextView displayedTimeView;
    /**
     * Receives tool changes after this fragment has updated its own mode icon.
     */
    ToolChangedDelegate toolChangedDelegate;

    /**
     * Kept so onDestroyView can dismiss the dialog if it is still showing when the view goes away.
     */
    AlertDialog lowMemoryAlert = null;

    // /////////////////////////////////////////
    // Methods

    private long CalcAvailableSpace() {
        // Returns the free bytes on the volume holding the song, or on the app's storage path when
        // the song path is empty or "/". On IllegalArgumentException or NullPointerException it
        // logs the matching message and returns Integer.MAX_VALUE, so CheckShowAlertLowMemory
        // compares against that large value instead of failing.
        String error_msg = "NullPointerException in CalcAvailableSpace";
        try {
            String path = Song.GetAbsPath();
            if (path.isEmpty() || path.equals("/")) {
                path = ((DiapasonApp) (GetStudioActivity().getApplication())).GetStoragePath();
            }
            StatFs stat = new StatFs(path);
            // Before API 18 only block counts exist; the long cast comes before the multiply
            // because, for example, 2,000,000 blocks times 4096 bytes overflows an int.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? (long) stat
                    .getAvailableBlocks() * stat.getBlockSize() : stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            error_msg = "Illegal argument in CalcAvailableSpace";

        } catch (NullPointerException e) {
        }
        Log.i(TAG, error_msg);
        return Integer.MAX_VALUE; // ugly work-around
    }

    /**
     * Returns null before onCreateView and after onDestroyView, which clears fragmentView. Several
     * callers cast and dereference the result straight away, so they must only run while the view
     * exists.
     */
    private View FindView(int id) {
        if (fragmentView == null) {
            return null;
        }
        return fragmentView.findViewById(id);
    }

    private nTrackBaseActivity GetStudioActivity() {
        return (nTrackBaseActivity) getActivity();
    }

    /**
     * Brings the four toggle buttons in line with the current transport and metronome state; needs
     * fragmentView set first.
     */
    private void InitCheckButtons() {
        SetButtonChecked(R.id.play_button, Transport.IsPlaying());
        SetButtonChecked(R.id.rec_button, Transport.IsRecording());
        SetButtonChecked(R.id.metronome_button, MetronomeFragment.IsEnabled());
        SetButtonChecked(R.id.loop_button, Transport.GetLoop());
    }

    private native long NativeCreate();

    private native void NativeDestroy(long ptr);

    /**
     * Reads the loop flag back from Transport after setting it, so the button shows what Transport
     * actually holds.
     */
    private void OnLoopClicked() {
        Transport.SetLoop(!Transport.GetLoop());
        SetButtonChecked(R.id.loop_button, Transport.GetLoop());
    }

    /**
     * Trace: click 1 opens the dialog and sets second=true; click 2 shows the long-touch toast
     * once and toggles the metronome; clicks 3 and later only toggle.
     */
    private void OnMetronomeButtonClicked() {
        if (firstMetronomeClick) {
            GetStudioActivity().ShowMetronomeDialog();
            firstMetronomeClick = false;
            secondMetronomeClick = true;
        } else {
            if (secondMetronomeClick) {
                Toast.makeText(getActivity(), "Long-touch to open metronome settings.", Toast.LENGTH_LONG).show();
                secondMetronomeClick = false;
            }
            MetronomeFragment.Toggle();
        }
    }

    private void OnMetronomeButtonLongClick() {
        GetStudioActivity().ShowMetronomeDialog();
    }

    /**
     * Maps each tool mode to its icon; any other mode leaves res_id at 0 and passes 0 as the
     * resource id.
     */
    private void SetToolModeImage(Mode mode) {
        int res_id = 0;
        switch (mode) {
            case MOVE:
                res_id = R.drawable.drag;
                break;
            case SELECT:
                res_id = R.drawable.draw;
                break;
            case ENVELOPE:
                res_id = R.drawable.envelope;
                break;
            case PAN:
                res_id = R.drawable.move;
                break;
            case FLEXTIME:
                res_id = R.drawable.flextime_big;
                break;
            default:
                break;
        }
        ImageButton button = (ImageButton) FindView(R.id.mode_button);
        button.setImageResource(res_id);
    }

    /**
     * Flips the stored preference and returns the new value; the long-click handlers use it for
     * the toast and then open the menu in the new position.
     */
    public static boolean ToggleShowMenusAtCenter() {
        boolean currently = ShouldShowMenusAtCenter();
        PrefManager.SaveBool(SHOW_AT_CENTER_PREF, currently == false);

        return currently == false;
    }

    public static boolean ShouldShowMenusAtCenter() {
        return PrefManager.LoadBool(SHOW_AT_CENTER_PREF, false);
    }

    private void ShowActionMenu() {
        actionMenu.Show();
    }

    /**
     * The add-channel menu is anchored to the add-track button, uses 20-size Montserrat text, has
     * non-checkable items and holds a reference to this fragment.
     */
    private void ShowAddChannelMenu() {
        View view = FindView(R.id.add_track_button);
        ListPopupMenuAddChannel menu = new ListPopupMenuAddChannel(view);
        menu.SetTextSize(20);
        menu.SetItemsCheckable(false);
        menu.SetFont(Font.Montserrat(getActivity()));
        menu.parent = this;

        // Parallel lists: index i in titles, flags and commandIds describes one item, so they must
        // keep the same length and order. Every item here has flag 0 and command id 0.
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<Integer> flags = new ArrayList<Integer>();
        ArrayList<Long> commandIds = new ArrayList<Long>();
        titles.add(nString.get(nStringID.sNEWBLANK_AUDIO));
        flags.add(0);
        commandIds.add(0l);
        titles.add(nString.get(nStringID.sNEW_BLANK_INSTRUMENT));
        flags.add(0);
        commandIds.add(0l);
        titles.add(nString.get(nStringID.sADD_BEAT_TRACK));
        flags.add(0);
        commandIds.add(0l);

        menu.SetItems(titles, flags, commandIds);
        menu.Show(true);
    }

    /**
     * Shows the redo button only on large screens and hides it with GONE otherwise.
     */
    private void ShowButtonsAccordingToScreenSize() {
        boolean show = RenderingUtils.IsScreenLarge();

        View v = FindView(R.id.redo_button);
        v.setVisibility(show == true ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the delegate again before each show so a chosen tool comes back through OnToolChanged.
     * The menu is centred when the long-press preference is on.
     */
    private void ShowToolModeMenu() {
        boolean show_center = ShouldShowMenusAtCenter();

        toolModeSelector.SetToolChangedDelegate(this);
        toolModeSelector.Show(show_center);
    }

    private void ShowUsbLimitationMessage() {
        GetStudioActivity().ShowSubscriptionInvite(2, "USB recording time is limited.");
    }

    public void AskToAddAudioTrack() {
        GetStudioActivity().AskToAddAudioTrack();
    }

    public void AskToAddMIDITrack() {
        GetStudioActivity().AskToAddMIDITrack(0);
    }

    public void AskToAddStepSequencerTrack() {
        GetStudioActivity().AskToAddStepSequencerTrack(false);
    }

    /**
     * Does nothing unless an auto-stop is pending. Otherwise it charges the wall-clock time since
     * scheduling to the budget and removes the callback. Example: a budget of 31000 ms cancelled
     * after 12000 ms leaves 19000 ms for the next schedule.
     */
    void CancelDelayedStop() {
        if (usbStopHandler == null) {
            return;
        }

        if (recStop == null) {
            return;
        }

        long current_time = System.currentTimeMillis();
        long elapsed_play = current_time - rec_start_time;

        remaining_record_time -= elapsed_play;
        Log.d(TAG, "AUTOSTOP - canceld delayed stop. remaining time: " + remaining_record_time);

        usbStopHandler.removeCallbacks(recStop);
        usbStopHandler = null;
        recStop = null;
    }

    /**
     * Returns false, doing nothing, when free space exceeds CalculateMinSpace(600). Otherwise it
     * shows a dialog with the remaining record time and returns true so DoStartRecording stops
     * there.
     */
    public boolean CheckShowAlertLowMemory() {
        if (AudioDevice.CalculateMinSpace(600) < CalcAvailableSpace()) {
            return false;
        } else {
            // Free space divided by the per-unit size gives seconds. Example: if
            // CalculateMinSpace(1) were 176,400 and 90,000,000 bytes were free, tempsec = 510,
            // which gives 8 minutes and 30 seconds.
            int tempsec = (int) (CalcAvailableSpace() / AudioDevice.CalculateMinSpace(1));
            int mins = tempsec / 60;
            int sec = tempsec % 60;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String messg = "";
            // Below one full minute the message gives seconds only.
            if (mins >= 1)
                messg = "You cannot record more than " + mins + " minutes and " + sec
                        + " seconds. Please free up some space on your device's memory. Record anyway?";
            else
                messg = "You cannot record more than " + sec
                        + " seconds. Please free up some space on your device's memory. Record anyway?";
            builder.setMessage(messg);

            builder.setTitle("Disk space running out");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // "Yes" calls Transport.StartRecord directly, so the USB and headphones steps in
            // DoStartRecording do not run on this path.
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Transport.StartRecord();
                }
            });
            builder.setCancelable(true);
            lowMemoryAlert = builder.create();
            lowMemoryAlert.show();
            return true;
        }

    }

    /**
     * Runs its checks in a fixed order: audio focus, latency estimation (only when btOnly), disk
     * space, then the USB budget. Each refusal shows its own dialog or message and returns false.
     * It returns true once the headphones dialog is up; recording itself starts in that dialog's
     * OnFinished callback.
     */
    boolean DoStartRecording(final boolean btOnly) {
        if (AudioDevice.AudioFocusOk() == false) {
            AudioDevice.AudioFocusErrorDialog(false);
            return false;
        }

        // NeedToShowLatencyEstimator is false for USB devices, so USB recording never opens the
        // estimator.
        if (btOnly && NeedToShowLatencyEstimator()) {
            GetStudioActivity().ShowLatencyEstimationDialog(true);
            return false;
        }

        if (CheckShowAlertLowMemory())
            return false;

        if (UsbRecTimeOver()) {
            ShowUsbLimitationMessage();
            return false;
        }

        UseHeadphonesDialog.Show(getActivity(), new UseHeadphonesDialog.Listener() {
            public void OnFinished() {
                Transport.StartRecord();
            }
        });
        return true;
    }

    /**
     * Sets the background of a window-opening button and darkens its icon when selected. It does
     * not touch the tag, so IsButtonChecked does not see these buttons. Id 0 means no matching
     * button, and the call is skipped when the view is gone or the activity is missing or
     * finishing.
     */
    void DoUpdateButtonsForViews(int id, boolean bSelected) {
        int draw_id = bSelected == false ? R.drawable.transport_btn_bg : R.drawable.transport_checkbox_checked;

        if (id != 0) {
            if (fragmentView == null)
                return;
            if (getActivity() == null)
                return;
            if (getActivity().isFinishing())
                return;

            View button = fragmentView.findViewById(id);
            if (button != null) {
                button.setBackgroundResource(draw_id);
                ImageButton imgButton = (ImageButton) button;
                if (imgButton != null) {
                    SetButtonColorFilter(imgButton, bSelected);
                }
            }
        }
    }

    /**
     * Applies the background again from the Boolean already stored in the button's tag.
     */
    void InitCheckButton(int id) {
        boolean checked = IsButtonChecked(id);
        SetButtonChecked(id, checked);
    }

    /**
     * The tag is the Boolean written by SetButtonChecked; a button never set has a null tag and
     * counts as unchecked.
     */
    boolean IsButtonChecked(int id) {
        ImageButton b = (ImageButton) FindView(id);
        Boolean checked = (Boolean) b.getTag();

        if (checked == null) {
            Log.d(TAG, "Checked tag is null");
            return false;
        }

        return checked.booleanValue();
    }

    /**
     * For an active USB device without the level-two license, and only when no auto-stop is
     * pending, this posts RecStopDelayed after the remaining budget.
     */
    boolean LimitUsbRecording() {
        if (AudioDevice.IsUsbDeviceActive()) {
            boolean has_license = GetStudioActivity().HasLevelTwo(false, null);

            if (has_license == false) {
                if (usbStopHandler == null) {
                    if (recStop == null) {
                        Log.d(TAG, " AUTOSTOP - actually scheduling auto-stop...");
                        recStop = new RecStopDelayed();

                        usbStopHandler = new Handler();
                        // Records the start time so CancelDelayedStop can deduct the time elapsed.
                        rec_start_time = System.currentTimeMillis();
                        // Raises the delay to at least 1000 ms; a budget of 0 left by an earlier
                        // auto-stop becomes a 1000 ms delay.
                        remaining_record_time = Math.max(remaining_record_time, LOW_TIME_THRESHOLD);
                        usbStopHandler.postDelayed(recStop, remaining_record_time);
                    }
                }
            }
        }

        return false;
    }

    public native void NativeUpdateDisplayedTime(long ptr);

    /**
     * Recording on a non-USB device needs the latency estimator when LatencyCompensation reports
     * it is dirty.
     */
    boolean NeedToShowLatencyEstimator() {
        if (AudioDevice.IsUsbDeviceActive() == true) {
            return false;
        }
        return LatencyCompensation.IsDirty();
    }

    @Override
    public void OnMetronomeStateChanged(boolean playing) {
        SetButtonChecked(R.id.metronome_button, playing);
    }

    /**
     * TogglePlay returning false is treated as an audio-focus failure and shows that error dialog.
     */
    public void OnPlayClicked() {
        boolean play_toggled = Transport.TogglePlay();

        if (play_toggled == false) {
            AudioDevice.AudioFocusErrorDialog(false);
        }
    }

    /**
     * When not recording, it asks for audio permissions and continues in DoStartRecording from the
     * result callback, passing the flag on as btOnly. When already recording, it stops playback.
     * It always returns true.
     */
    public boolean OnRecClicked(final boolean with_headphones_message) {
        boolean recording = Transport.IsRecording();

        if (!recording) {
            GetStudioActivity().GetApplication().requestAudioPermissions(GetStudioActivity(),
                    new DiapasonApp.requestPermissionResultListener() {
                        public Activity getActivity() {
                            return GetStudioActivity();
                        }

                        public void onPermissionResult(int result) {
                            DoStartRecording(with_headphones_message);
                        }
                    }, GetStudioActivity().GetWantedPermissions(), false, true);
        } else {
            Transport.StopPlayback();
        }

        return true;
    }

    /**
     * Updates this toolbar's mode icon, then passes the change on to the delegate, if one is set.
     */
    @Override
    public void OnToolChanged(Mode mode) {
        SetToolModeImage(mode);

        if (toolChangedDelegate != null) {
            toolChangedDelegate.OnToolChanged(mode);
        }
    }

    /**
     * Writes the tag first, so IsButtonChecked sees the new state even for an unknown id, which
     * logs an error and returns before any drawable or filter change. The rec button uses the
     * left-edge drawable variants. checked is unboxed when compared, so it must not be null.
     */
    void SetButtonChecked(int id, Boolean checked) {
        ImageButton b = (ImageButton) FindView(id);
        b.setTag(checked);

        int draw_id = 0;
        switch (id) {
            case R.id.play_button:
                draw_id = checked == true ? R.drawable.transport_checkbox_checked : R.drawable.transport_checkbox;
                break;

            case R.id.rec_button:
                draw_id = checked == true ? R.drawable.transport_checkbox_left_checked
                        : R.drawable.transport_checkbox_left;
                break;

            case R.id.metronome_button:
                draw_id = checked == true ? R.drawable.transport_checkbox_checked : R.drawable.transport_btn_bg;
                break;

            case R.id.loop_button:
                draw_id = checked == true ? R.drawable.transport_checkbox_checked : R.drawable.transport_checkbox;
                break;

            default:
                Log.e(TAG, "Unknown check-button");
                return;
        }

        if (draw_id != 0) {
            b.setBackgroundResource(draw_id);
        }

        SetButtonColorFilter(b, checked);
    }

    /**
     * Checked icons get a near-black SRC_IN tint at alpha 220 over their shape; unchecked icons
     * lose any filter. A null button is ignored.
     */
    void SetButtonColorFilter(ImageButton b, boolean checked) {
        if (b == null)
            return;

        if (checked) {
            b.setColorFilter(Color.argb(220, 10, 10, 10), PorterDuff.Mode.SRC_IN);
        } else
            b.clearColorFilter();
    }

    public void SetCountin(boolean on) {
        Transport.SetCountin(on);
    }

    /**
     * With show_icon set, the text is prefixed with a glyph from the icon font and a space. Both
     * spans cover only index 0 to 1, so just the glyph gets the icon typeface at 80% size.
     */
    public void SetDisplayedTime(String text, boolean show_icon) {
        if (show_icon) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.fa_arrows_h) + ' ' + text);
            ssb.setSpan(new CustomTypefaceSpan("", Font.Awesome(getActivity())), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new RelativeSizeSpan(0.8f), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            displayedTimeView.setText(ssb);
        } else {
            displayedTimeView.setText(text);
        }
    }

    /**
     * Returns early if the view is gone, then posts the change to the UI thread so the method can
     * be called from any thread.
     */
    public void SetLoopButtonState(final boolean looping) {
        if (FindView(R.id.loop_button) == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetButtonChecked(R.id.loop_button, looping);
            }
        });
    }

    public void SetMetronome(boolean on) {
        Transport.SetMetronome(on);
    }

    /**
     * When playback stops, any pending USB auto-stop is cancelled and the time used is charged to
     * the budget.
     */
    public void SetPlayButtonState(final boolean playing) {
        if (FindView(R.id.play_button) == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                SetButtonChecked(R.id.play_button, playing);

                if (playing == false) {
                    Log.i(TAG, "AUTOSTOP - cancel delayed stop in PLAY");
                    CancelDelayedStop();
                }
            }
        });
    }

    /**
     * Entering the recording state is where the USB auto-stop gets scheduled; leaving it cancels
     * the auto-stop and charges the time used.
     */
    public void SetRecButtonState(final boolean recording) {
        if (FindView(R.id.rec_button) == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SetButtonChecked(R.id.rec_button, recording);

                if (recording == false) {
                    Log.i(TAG, "AUTOSTOP - cancel delayed stop in REC");
                    CancelDelayedStop();
                } else {
                    Log.i(TAG, "AUTOSTOP -- set rec button state: schedule delayed stop");

                    if (LimitUsbRecording() == true) {
                        Log.i(TAG, "  AUTOSTOP - set rec button state: no time at all, stop now!");
                        ShowUsbLimitationMessage();
                        Transport.StopPlaybackImmediately();
                    }
                }
            }
        });
    }

    public void SetToolChangedDelegate(ToolChangedDelegate delegate) {
        this.toolChangedDelegate = delegate;
    }

    /**
     * Skips the toast when the fragment has no activity.
     */
    public void ShowMenuAtCenterToast(boolean show_on_center) {
        String msg = show_on_center == true ? "Show menu in the center\n(long-touch to reset)" : "Toolbar's menus back to default position";

        if (getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the bottom panel's MIDI keyboard and mixer windows map to buttons; any other fragment
     * leaves id at 0 and nothing changes.
     */
    public void UpdateButtonsForViews(Fragment f, boolean bSelected) {
        int id = 0;

        if (BottomPanelFragment.class.isInstance(f)) {
            BottomPanelFragment bottomf = (BottomPanelFragment) f;
            int which = bottomf.whichWindow;

            if (which == BottomPanelFragment.WhichWindowMIDIKeyboard)
                id = R.id.midikeyboard_button;
            else if (which == BottomPanelFragment.WhichWindowMainMixer) {
                id = R.id.mixer_button;
            }
        }

        // Passes the inverse of bSelected, unlike UpdateWindowOpenButton, which passes its flag
        // unchanged.
        DoUpdateButtonsForViews(id, !bSelected);
    }

    /**
     * Maps window names to their buttons; any other name leaves id 0, which
     * DoUpdateButtonsForViews ignores.
     */
    public void UpdateWindowOpenButton(String window, boolean open) {
        int id = 0;
        if (window.equals("ScreenMIDIDrums")) {
            id = R.id.screendrums_button;
        } else if (window.equals("LoopBrowserWindow")) {
            id = R.id.loopbrowser_button;
        }

        DoUpdateButtonsForViews(id, open);
    }

    /**
     * Example: on an unlicensed USB device with 800 ms left, 800 <= 1000, so recording is refused;
     * the value is 0 after an auto-stop has fired.
     */
    boolean UsbRecTimeOver() {
        if (AudioDevice.IsUsbDeviceActive() && GetStudioActivity().HasLevelTwo(false, null) == false
                && remaining_record_time <= LOW_TIME_THRESHOLD) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The loop browser button has its own listener, so it never reaches this switch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.play_button:
                OnPlayClicked();
                break;

            case R.id.rec_button: {
                OnRecClicked(true);
            }

            break;

            case R.id.rewind_button:
                Transport.Rewind();
                break;

            case R.id.loop_button:
                OnLoopClicked();
                break;

            // On small screens the redo button is hidden and redo moves to a long press on undo;
            // the hint about this is shown once and remembered in preferences.
            case R.id.undo_button:
                if (RenderingUtils.IsScreenLarge() == true) {
                    Song.Undo();
                } else {
                    if (!PrefManager.LoadBool(REDO_LONGPRESS_MSG_SHOWED, false)) {
                        QuickAlert.Toast(getResources().getString(R.string.long_press_for_redo));
                        PrefManager.SaveBool(REDO_LONGPRESS_MSG_SHOWED, true);
                    }
                    Song.Undo();
                }
                break;

            case R.id.redo_button:
                Song.Redo();
                break;

            case R.id.mode_button:
                ShowToolModeMenu();
                break;

            case R.id.add_track_button:
                ShowAddChannelMenu();
                break;

            case R.id.button_actionmenu:
                ShowActionMenu();
                break;

            case R.id.metronome_button:
                OnMetronomeButtonClicked();
                break;

            case R.id.text_time:
                Transport.ToggleTimeFormatMBT();
                break;

            case R.id.audio_settings_button:
                GetStudioActivity().ShowAudioSettingsDialog(false);
                break;

            case R.id.midikeyboard_button:
                GetStudioActivity().OnMIDIKeyboardButtonClicked();
                break;

            case R.id.screendrums_button:
                GetStudioActivity().OnScreenDrumsClicked();
                break;

            case R.id.mixer_button:
                GetStudioActivity().OnMainMixerButtonClicked();
                break;

            case R.id.songtree_button:
                GetStudioActivity().ShareSong();
                break;

            default:
                Log.e(TAG, "Un-handled button!");
                break;
        }
    }

    /**
     * The native peer is created once per fragment instance, so it outlives view recreation and is
     * freed only in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        transportNativePtr = NativeCreate();
    }

    /**
     * Inflates the toolbar and sets this fragment as the click and long-click listener. State
     * sync, ActionMenu and ToolModeSelector all come after inflation, because FindView reads
     * fragmentView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.transport, container, false);

        // Buttons
        fragmentView.findViewById(R.id.play_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.rec_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.rewind_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.loop_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.undo_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.redo_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.mode_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.add_track_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.metronome_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.audio_settings_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.midikeyboard_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.screendrums_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.loopbrowser_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GetStudioActivity().OnLoopBrowserClicked();
            }
        });
        fragmentView.findViewById(R.id.mixer_button).setOnClickListener(this);
        fragmentView.findViewById(R.id.songtree_button).setOnClickListener(this);

        fragmentView.findViewById(R.id.metronome_button).setOnLongClickListener(this);
        fragmentView.findViewById(R.id.undo_button).setOnLongClickListener(this);
        fragmentView.findViewById(R.id.mode_button).setOnLongClickListener(this);
        fragmentView.findViewById(R.id.add_track_button).setOnLongClickListener(this);

        // Registered here and removed in onDestroyView, so metronome callbacks reach the buttons
        // only while the view exists.
        MetronomeFragment.AddMetronomeListener(this);

        // Displayed time

        displayedTimeView = (TextView) fragmentView.findViewById(R.id.text_time);
        displayedTimeView.setOnClickListener(this);

        // ActionMenu
        View v = FindView(R.id.button_actionmenu);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);

        InitCheckButtons();

        actionMenu = new ActionMenu(this, v);
        toolModeSelector = new ToolModeSelector(getActivity(), fragmentView.findViewById(R.id.mode_button));
        Mode mode = toolModeSelector.GetCurrentMode();
        SetToolModeImage(mode);

        NativeUpdateDisplayedTime(transportNativePtr);

        boolean is_large_screen = RenderingUtils.IsScreenLarge();

        // Small screens hide redo and the audio settings button.
        if (!is_large_screen) {
            v = FindView(R.id.redo_button);
            v.setVisibility(View.GONE);
            v = FindView(R.id.audio_settings_button);
            v.setVisibility(View.GONE);
        }

        final HorizontalScrollView scrollview_toolbar = (HorizontalScrollView) FindView(R.id.scrollview_toolbar);

        // Posted so the scroll runs after layout, when the toolbar width is known, leaving the
        // right end in view.
        scrollview_toolbar.post(new Runnable() {

            @Override
            public void run() {
                scrollview_toolbar.fullScroll(View.FOCUS_RIGHT);
            }
        });

        // Native-debug builds tint the action menu icon red and beta builds tint it blue.
        if (Dbg.IsNativeDebug() || DiapasonApp.IsBeta()) {
            ((ImageButton) FindView(R.id.button_actionmenu))
                    .setColorFilter(Dbg.IsNativeDebug() ? Color.RED : Color.BLUE);
        }

        return fragmentView;
    }

    /**
     * Frees the native peer and zeroes the handle. It also cancels any pending auto-stop, which
     * charges the time used to the budget.
     */
    @Override
    public void onDestroy() {
        NativeDestroy(transportNativePtr);
        transportNativePtr = 0;
        CancelDelayedStop();
        super.onDestroy();
    }

    /**
     * Drops the view-bound objects so FindView returns null and the Set*State methods return
     * early.
     */
    @Override
    public void onDestroyView() {
        MetronomeFragment.RemoveMetronomeListener(this);

        toolModeSelector = null;
        actionMenu = null;
        fragmentView = null;

        // The alert is dismissed only if it is still showing.
        if (lowMemoryAlert != null) {
            if (lowMemoryAlert.isShowing() == true) {
                lowMemoryAlert.dismiss();
                lowMemoryAlert = null;
            }
        }

        super.onDestroyView();
    }

    /**
     * Returns true when the long press is consumed. On large screens a long press on undo falls
     * through to false.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.metronome_button:
                OnMetronomeButtonLongClick();
                return true;

            // The menu buttons flip the centre-position preference, show its new state in a toast,
            // then open the menu in that position.
            case R.id.mode_button: {
                ShowMenuAtCenterToast(ToggleShowMenusAtCenter());
                ShowToolModeMenu();
                return true;
            }

            case R.id.add_track_button: {
                ShowMenuAtCenterToast(ToggleShowMenusAtCenter());
                ShowAddChannelMenu();
                return true;
            }

            case R.id.button_actionmenu: {
                ShowMenuAtCenterToast(ToggleShowMenusAtCenter());
                ShowActionMenu();
                return true;
            }

            case R.id.undo_button: {
                if (RenderingUtils.IsScreenLarge() == false) {
                    Song.Redo();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fires when the USB budget runs out: it stops at once and shows the limit message. It sets
     * the budget to 0 so UsbRecTimeOver refuses the next start, and clears the pending fields so a
     * new schedule is possible.
     */
    private class RecStopDelayed implements Runnable {
        public void run() {
            Log.d(TAG, "     AUTOSTOP - stopping playback!!!");
            Transport.StopPlaybackImmediately();
            ShowUsbLimitationMessage();
            remaining_record_time = 0;
            usbStopHandler = null;
            recStop = null;
        }
    }
}
