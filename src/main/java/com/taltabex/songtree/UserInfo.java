package com.taltabex.songtree;

import org.json.JSONObject;

/**
 * A Songtree user as the server describes it; remixToAsk holds the ids of remixes of the user's
 * songs that wait for an adopt/ignore answer.
 */
public class UserInfo {
    public boolean valid = false;
    public int id;
    public String screenname = "";
    public String avatar = "";
    public String[] remixToAsk = new String[0];
    public boolean forceInvite;
    /** Whether the logged-in user follows this user. */
    public boolean following;
    boolean optOutInvite;

    static UserInfo FromJSON(JSONObject o) {
        UserInfo u = new UserInfo();
        u.id = o.optInt("id");
        u.valid = u.id > 0;
        u.screenname = o.optString("screenname");
        u.avatar = o.optString("avatar");
        u.remixToAsk = SongInfo.Strings(o.optJSONArray("remixToAsk"));
        u.forceInvite = o.optBoolean("forceInvite");
        u.following = o.optBoolean("following");
        u.optOutInvite = o.optBoolean("optOutInvite");
        return u;
    }

    /**
     * True when the user asked not to be offered the invite dialog after an upload.
     */
    public boolean OptOutInviteOnUpload() {
        return optOutInvite;
    }
}
