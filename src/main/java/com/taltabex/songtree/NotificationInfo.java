/*
 * Turns one notification's JSON text into a flat record: the "action" string maps to Action and
 * "message_whyinvolved" maps to WhyInvolved. For tag actions, that string is instead kept raw as
 * the badge. Absent ints become 0 and absent or JSON-null strings become "", so callers never see
 * null fields after a successful parse. Malformed JSON gives null. CreatePendingRemix builds the
 * only PendingRemix records, wrapping a song instead of parsing JSON, and IsValid decides whether
 * a record has something to show.
 */
package com.taltabex.songtree;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationInfo {
	String json;
	Action action;
	int id;
	boolean isRead;
	WhyInvolved messageWhyInvolved;

	String newScreenName;
	String oldSongName;
	String newSongName;
	String myScreenName;
	String voterScreenName;
	String followerScreenName;
	String messageSenderScreenName;
	String avatar;
	String voterAvatar;
	String messageSenderAvatar;
	String followerAvatar;

	int oldSongId;
	int newSongId;
	int newUserId;
	int voterId;
	int followerId;
	int messageSenderId;

	String timeStamp;
	
	String text;
	String url;
	String rateScore;
	String messageText;
    String badge;

	SongInfo song;

	int reposter_id;
	String reposter_screenname;
	String reposter_avatar;
	boolean isRemix;

	/**
	 * ReceivedTag is set only for Tag actions; any other unmatched or missing value becomes
	 * Unknown.
	 */
	enum WhyInvolved {
		SongDescendant,
		CommentedOn,
		YourSong,
		AncestorOwner,
		Follower,
        ReceivedTag,
		Unknown
	}
	
	/**
	 * FromJSONString never yields PendingRemix; only CreatePendingRemix sets it. Any unrecognised
	 * action string, including an empty or missing one, becomes Unknown.
	 */
	enum Action {
		Comment,
		Invite,
		Overdub,
		Rating,
		NewFollower,
		Unknown,
        Tag,
        PrivateMessage,
        PendingRemix,
        Repost,
        MentionComment,
        MentionSongNotes,
		
	}

	public static NotificationInfo FromJSONString(String jsonString) {
		NotificationInfo info = new NotificationInfo();
		try {
			
			JSONObject o = new JSONObject(jsonString);
			// The raw text is stored only after the JSONObject constructor succeeds, since a
			// malformed string jumps to the catch and yields null.
			info.json = jsonString;
			String actionString = myOptString(o, "action", "");
			if (actionString.equals("overdub")) {
				info.action = Action.Overdub;
			}
			else if (actionString.equals("invite")) {
				info.action = Action.Invite;				
			}
			else if (actionString.equals("newfollower")) {
				info.action = Action.NewFollower;				
			}
			else if (actionString.equals("rating")) {
				info.action = Action.Rating;				
			}
			else if (actionString.equals("comment")) {
				info.action = Action.Comment;				
			}
			else if (actionString.equals("tag")) {
				info.action = Action.Tag;
			}
			else if (actionString.equals("priv_msg")) {
				info.action = Action.PrivateMessage;
			}
            else if (actionString.equals("repost")) {
                info.action = Action.Repost;
            }
            else if (actionString.equals("mention_comment")) {
                info.action = Action.MentionComment;
            }
            else if (actionString.equals("mention_songnotes")) {
                info.action = Action.MentionSongNotes;
            }
            else {
                info.action = Action.Unknown;
            }

            // For tags the "message_whyinvolved" field carries the badge text rather than a
            // reason, so it is stored as badge and WhyInvolved is fixed to ReceivedTag.
            if (info.action == Action.Tag) {
                info.messageWhyInvolved = WhyInvolved.ReceivedTag;
                info.badge = myOptString(o, "message_whyinvolved", "");
            } else {
                info.badge = "";

                String whyinvolved = myOptString(o, "message_whyinvolved", "");
                if (whyinvolved.equals("songdescendant")) {
                    info.messageWhyInvolved = WhyInvolved.SongDescendant;
                } else if (whyinvolved.equals("commentedon")) {
                    info.messageWhyInvolved = WhyInvolved.CommentedOn;
                } else if (whyinvolved.equals("yoursong")) {
                    info.messageWhyInvolved = WhyInvolved.YourSong;
                } else if (whyinvolved.equals("ancestorowner")) {
                    info.messageWhyInvolved = WhyInvolved.AncestorOwner;
                } else if (whyinvolved.equals("follower")) {
                    info.messageWhyInvolved = WhyInvolved.Follower;
                } else {
                    info.messageWhyInvolved = WhyInvolved.Unknown;
                }
            }

			// Any nonzero "isread" counts as read, while isRemix below requires exactly 1.
			info.isRead = o.optInt("isread") != 0;
			info.id = o.optInt("id");
			info.oldSongId = o.optInt("oldsongid");
			info.followerId = o.optInt("follower_id");
			info.newSongId = o.optInt("newsongid");
			info.voterId = o.optInt("voter_id");
			info.messageSenderId = o.optInt("message_senderid");
			info.newUserId = o.optInt("newuserid");

			info.messageSenderAvatar = myOptString(o, "message_sender_avatar", "");
			info.voterScreenName = myOptString(o, "voter_screenname", "");
			info.messageSenderScreenName = myOptString(o, "message_sender_screenname", "");
			info.newScreenName = myOptString(o, "newscreenname", "");
			info.followerScreenName = myOptString(o, "follower_screenname", "");
			info.rateScore = myOptString(o, "rate_score", "");
			info.oldSongName = myOptString(o, "oldsongname", "");
			info.messageText = myOptString(o, "message_text", "");
			info.myScreenName = myOptString(o, "myscreenname", "");
			info.voterAvatar = myOptString(o, "voter_avatar", "");
			info.avatar = myOptString(o, "avatar", "");
			info.timeStamp = myOptString(o, "timestamp", "");
			info.followerAvatar = myOptString(o, "follower_avatar", "");
			info.newSongName = myOptString(o, "newsongname", "");
			
			info.text = myOptString(o, "notification_text", "");
			info.url = myOptString(o, "notification_url", "");

			info.reposter_id = o.optInt("reposter_id");
			info.reposter_screenname = myOptString(o, "reposter_screenname", "");
            // The reposter avatar is read from the key "repost_avatar", unlike the other reposter
            // fields.
            info.reposter_avatar = myOptString(o, "repost_avatar", "");
            info.isRemix = o.optInt("isremix", 0) == 1;

			Log.i("ninfo", "NOTIFICATION INFO OK");
			return info;
		}
		catch (JSONException e) {
			Log.e("ninfo", "NOTIFICATION INFO EXCEPTION");
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Treats null, "" and the literal text "null" all as absent, so a server that sends the word
	 * null still counts as empty.
	 */
	private static boolean IsNull(String s) {
		return s==null || s.isEmpty() || s.equalsIgnoreCase("null");
	}
	
	/**
	 * JSONObject.optString returns the text "null" for a JSON null value, so that case is checked
	 * first and replaced by the fallback.
	 */
	public static String myOptString(JSONObject jObj, String key, String fallback) {
		if(jObj.has(key) && !jObj.isNull(key))
			return jObj.optString(key, fallback);
		else return fallback;
	}

	public boolean IsValid() {
		// tags and pending remixes are always valid; anything else needs some text or a screen name
		return action == Action.Tag || action == Action.PendingRemix || 
                !(IsNull(text) && IsNull(newScreenName) && IsNull(followerScreenName) && IsNull(messageSenderScreenName) && IsNull(reposter_screenname));
	}

	/**
	 * The record has no JSON and default field values: null strings and zero ids. IsValid still
	 * accepts it because of its action.
	 */
	public static NotificationInfo CreatePendingRemix(SongInfo song) {
		NotificationInfo info = new NotificationInfo();
		info.action = Action.PendingRemix;
		info.song = song;
		return info;
	}
}
