/*
 * Holds one song comment and builds it from a JSON object, reading the "senderid" key into
 * senderId. The opt getters give 0 for a missing number and an empty string for missing text
 * instead of throwing.
 */
package com.taltabex.songtree;

import org.json.JSONObject;

/**
 * One comment on a song.
 */
public class CommentInfo {
    public int id;
    public int senderId;
    public String screenname = "";
    public String avatar = "";
    public String comment = "";
    public String date = "";

    static CommentInfo FromJSON(JSONObject o) {
        CommentInfo c = new CommentInfo();
        c.id = o.optInt("id");
        c.senderId = o.optInt("senderid");
        c.screenname = o.optString("screenname");
        c.avatar = o.optString("avatar");
        c.comment = o.optString("comment");
        c.date = o.optString("date");
        return c;
    }
}
