/*
 * Sends an account and a code as a form POST to a fixed endpoint and hands back the raw reply;
 * Create and VerifyPurchase only build objects, and nothing goes out until Start runs the Request
 * on a new thread.
 */
package com.taltabex.common.ntrackapi;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the vendor's licence server. A request is posted on a worker thread and its reply text
 * (or the error text when the server cannot be reached) goes to the listener on the UI thread.
 */
public class NtrackApi {
	static final String VERIFY_CODE_URL = "https://vendor.example/api/verify_code.php";

	public interface Listener {
		void OnResponseReceived(String account, String code, String responseText);
	}

	public static NtrackApi Create() {
		return new NtrackApi();
	}

	public Request VerifyPurchase(String account, String code) {
		return new Request(account, code);
	}

	public class Request implements Runnable {
		final String account, code;
		Listener listener = null;

		Request(String account, String code) {
			this.account = account;
			this.code = code;
		}

		/**
		 * Returns the request for chaining; the listener is read on the UI thread when the reply
		 * arrives, so set it before Start.
		 */
		public Request SetListener(Listener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call starts another thread and sends the request again.
		 */
		public void Start() {
			new Thread(this).start();
		}

		@Override
		public void run() {
			String reply;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(VERIFY_CODE_URL).openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream os = conn.getOutputStream()) {
					// Both fields are URL-encoded, so a space in the account is sent as a plus
					// sign.
					os.write(("account=" + URLEncoder.encode(account, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// getInputStream throws for an HTTP error status, so such replies reach the
				// listener as exception text.
				try (InputStream in = conn.getInputStream()) {
					byte[] buf = new byte[4096];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
				}
				reply = body.toString("UTF-8");
			} catch (Exception e) {
				reply = e.toString();
			}
			final String text = reply;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) listener.OnResponseReceived(account, code, text);
				}
			});
		}
	}
}
