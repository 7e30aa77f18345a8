package com.taltabex.songtree;

import org.json.JSONObject;

/**
 * One user, song or e-mail address in search results, likers, followers and charts. A chart's
 * first entry also carries the period it covers ("null" when absent).
 */
public class SearchResult {
    public enum Type {
        Song,
        User,
        Mail
    }

    public Type type = Type.User;
    public int id;
    public String name = "";
    public String avatar = "";
    public String mail = "";
    String week = "null", month = "null", year = "null";

    static SearchResult FromJSON(JSONObject o) {
        SearchResult r = new SearchResult();
        r.type = Type.valueOf(o.optString("type", "User"));
        r.id = o.optInt("id");
        r.name = o.optString("name");
        r.avatar = o.optString("avatar");
        r.mail = o.optString("mail");
        r.week = o.optString("week", "null");
        r.month = o.optString("month", "null");
        r.year = o.optString("year", "null");
        return r;
    }

    public String getWeek() {
        return week;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }
}
