package com.taltabex.songtree;

import org.json.JSONObject;

/**
 * One private message of a conversation; date is "yyyy-MM-dd HH:mm:ss" UTC.
 */
public class MessageInfo {
    public int id;
    public int senderid;
    public String message = "";
    public String date = "";

    static MessageInfo FromJSON(JSONObject o) {
        MessageInfo m = new MessageInfo();
        m.id = o.optInt("id");
        m.senderid = o.optInt("senderid");
        m.message = o.optString("message");
        m.date = o.optString("date");
        return m;
    }
}
