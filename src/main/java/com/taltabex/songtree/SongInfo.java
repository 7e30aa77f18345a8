/*
 * Holds one song parsed from the server's JSON object, with each field read under the key of its
 * own name and the source text kept in json. FromJSONString does all the parsing and never throws.
 * Validity rests on a positive id and on the parse finishing, and Valid and IsSameSong are
 * null-tolerant checks on the result. Two helpers turn overdub counts and underscore names into
 * display text.
 */
package com.taltabex.songtree;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One song as the Songtree server describes it. The JSON keys are the field names; json keeps
 * the raw text, so the song can be parsed again. Strings and arrays are never null.
 */
public class SongInfo {
    public String json = "";
    public boolean valid = false;
    public int id, memberId, imageid, soloTrack, contestWinner, featuredLevel, subtype;
    public int parentid, remixAdopted, playCount, numComments, descendants, numLikes, repostCount;
    public int positionInSongList;
    public String name = "", screenname = "", member_avatar = "", avatar = "", image = "";
    public String filename = "", filename2 = "", originalUrl = "", originalImage = "", originalArtist = "";
    public String genre = "", instrument = "", bpm = "", musickey = "", notes = "", dateAdded = "";
    public double length, originalLength;
    public SongtreeApi.SongRating myLike = SongtreeApi.SongRating.Clear;
    public boolean isRepostedByMe, favorite, following, isContest, isClosedSong, isRemix;
    public String[] instrumentsWanted = new String[0];
    public String[] tags = new String[0];
    int overdubs, maxOverdubs;

    /**
     * Never null: text that is not a song object gives a song that is not valid.
     */
    public static SongInfo FromJSONString(String text) {
        SongInfo s = new SongInfo();
        try {
            JSONObject o = new JSONObject(text);
            // Stays empty when the text does not parse, because it is set only after the
            // JSONObject has been built.
            s.json = text;
            s.id = o.optInt("id");
            // A song is valid only with a positive id and a "valid" key that is true or absent;
            // for example, id 7 with "valid": false gives an invalid song.
            s.valid = s.id > 0 && o.optBoolean("valid", true);
            s.memberId = o.optInt("memberId");
            s.imageid = o.optInt("imageid");
            s.soloTrack = o.optInt("soloTrack");
            s.contestWinner = o.optInt("contestWinner");
            s.featuredLevel = o.optInt("featuredLevel");
            s.subtype = o.optInt("subtype");
            s.parentid = o.optInt("parentid");
            s.remixAdopted = o.optInt("remixAdopted");
            s.playCount = o.optInt("playCount");
            s.numComments = o.optInt("numComments");
            s.descendants = o.optInt("descendants");
            s.numLikes = o.optInt("numLikes");
            s.repostCount = o.optInt("repostCount");
            s.overdubs = o.optInt("overdubs");
            s.maxOverdubs = o.optInt("maxOverdubs");
            s.name = o.optString("name");
            s.screenname = o.optString("screenname");
            s.member_avatar = o.optString("member_avatar");
            s.avatar = o.optString("avatar");
            s.image = o.optString("image");
            s.filename = o.optString("filename");
            s.filename2 = o.optString("filename2");
            s.originalUrl = o.optString("originalUrl");
            s.originalImage = o.optString("originalImage");
            s.originalArtist = o.optString("originalArtist");
            s.genre = o.optString("genre");
            s.instrument = o.optString("instrument");
            s.bpm = o.optString("bpm");
            s.musickey = o.optString("musickey");
            s.notes = o.optString("notes");
            s.dateAdded = o.optString("dateAdded");
            s.length = o.optDouble("length", 0);
            s.originalLength = o.optDouble("originalLength", 0);
            // An unknown myLike name makes valueOf throw, which lands in the catch: the song turns
            // invalid, keeps the fields read so far, and its arrays stay empty.
            s.myLike = SongtreeApi.SongRating.valueOf(o.optString("myLike", "Clear"));
            s.isRepostedByMe = o.optBoolean("isRepostedByMe");
            s.favorite = o.optBoolean("favorite");
            s.following = o.optBoolean("following");
            s.isContest = o.optBoolean("isContest");
            s.isClosedSong = o.optBoolean("isClosedSong");
            s.isRemix = o.optBoolean("isRemix");
            s.instrumentsWanted = Strings(o.optJSONArray("instrumentsWanted"));
            s.tags = Strings(o.optJSONArray("tags"));
        } catch (Exception e) {
            s.valid = false;
        }
        return s;
    }

    /**
     * A missing array gives an empty result, so instrumentsWanted and tags are never null; each
     * element is read with optString.
     */
    static String[] Strings(JSONArray a) {
        String[] r = new String[a == null ? 0 : a.length()];
        for (int i = 0; i < r.length; i++)
            r[i] = a.optString(i);
        return r;
    }

    public static boolean Valid(SongInfo s) {
        return s != null && s.valid;
    }

    /**
     * Compares ids only, so two songs with id 0, such as two unparsed ones, count as the same; a
     * null on either side gives false.
     */
    public static boolean IsSameSong(SongInfo a, SongInfo b) {
        return a != null && b != null && a.id == b.id;
    }

    /**
     * Why the song takes no more overdubs, e.g. "This song is closed: 12 of 12 overdubs".
     */
    public String OverdubStatMsg() {
        // Counts are quoted only when a maximum is set and reached: 12 of 12 gives the detailed
        // message, while maxOverdubs 0 gives the generic one.
        if (maxOverdubs > 0 && overdubs >= maxOverdubs)
            return "This song is closed: " + overdubs + " of " + maxOverdubs + " overdubs";
        return "This song is closed to overdubs";
    }

    /**
     * A server badge or tag name made readable: "top_singer" gives "Top singer".
     */
    public static String MakePretty(String s) {
        if (s == null || s.isEmpty())
            return "";
        // Only the first character is raised and the rest is kept as is: "TOP_SINGER" gives "TOP
        // SINGER", and "___" trims to empty and is returned that way.
        s = s.replace('_', ' ').trim();
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
