/*
 * Builds an inbox row from a JSON object; every field is read with optInt or optString, so a
 * missing key gives 0 or an empty string instead of an exception.
 */
package com.taltabex.songtree;

import org.json.JSONObject;

/**
 * One conversation of the inbox: the other user and the last message.
 */
public class MessagesFeedInfo {
    public int senderid;
    public String screenname = "";
    public String message = "";
    public String date = "";
    public String sender_avatar = "";

    static MessagesFeedInfo FromJSON(JSONObject o) {
        MessagesFeedInfo f = new MessagesFeedInfo();
        f.senderid = o.optInt("senderid");
        f.screenname = o.optString("screenname");
        f.message = o.optString("message");
        f.date = o.optString("date");
        f.sender_avatar = o.optString("sender_avatar");
        return f;
    }
}
