/*
 * One DialogFragment form serves both login and sign-up; mode chooses the title, button texts and
 * whether the screen-name field shows. CreateAndShow finds the shown dialog by TAG or creates one,
 * then sets continuation, mode and cancelability on it. The login button sends the trimmed fields
 * to SongtreeApi.Login, whose answer reaches OnLoginResult through apiListener. Google and
 * Facebook sign-in start other activities; their results come back through HandleActivityResult,
 * and a Google success fills the form via SignUpWith.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.taltabex.songtree.notifications.SongtreeRegistrationIntentService;

import java.util.Arrays;

/**
 * Logs in to Songtree, or signs up, with e-mail and password. Google or Facebook sign-in fills
 * in the sign-up form. Once logged in, the continuation runs, so the action that needed the
 * login goes on. Only one is shown at a time.
 */
public class SongtreeLoginDialog extends DialogFragment implements View.OnClickListener {

	public interface SongActionContinuation {
		void OnLoginSuccessful();
	}

	/** Implemented by the activity that sells the in-app products. */
	public interface LoginPurchaseListener {
		void launchInappPurchase(int which);

		String getInappPrice(int which);
	}

	public enum LoginDialogMode {
		Login,
		Signup
	}

	/**
	 * Shared by every CreateAndShow call; a fragment found under this tag means a dialog is
	 * already shown and is reused.
	 */
	static final String TAG = "only_one_songtree_login_dialog_at_a_time";
	/**
	 * Request code of the Google sign-in activity, matched in HandleActivityResult.
	 */
	static final int RC_GOOGLE_SIGN_IN = 9001;

	public static LoginPurchaseListener loginPurchaseListener = null;

	/**
	 * Set by CreateAndShow; when null, nothing runs after a successful login.
	 */
	SongActionContinuation continuation = null;
	LoginDialogMode mode = LoginDialogMode.Login;
	View root;
	CallbackManager callbackManager = null;

	public static SongtreeLoginDialog CreateAndShow(Activity activity, SongActionContinuation continuation, boolean signup)
	{
		return CreateAndShow(activity, continuation, signup, true);
	}

	public static SongtreeLoginDialog CreateAndShow(Activity activity, SongActionContinuation continuation, boolean signup, boolean cancelable)
	{
		return CreateAndShow(activity, continuation, signup ? LoginDialogMode.Signup : LoginDialogMode.Login, cancelable);
	}

	/**
	 * When a dialog is already shown, a second call replaces its continuation and mode instead of
	 * opening another, so the earlier continuation is dropped.
	 */
	public static SongtreeLoginDialog CreateAndShow(Activity activity, SongActionContinuation continuation, LoginDialogMode mode, boolean cancelable)
	{
		FragmentManager fm = activity.getFragmentManager();
		SongtreeLoginDialog d = (SongtreeLoginDialog) fm.findFragmentByTag(TAG);
		if (d == null) {
			d = new SongtreeLoginDialog();
			d.show(fm, TAG);
		}
		d.continuation = continuation;
		d.mode = mode;
		d.setCancelable(cancelable);
		// Does nothing until onCreateView has set root; onCreateView calls UpdateMode itself, so a
		// mode set right after show() still takes effect.
		d.UpdateMode();
		return d;
	}

	private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
		@Override
		void OnLoggedIn(boolean success)
		{
			OnLoginResult(success);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = inflater.inflate(R.layout.songtree_login_dialog, container, false);
		root.findViewById(R.id.login_button).setOnClickListener(this);
		root.findViewById(R.id.login_switch_mode).setOnClickListener(this);
		root.findViewById(R.id.login_google).setOnClickListener(this);
		root.findViewById(R.id.login_facebook).setOnClickListener(this);
		UpdateMode();
		return root;
	}

	@Override
	public void onDestroyView()
	{
		// Pending requests are cancelled before the view goes, because OnLoginResult reads root.
		apiListener.CancelAllRequests();
		super.onDestroyView();
	}

	void UpdateMode()
	{
		if (root == null)
			return;
		boolean signup = mode == LoginDialogMode.Signup;
		((TextView) root.findViewById(R.id.login_title)).setText(signup ? "Join Songtree" : "Log in to Songtree");
		root.findViewById(R.id.login_screenname).setVisibility(signup ? View.VISIBLE : View.GONE);
		((Button) root.findViewById(R.id.login_button)).setText(signup ? "Sign up" : "Log in");
		((TextView) root.findViewById(R.id.login_switch_mode)).setText(signup ? "I have an account: log in" : "New here? Sign up");
	}

