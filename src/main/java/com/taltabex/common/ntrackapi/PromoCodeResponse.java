package com.taltabex.common.ntrackapi;

import org.json.JSONException;
import org.json.JSONObject;

/** The licence server's answer to an activation code; valid is false when it cannot be read. */
public class PromoCodeResponse {
	public boolean valid = false;
	public String raw;
	public boolean result = false;
	public int errorCode = 0;
	public String product = "";
	public String signature = "";

	public static PromoCodeResponse FromString(String text) {
		PromoCodeResponse r = new PromoCodeResponse();
		r.raw = text;
		try {
			JSONObject o = new JSONObject(text);
			r.result = o.getBoolean("result");
			r.errorCode = o.optInt("error", 0);
			r.product = o.optString("product", "");
			r.signature = o.optString("signature", "");
			r.valid = true;
		} catch (JSONException | NullPointerException e) {
			r.valid = false;
		}
		return r;
	}
}
