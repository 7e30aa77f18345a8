/*
 * Decides when to offer a two-page rating dialog and runs it. appLaunched reads launch and event
 * counters and dates from the common preferences, increments the launch count, and calls
 * showRateDialog once the thresholds in Configuration are met, unless the user has already rated
 * or opted out. showRateDialog builds the dialog and wires its three buttons. The static rateStep
 * holds the current page, and UpdateButtons redraws the texts for it. Each button writes a flag or
 * the reminder time back to the same preferences, which the next appLaunched call reads.
 */
package com.taltabex.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.PrefManager;
import com.taltabex.common.nString;
import com.taltabex.common.nStringID;
import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;

public class RateApp {
    /**
     * Keys in the common preferences. The two date keys hold epoch milliseconds from
     * System.currentTimeMillis, and 0 means not set yet.
     */
    static final String PREF_APP_VERSION_CODE = "apprate_versioncode";
    static final String PREF_LAUNCH_COUNT = "apprate_launch_count";
    static final String PREF_EVENT_COUNT = "apprate_eventcount";
    static final String PREF_DATE_FIRST_LAUNCHED = "apprate_firstlaunched";
    static final String PREF_DATE_REMINDER_PRESSED = "apprate_reminder_pressed";
    static final String PREF_DONT_SHOW = "apprate_reminder_dontshow";
    static final String PREF_RATE_CLICKED = "apprate_rate_clicked";

    /**
     * Called just before the store page is opened by the rate button on page 1; it may be null.
     */
    public interface rateAppDelegate {
        public void onShowingRatePage();
    }

    /**
     * Thresholds read by appLaunched. With testMode true, every launch not blocked by the rated or
     * don't-show flag shows the dialog and no counter is touched. An untimed threshold of 0 turns
     * off the event shortcut, and a timed threshold of 0 drops the event requirement.
     */
    static class Configuration {
        static public boolean testMode = false;
        static int daysUntilPrompt = 10;
        static int launchesUntilPrompt        = 10;
        static int untimedEventsUntilPrompt = 0;
        static int timedEventsUntilPrompt   = 0;
        static int daysBeforeReminding = 3;
    }

    /**
     * 0 is the first page and 1 the second. Each new dialog starts again on page 0.
     */
    static int rateStep=0;

    /**
     * When labelRes is 0, the application has no label resource, so the non-localized label is
     * used instead.
     */
    static String GetAppName(Activity activity)
    {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        String appName=(stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : activity.getString(stringId));
        return appName;
    }

    /**
     * The symbol view is shown with the icon font only when symbolStringId is nonzero; otherwise
     * it is set to GONE so it takes no space. The label always gets buttonText in the regular
     * font.
     */
    static void SetupButton(Activity activity, Dialog dialog, int textId, int symbolId, String buttonText, int symbolStringId, int col)
    {
        TextView symbolView = (TextView) dialog.findViewById(symbolId);
        if(symbolStringId != 0) {
            symbolView.setVisibility(View.VISIBLE);
            symbolView.setTypeface(com.taltabex.common.utils.Font.Awesome(activity));
        } else {
            symbolView.setVisibility(View.GONE);
        }

        TextView messageView = (TextView) dialog.findViewById(textId);
        messageView.setText(buttonText);
        messageView.setTypeface(com.taltabex.common.utils.Font.Montserrat(activity), Typeface.NORMAL);
    }

    /**
     * Redraws the dialog for the current rateStep and reports a screen view named RateApp0 or
     * RateApp1. Page 0 asks like or dislike, with thumbs icons and the cancel button hidden. Page
     * 1 asks for a rating, offers remind later without an icon, and shows cancel.
     */
    static void UpdateButtons(Activity activity, Dialog dialog) {
        String screen = "RateApp"+Integer.toString(rateStep);
        AnalyticsTracker.SendScreenView(screen);

        String appName = GetAppName(activity);

        {
            TextView tv = (TextView) dialog.findViewById(R.id.apprate_message);
            // The chosen string is used as a format string, with the app name as its one argument.
            String defMessage = String.format(rateStep==0?nString.get(nStringID.sRATE_1_MSG):nString.get(nStringID.sRATE_REQUEST_MSG), appName);
            tv.setText(defMessage);
            tv.setTypeface(com.taltabex.common.utils.Font.Montserrat(activity), Typeface.NORMAL);
        }

        // Rate button
        {
            SetupButton(activity, dialog, R.id.apprate_rate_text,R.id.apprate_rate_symbol, String.format(rateStep==0?nString.get(nStringID.sI_LIKE_IT):activity.getString(R.string.apprate_button_rate_string), appName), R.string.fa_thumbs_up, activity.getResources().getColor(R.color.col_rate_box_button_text));
        }

        // No thanks button
        {
            SetupButton(activity, dialog, R.id.apprate_rateLater_text, R.id.apprate_rateLater_symbol, rateStep==0?nString.get(nStringID.sI_DONT_LIKE_IT):nString.get(nStringID.sREMINDLATER),  rateStep==0?R.string.fa_thumbs_down:0, activity.getResources().getColor(R.color.col_rate_box_button_text));
        }

        {
            dialog.findViewById(R.id.apprate_cancel).setVisibility(rateStep==0?View.GONE:View.VISIBLE);
        }

        // Cancel button
        {
            TextView cancelView = (TextView) dialog.findViewById(R.id.apprate_cancelText);
            cancelView.setText(activity.getString(R.string.apprate_button_rate_cancel));
            cancelView.setTypeface(com.taltabex.common.utils.Font.Montserrat(activity), Typeface.NORMAL);
        }
    }