	/**
	 * Trimmed, so a field holding only spaces counts as empty in onClick.
	 */
	String Text(int id)
	{
		return ((EditText) root.findViewById(id)).getText().toString().trim();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.login_switch_mode:
				// Toggling changes only the labels and the screen-name visibility; typed text
				// stays.
				mode = mode == LoginDialogMode.Login ? LoginDialogMode.Signup : LoginDialogMode.Login;
				UpdateMode();
				break;
			case R.id.login_google:
				// Requests the e-mail scope; the result comes back to onActivityResult under
				// RC_GOOGLE_SIGN_IN.
				startActivityForResult(GoogleSignIn.getClient(getActivity(), new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()).getSignInIntent(), RC_GOOGLE_SIGN_IN);
				break;
			case R.id.login_facebook:
				// A fresh CallbackManager per tap; HandleActivityResult forwards other results to
				// it only once one exists.
				callbackManager = CallbackManager.Factory.create();
				LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
				LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("email", "public_profile"));
				break;
			case R.id.login_button:
				boolean signup = mode == LoginDialogMode.Signup;
				if (Text(R.id.login_email).isEmpty() || Text(R.id.login_password).isEmpty() || (signup && Text(R.id.login_screenname).isEmpty())) {
					Toast.makeText(getActivity(), signup ? "Please fill in e-mail, screen name and password" : "Please fill in e-mail and password", Toast.LENGTH_SHORT).show();
					return;
				}
				// Blocks a second submission while the request runs; OnLoginResult enables the
				// button again on either outcome.
				v.setEnabled(false);
				// The screen name goes only with a sign-up; a login passes null.
				SongtreeApi.Login(Text(R.id.login_email), Text(R.id.login_password), signup ? Text(R.id.login_screenname) : null, apiListener);
				break;
		}
	}

	void OnLoginResult(boolean success)
	{
		Activity activity = getActivity();
		// No activity means the dialog is no longer attached, so the answer is dropped.
		if (activity == null)
			return;
		root.findViewById(R.id.login_button).setEnabled(true);
		if (!success) {
			Toast.makeText(activity, mode == LoginDialogMode.Signup ? "Can't sign up with this e-mail" : "Wrong e-mail or password", Toast.LENGTH_SHORT).show();
			return;
		}
		// The push token goes to the server with the new user token.
		activity.startService(new Intent(activity, SongtreeRegistrationIntentService.class));
		// Dismiss that tolerates state loss, since the answer can arrive after the activity saved
		// its state; the dialog closes before the continuation runs.
		dismissAllowingStateLoss();
		if (continuation != null)
			continuation.OnLoginSuccessful();
	}

	/** Fills the sign-up form from the account the user signed in with elsewhere. */
	void SignUpWith(String email, String name)
	{
		// Forces sign-up mode first so the screen-name field is visible, then fills it; only the
		// password is left, hence the focus.
		mode = LoginDialogMode.Signup;
		UpdateMode();
		((EditText) root.findViewById(R.id.login_email)).setText(email);
		((EditText) root.findViewById(R.id.login_screenname)).setText(name);
		root.findViewById(R.id.login_password).requestFocus();
	}

	private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult result)
		{
			// Puts the form in sign-up mode with whatever e-mail and screen name are already
			// typed.
			SignUpWith(Text(R.id.login_email), Text(R.id.login_screenname));
		}

		@Override
		public void onCancel()
		{
		}

		@Override
		public void onError(FacebookException error)
		{
			Toast.makeText(getActivity(), "Facebook login failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/** Called by the activity with its results; true when the result was the login's. */
	public boolean HandleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A Google result is consumed here whether it succeeded or failed, so true is returned in
		// both cases.
		if (requestCode == RC_GOOGLE_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			if (task.isSuccessful() && task.getResult() != null)
				SignUpWith(task.getResult().getEmail(), task.getResult().getDisplayName());
			else
				Toast.makeText(getActivity(), "Google sign-in failed", Toast.LENGTH_SHORT).show();
			return true;
		}
		// Other request codes go to Facebook's CallbackManager; before the Facebook button was
		// tapped there is none and the answer is false.
		return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results of activities started from this fragment land here; the boolean matters only to
		// an activity that calls HandleActivityResult itself.
		HandleActivityResult(requestCode, resultCode, data);
	}
}
