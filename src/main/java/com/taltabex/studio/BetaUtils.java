/*
 * Gathers device, audio-engine and app details and posts them with Volley. sendStats sends a
 * single statistics POST. ReportIssue fills a parameter map, may first ask for the accounts
 * permission to add an email, and then opens ShowFeedbackBox. On OK, that dialog adds the user's
 * text and chosen report kind to the same map and passes it to DoSendReport, while CheckEnable
 * keeps OK disabled until the inputs pass. Keys put early ("email", "onlycomments") decide which
 * fields the dialog shows and requires. A separate expiry check can show a dialog that finishes
 * the activity.
 */
package com.taltabex.studio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.diapason.DiapasonApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BetaUtils {
  /**
   * Posts the current audio configuration, build details and the caller's category, action and
   * measured value in one request; the response is ignored and errors are only logged.
   */
  public static void sendStats(Context context, String category, String action, int measured)
  {
    int sampleRate = AudioDevice.GetSampleRate(true);
    int framesPerBuffer = AudioDevice.GetFramesPerBuffer(true);
    int numberOfBuffers = AudioDevice.GetNumberOfBuffers(true);

    // Hashtable throws on null values, so a null category, action or Build field fails here before
    // any request is queued.
    final Map<String, String> params2 = new Hashtable<String, String>();
    params2.put("sfreq", Integer.toString(sampleRate));
    params2.put("framesxbuf", Integer.toString(framesPerBuffer));
    params2.put("numbuf", Integer.toString(numberOfBuffers));
    params2.put("sdkint", Integer.toString(Build.VERSION.SDK_INT));
    params2.put("vercode", Integer.toString(AnalyticsTracker.getVersion()));
    params2.put("brand", Build.BRAND);
    params2.put("model", Build.MODEL);
    params2.put("cpuabi", Build.CPU_ABI);
    params2.put("usbused", AudioDevice.IsUsbDeviceActive() ? "1" : "0");
    params2.put("fastpath", AudioDevice.IsFastPathAvailable() ? "1" : "0");
    params2.put("fastpathpro", AudioDevice.IsFastPathAvailablePro() ? "1" : "0");
    params2.put("fastpathon", AudioDevice.IsFastPathEnabled(true) ? "1" : "0");
    params2.put("act", action);
    params2.put("cat", category);
    params2.put("measured", Integer.toString(measured));
    // The copy is held in a final local so the anonymous request's getParams can return it as the
    // POST form fields.
    final Map<String, String> params = new HashMap<String, String>(params2);

    // Method 1 is Volley's POST; each call builds a new request queue for this single request.
    Volley.newRequestQueue(context).add(new StringRequest(1, "https://vendor.example/api/mobstats.php", new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
      }

    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("Stats error", error.toString());
      }
    }) {
      @Override
      protected Map<String, String> getParams() {
        return params;
      }
    });

  }

  /**
   * Posts the report map as form fields; on success the response is logged and a confirmation
   * toast is shown, and on failure the error is only logged.
   */
  static void DoSendReport(final Context context, final Map<String, String> params) {

    Volley.newRequestQueue(context).add(new StringRequest(1, "https://vendor.example/api/app_report_issue.php", new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        Log.d("Report issue response", response);
        // Posting to a main-looper Handler runs the toast on the UI thread whichever thread
        // delivered the response.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

          @Override
          public void run() {
            Toast.makeText(context, "The message has been sent to our developers", Toast.LENGTH_LONG).show();
          }
        });
      }

    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        Log.d("Report issue error", error.toString());
      }
    }) {
      @Override
      protected Map<String, String> getParams() {
        return params;
      }
    });

  }

  /**
   * OK is enabled only when a spinner entry other than position 0 is chosen and the text has at
   * least 11 characters; e.g. position 2 with "hello world!" (12 chars) passes. When no email is
   * in the map and the form is not comments-only, the email field must also validate.
   */
  static void CheckEnable(View view, AlertDialog dialog, Map<String, String> parameters) {
    Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
    boolean spinsel = spinner.getSelectedItemPosition() != 0;

    EditText et = (EditText) view.findViewById(R.id.editText);
    boolean textfilled = et.getText().toString().length() > 10;
    boolean canenable = spinsel && textfilled;

    if (!parameters.containsKey("email") && parameters.get("onlycomments") != "yes") // Only require the email field if no email is known
    {
      // Also check if the e-mail address is valid
      canenable = canenable && ValidateEmail(((EditText) view.findViewById(R.id.editEmail)).getText().toString());
    }

    android.widget.Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    // getButton can return null before the dialog is shown, and the listeners may fire that early,
    // so the check avoids a null dereference.
    if (ok != null) {
      ok.setEnabled(canenable);
    }
  }

  /**
   * Null or empty input is rejected; otherwise the whole string must match Patterns.EMAIL_ADDRESS,
   * since matches() fails on any extra characters such as a trailing space.
   */
  static boolean ValidateEmail(String emailin) {
    String emailstr = emailin;
    if (TextUtils.isEmpty(emailstr)) {
      return false;
    }
    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    Matcher emailMatcher = emailPattern.matcher(emailstr);
    return emailMatcher.matches();
  }

  /**
   * Builds and shows the feedback dialog on top of the caller's map, which the OK handler mutates
   * before sending; the spinner, text and email listeners all rerun CheckEnable on every change.
   */
  static void ShowFeedbackBox(final Context context, final Map<String, String> parameters) {
    final View feedbackView = LayoutInflater.from(context).inflate(R.layout.user_feedback_form, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(feedbackView);

    final EditText userInputDialogEditText = (EditText) feedbackView.findViewById(R.id.editText);
    builder.setCancelable(false).setPositiveButton(nString.get(408), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // Get the e-mail of the user
        final EditText emailField = (EditText) feedbackView.findViewById(R.id.editEmail);
        String useremail = emailField.getText().toString();

        // If an e-mail address is already set in parameters, do not override it.
        if (!parameters.containsKey("email")) {
          parameters.put("email", useremail); // Add e-mail address to parameters
        }

        // Add other contents to parameters
        parameters.put("user_text", userInputDialogEditText.getText().toString());
        // report_kind is the spinner index, and report_kind_desc is the text of the same selected
        // item.
        parameters.put("report_kind", Integer.toString(((Spinner) feedbackView.findViewById(R.id.spinner)).getSelectedItemPosition()));
        parameters.put("report_kind_desc", ((Spinner) feedbackView.findViewById(R.id.spinner)).getSelectedItem().toString());

        // Send report
        DoSendReport(context, parameters);
      }
    }).setNegativeButton(nString.get(304), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });

    // Created before the listeners are attached so each listener can pass this dialog to
    // CheckEnable.
    final AlertDialog alertDialogAndroid = builder.create();

    ((Spinner) feedbackView.findViewById(R.id.spinner)).setPrompt(context.getResources().getString(R.string.select_why_contact));

    ((Spinner) feedbackView.findViewById(R.id.spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        CheckEnable(feedbackView, alertDialogAndroid, parameters);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }

    });

    userInputDialogEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        CheckEnable(feedbackView, alertDialogAndroid, parameters);
      }
    });

    EditText editEmail = ((EditText) feedbackView.findViewById(R.id.editEmail));
    editEmail.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        CheckEnable(feedbackView, alertDialogAndroid, parameters);
      }
    });

    // Hide the report kind selection if only comments are requested
    if (parameters.get("onlycomments") == "yes") {
      // In comments-only mode the spinner and its label are hidden, and the spinner is set to
      // position 1 so CheckEnable's non-zero selection test can still pass.
      feedbackView.findViewById(R.id.spinner).setVisibility(View.GONE);
      feedbackView.findViewById(R.id.textView4).setVisibility(View.GONE);

      final EditText textField = (EditText) feedbackView.findViewById(R.id.editText);
      if (null != textField)
        textField.setHint(nString.get(65299));

      // Select a dummy reason for issuing the complaint
      ((Spinner) feedbackView.findViewById(R.id.spinner)).setSelection(1);
    }

    // Hide e-mail field if needed
    if  (parameters.containsKey("email") || parameters.get("onlycomments") == "yes") {
      // Filling the hidden email field from the map keeps it consistent with the email already
      // known.
      feedbackView.findViewById(R.id.editEmail).setVisibility(View.GONE);

      ((EditText) feedbackView.findViewById(R.id.editEmail)).setText(parameters.get("email"));
    }

    // The dialog must be shown before getButton returns the OK button used below.
    alertDialogAndroid.show();

    // Initially disable OK button
    android.widget.Button ok = alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE);
    // OK starts disabled and only the listeners' CheckEnable calls can enable it.
    ok.setEnabled(false);
  }

  /**
   * Returns the name of the first device account that looks like an email address, or an empty
   * string when none matches or no accounts are visible.
   */
  static String GetUserEmail(Context context) {
    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    Account[] accounts = AccountManager.get(context).getAccounts();
    for (Account account : accounts) {
      if (emailPattern.matcher(account.name).matches()) {
        return account.name;
      }
    }

    return "";
  }

  /**
   * True once the current local time is after the fixed expiration moment built below; Time.set
   * takes its month zero-based.
   */
  public static boolean IsBetaExpired() {

    Time expiration = new Time();
    expiration.set(0, 0, 0, 20, 4, 2014);    // 2014-05-20
    Time now = new Time();
    now.setToNow();
    if (now.after(expiration)) {
      return true;
    }

    return false;
  }

  /**
   * Shows a non-blocking dialog whose button finishes the activity and returns true right away;
   * returns false without any UI when not expired.
   */
  static public boolean IsBetaExpiredWithDialog(final Activity activity) {
    if (IsBetaExpired()) {
      // Exit with a dialog
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(R.string.beta_expired_message);
      builder.setNeutralButton(R.string.close, new ExpiredDialogListener(activity)).create().show();
      return true;
    }
    return false;
  }

  /**
   * Reports with the issue type prefixed by "[USB]" and comments-only turned off.
   */
  static public void ReportUsbIssue(Activity activity, String issueType, final String datatoadd) {
    ReportIssue(activity, "[USB]" + issueType, datatoadd, false);
  }

  /**
   * Fills the map with app, device and audio details, then decides how the email is obtained
   * before opening the feedback form; every path ends in ShowFeedbackBox.
   */
  static public void ReportIssue(final Activity activity, String issueType, final String datatoadd, final boolean bOnlyComments) {

    final Map<String, String> parameters=new HashMap<String,String>();

    int iAPI = Build.VERSION.SDK_INT;
    String androidversion = Build.VERSION.RELEASE;

    parameters.put("packagename", activity.getApplication().getPackageName());

    String appversion;
    int appversioncode;
    // If the package lookup fails, the version falls back to "Unknown" and the version code to 0.
    try
    {
      appversion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
      appversioncode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }
    catch (PackageManager.NameNotFoundException nnfe)
    {
      appversion = new String("Unknown");
      appversioncode = 0;
    }

    parameters.put("additional_info", datatoadd);
    parameters.put("app_version", appversion);
    parameters.put("app_version_code", Integer.toString(appversioncode));
    // The level is 2 or 1 from HasLevel, 0 when neither is held, and -1 when the activity is not
    // an nTrackBaseActivity.
    int subscriptionLevel = 0;
    if (activity instanceof nTrackBaseActivity) {
      nTrackBaseActivity activity2 = (nTrackBaseActivity)activity;
      if (activity2.HasLevel(2, false, "")) {
        subscriptionLevel = 2;
      }
      else if (activity2.HasLevel(1, false, "")) {
        subscriptionLevel = 1;
      }
    }
    else {
      subscriptionLevel = -1;
    }
    parameters.put("subscription_level", Integer.toString(subscriptionLevel));
    parameters.put("android_version", androidversion);
    parameters.put("api_level", Integer.toString(iAPI));
    parameters.put("cpu_abi", Build.CPU_ABI);
    parameters.put("additional_abi", Build.CPU_ABI2);
    parameters.put("device_brand", Build.BRAND);
    parameters.put("device", Build.DEVICE);
    parameters.put("hardware", Build.HARDWARE);
    parameters.put("manufacturer", Build.MANUFACTURER);
    parameters.put("model", Build.MODEL);
    parameters.put("product", Build.PRODUCT);
    parameters.put("onlycomments", bOnlyComments ? "yes" : "no");

    // Latency, USB and song-file fields are only collected when DiapasonApp.libraryLoadingError is
    // false.
    if (!DiapasonApp.libraryLoadingError) {
      parameters.put("latency", Integer.toString(LatencyCompensation.Get()));
      parameters.put("dirty", LatencyCompensation.IsDirty() ? "1" : "0");
      parameters.put("usb_connected", AudioDevice.IsUsbDevicePresent() ? "1" : "0");
      parameters.put("usb_dump", AudioDevice.DumpUsbDeviceInfo());

      // Add the song file locations
      ArrayList<Uri> uri = new ArrayList<Uri>();

      // The main song file, i.e. the song being edited
      File f = new File(Song.GetAbsolutePathAndFilename());
      // Each song path is added as a file URI only if the file exists, so missing files leave
      // their keys absent.
      if (f.exists()) {
        parameters.put("song_file", Uri.fromFile(f).toString());
      }
      // The temporary (volatile) song file
      File f2 = new File(Song.GetTempSongFullPath());
      if (f2.exists()) {
        parameters.put("song_file_temp", Uri.fromFile(f2).toString());
      }
    }

    // Check whether the accounts permission is already granted
    boolean havePermission = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS");

    // If we do not have a permission, ask the user to give it to us.
    if (!havePermission && parameters.get("onlycomments") != "yes") {

      // Without the accounts permission and outside comments-only mode, the user is asked first;
      // accepting requests the permission and declining opens the form without an email key, so
      // the email field stays visible and required.
      AlertDialog.Builder getaccountsDialog = new AlertDialog.Builder(activity);
      getaccountsDialog.setMessage(nString.get(65300));
      getaccountsDialog.setPositiveButton(nString.get(318), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          ((DiapasonApp) activity.getApplication()).requestAudioPermissions(activity, new DiapasonApp.requestPermissionResultListener() {
            @Override
            public void onPermissionResult(int requestedAudio) {
              // The email is added only when an account matched, and the form opens after the
              // permission result arrives.
              if (!GetUserEmail(activity).isEmpty()) {
                parameters.put("email", GetUserEmail(activity));
              }
              // Show the feedback form
              BetaUtils.ShowFeedbackBox(activity, parameters);
            }

            @Override
            public Activity getActivity() {
              return activity;
            }
          }, new String[] { "android.permission.GET_ACCOUNTS" }, false, false);// Request permissions

        }
      });
      getaccountsDialog.setNegativeButton(nString.get(304), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          BetaUtils.ShowFeedbackBox(activity, parameters);
        }
      });
      getaccountsDialog.create().show();
    }
    else {
      // With the permission, the account email is used if one matches; without it (comments-only
      // mode), a fixed no-reply address fills the email key, so the email field is hidden and
      // never required.
      if (havePermission) {
        if (!GetUserEmail(activity).isEmpty()) {
          parameters.put("email", GetUserEmail(activity));
        }
      } else
      {
          parameters.put("email", "do_not_reply@mail.vendor.example");
      }

      // Show the feedback form
      BetaUtils.ShowFeedbackBox(activity, parameters);
    }
  }

  /**
   * Click handler for the expiry dialog that holds the activity to finish.
   */
  public static class ExpiredDialogListener implements DialogInterface.OnClickListener {
    public Activity theActivity = null;

    public ExpiredDialogListener(Activity activity) {
      theActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Only a positive-button click opens the beta page in a viewer.
      if (which == DialogInterface.BUTTON_POSITIVE) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://vendor.example/android-multitrack-studio-beta.php"));
        theActivity.startActivity(intent);
      }

      // Each click dismisses the dialog, finishes the activity and clears the reference so the
      // listener stops holding it.
      dialog.dismiss();
      theActivity.finish();
      theActivity = null;
    }
  }
}