    /**
     * Runs once per launch. It returns without counting when preferences are unavailable or either
     * stop flag is set. All counter changes go into one editor that is applied at the end; the
     * test-mode branch returns before that, so nothing is saved in test mode.
     */
    public static void appLaunched(Activity activity, rateAppDelegate theDelegate) {
        boolean testMode=Configuration.testMode;
        SharedPreferences prefs = PrefManager.GetCommonPreferences();
        if (prefs == null) return;
        if (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))
        {
            return ;
        }

        SharedPreferences.Editor editor = prefs.edit();

        if(testMode) {

            showRateDialog(activity, theDelegate);
            return;
        }
        // Get launch counter
        long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
        // Get date of first launch
        long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
        // Get date of reminder launch
        long date_reminderPressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);
        // Get number of events
        long events = prefs.getLong(PREF_EVENT_COUNT, 0);

        // Advanced: if version differs from last run, reset counters
        try {
            // A new version code resets the launch and event counters, while the first-launch and
            // reminder dates are kept. The reset launch count is written below, after the
            // increment. If the lookup throws, the counters just continue.
            int v_code = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if(prefs.getInt(PREF_APP_VERSION_CODE, 0) != v_code) {
                events = 0;
                launch_count = 0;
                editor.putLong(PREF_EVENT_COUNT, events);
                editor.putInt(PREF_APP_VERSION_CODE, v_code);
            }
        } catch (Exception e) {
        }

        // Increment launch counter
        launch_count++;

        editor.putLong(PREF_LAUNCH_COUNT, launch_count);

        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
        }
        // Wait at least n days before opening
        if (launch_count >= Configuration.launchesUntilPrompt) {
            // With the defaults, a prompt is possible from the 10th launch, once 10 days
            // (864,000,000 ms) have passed since the first launch. Because the untimed threshold
            // is 0, only the day test applies.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (Configuration.daysUntilPrompt * 24 * 60 * 60 * 1000L) ||
                    (Configuration.untimedEventsUntilPrompt>0 && events >= Configuration.untimedEventsUntilPrompt))
            {
                // With timedEventsUntilPrompt at 0, this test always passes.
                if(Configuration.timedEventsUntilPrompt==0 || events >= Configuration.timedEventsUntilPrompt) {
                    // Wait at least n days before reminder
                    if (date_reminderPressed != 0) {
                        if (System.currentTimeMillis() >= date_reminderPressed +
                                (Configuration.daysBeforeReminding * 24 * 60 * 60 * 1000L)) {
                            showRateDialog(activity, theDelegate);
                        }
                    } else {
                        showRateDialog(activity, theDelegate);
                    }
                }
            }
        }
        editor.apply();
    }

    /**
     * Builds a new dialog on each call. The single editor is shared by all three listeners, and
     * each listener commits its own change right away.
     */
    protected  static void showRateDialog(final Activity activity, final rateAppDelegate theRateAppDelegate)
    {
        final String appName = GetAppName(activity);

        final Dialog dialog = new Dialog(activity);

        LayoutInflater li = LayoutInflater.from(activity);
        View view = li.inflate(R.layout.rate_dialog, null);
        dialog.setTitle(String.format(activity.getString(R.string.apprate_rate_title), appName));

        final SharedPreferences.Editor editor = PrefManager.GetCommonPreferences().edit();

        // Rate button
        view.findViewById(R.id.apprate_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 1, this tells the delegate, opens the market URI, and falls back to the
                // web store URL if no app handles it. It then sets the rated flag, which blocks
                // all later prompts. On page 0, it only advances the same dialog to page 1.
                if(rateStep==1) {
                    if(activity == null)
                        return;
                    String appPackage = activity.getApplicationContext().getPackageName();
                    try {
                        if(theRateAppDelegate!=null)
                            theRateAppDelegate.onShowingRatePage();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
                    }

                    if (editor != null) {
                        editor.putBoolean(PREF_RATE_CLICKED, true);
                        editor.commit();
                    }
                    dialog.dismiss();
                    AnalyticsTracker.SendEvent("Rated", "RateAppButton");
                } else {
                    rateStep = 1;
                    AnalyticsTracker.SendEvent("ILike_goto_page_2", "RateAppButton");
                    UpdateButtons(activity, dialog);
                }
            }
        });

        // Rate later button
        view.findViewById(R.id.apprate_rateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 1, this stores the press time, which restarts the reminder wait. On page
                // 0 (dislike), it opens an issue report and sets the don't-show flag, so the
                // dialog never returns.
                if(rateStep==1) {
                    if (editor != null) {
                        editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
                        editor.commit();
                    }
                    dialog.dismiss();
                    AnalyticsTracker.SendEvent("Remind_me_later", "RateAppButton");

                } else {
                    AnalyticsTracker.SendEvent("I_dont_like", "RateAppButton");
                    BetaUtils.ReportIssue(activity, "User comments dont like", "", true);
                    editor.putBoolean(PREF_DONT_SHOW, true);
                    dialog.dismiss();
                    editor.commit();
                }
            }
        });

        // No thanks button
        view.findViewById(R.id.apprate_cancel).setOnClickListener(new View.OnClickListener() {
            // Reachable only on page 1, where cancel is visible. It permanently stops the prompt.
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean(PREF_DONT_SHOW, true);
                    editor.commit();
                }
                AnalyticsTracker.SendEvent("CancelNeverAgain", "RateAppButton");
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        // Reset before drawing so each new dialog opens on page 0, even if an earlier one was left
        // on page 1.
        rateStep = 0;
        UpdateButtons(activity, dialog);
        dialog.show();
    }
}
