package com.taltabex.songtree;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltabex.common.HttpRequest;
import com.taltabex.songtree.dummy.CoverArtistItemsList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the Songtree server, and the store of the logged-in user's token. Every call is
 * asynchronous: the request goes out as an HTTP POST with its parameters in the query string
 * (HttpRequest), the JSON reply comes back to the listener on the UI thread. A failure reaches
 * the listener as null data, false or -1; a reply {"error": ...} counts as a failure.
 */
public class SongtreeApi {
    private static final String TAG = "SongtreeApi";
    private static Context context = null;
    private static SharedPreferences prefs = null;
    private static final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SongtreeApi");
            t.setDaemon(true);
            return t;
        }
    });

    public enum SongRating {
        Like,
        Dislike,
        Clear
    }

    public enum SearchAction {
        TopArtists
    }

    public enum NotificationState {
        All
    }

    public static class SearchRequest {
        public enum TimeWindowSearch {
            Overall,
            Week,
            Month
        }

        /** In the order of the genre spinner of the Top Artists page. */
        public enum Genre {
            All,
            Rock,
            Pop,
            HipHop,
            Electronic,
            Acoustic,
            Jazz
        }
    }

    /** An instrument or genre name; priority > 0 puts it in the short list. */
    public static class InstrumentInfo {
        public String name;
        public int priority;
    }

    /** What a song list asks for; pagingStart advances by the songs received. */
    public static class SongListParams {
        public SongSort sort = SongSort.Date;
        public SongFilter filter = SongFilter.None;
        public String filterValue = "";
        public SongType type = SongType.All;
        public int pagingStart = 0;
        public int pageSize = 20;
        public int avatarSize = 0;

        public void setAvatarSize(int size) {
            avatarSize = size;
        }

        SongListParams Copy() {
            SongListParams p = new SongListParams();
            p.sort = sort;
            p.filter = filter;
            p.filterValue = filterValue;
            p.type = type;
            p.pagingStart = pagingStart;
            p.pageSize = pageSize;
            p.avatarSize = avatarSize;
            return p;
        }
    }

    interface Reply {
        /** result: the parsed JSON object or array, the local path of a file, or null on failure */
        void Deliver(RequestListener l, Object result);
    }

    static final Reply NoReply = new Reply() {
        @Override
        public void Deliver(RequestListener l, Object result) {
        }
    };

    /** Makes one item of a list from its JSON object. */
    interface Item<T> {
        T From(JSONObject o);
    }

    static final Item<SongInfo> SongItem = new Item<SongInfo>() {
        @Override
        public SongInfo From(JSONObject o) {
            return SongInfo.FromJSONString(o.toString());
        }
    };

    static final Item<SearchResult> SearchResultItem = new Item<SearchResult>() {
        @Override
        public SearchResult From(JSONObject o) {
            return SearchResult.FromJSON(o);
        }
    };

    /**
     * A request that can be run again with Exec(). Its reply reaches its listener unless the
     * listener cancels its requests first.
     */
    public static class SongtreeAsyncRequest {
        final RequestListener listener;
        final String url;
        final File file;
        final Reply reply;
        volatile boolean cancelled = false;

        SongtreeAsyncRequest(RequestListener listener, String url, File file, Reply reply) {
            this.listener = listener;
            this.url = url;
            this.file = file;
            this.reply = reply;
        }

        public void Exec() {
            cancelled = false;
            synchronized (listener.pending) {
                listener.pending.add(this);
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Object result = Fetch();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (listener.pending) {
                                listener.pending.remove(SongtreeAsyncRequest.this);
                            }
                            if (cancelled)
                                return;
                            listener.current = SongtreeAsyncRequest.this;
                            try {
                                reply.Deliver(listener, result);
                            } finally {
                                listener.current = null;
                            }
                        }
                    });
                }
            });
        }

        /** The parsed reply, or the path of the downloaded file; null on any failure. */
        Object Fetch() {
            try {
                return file == null ? Parse(HttpRequest.RetrieveString(url)) : Download(url, file);
            } catch (RuntimeException e) {
                // e.g. an address that is not a valid URI
                Log.e(TAG, url + ": " + e);
                return null;
            }
        }
    }

    /**
     * Callbacks of the requests; each does nothing unless overridden.
     */
    public static class RequestListener {
        final ArrayList<SongtreeAsyncRequest> pending = new ArrayList<>();
        SongtreeAsyncRequest current = null;

        /** The pending requests made with this listener will not call it back. */
        public void CancelAllRequests() {
            synchronized (pending) {
                for (SongtreeAsyncRequest r : pending)
                    r.cancelled = true;
                pending.clear();
            }
        }

        /** A copy of the request being answered (or null outside a callback), to retry it. */
        public SongtreeAsyncRequest CloneCurrentRequest() {
            SongtreeAsyncRequest r = current;
            return r == null ? null : new SongtreeAsyncRequest(this, r.url, r.file, r.reply);
        }

        public void OnServerSetupCompleted(boolean ok) {}
        void OnLoggedIn(boolean success) {}
        void OnUserInfoReceived(int error, UserInfo info) {}
        void OnSongInfoRetrieved(SongInfo info) {}
        void OnSongListReceived(List<SongInfo> songs, SongListParams request, int numSongs) {}
        void OnImageReceived(boolean success, String localPath, int tag) {}
        void OnImageReceived(boolean success, String localPath, int tag, SongListItem.Image which) {}
        public void OnCoverArtistListRecieved(ArrayList<CoverArtistItemsList.CoverArtistItem> items, SongtreeUploadDialog.CoverRequestType type, int requestId) {}
        void OnRatingPosted(SongRating rating, VoteInfo vote) {}
        void OnRepostPosted(int result) {}
        void OnSongBookmarked(boolean success, boolean bookmarked) {}
        void OnGenericRequestResult(String[] params, String result) {}
        void OnInstrumentsListReceived(ArrayList<InstrumentInfo> list, boolean fromFile, boolean loops) {}
        void OnGenresListReceived(ArrayList<InstrumentInfo> list, boolean fromFile, boolean loops) {}
        void OnSearchResponse(SearchAction action, String artistId, String query, List<SearchResult> results) {}
        void OnSongInvitationSent(boolean success, int serverCode) {}
        void OnMessagesFeedsReceived(ArrayList<MessagesFeedInfo> feed) {}
        void OnMessagesReceived(ArrayList<MessageInfo> messages) {}
        void OnMessageSent(int status) {}
        void OnMessageDeleted(long id) {}
        void OnNotificationsReceived(int startFrom, int numNotifications, ArrayList<NotificationInfo> list) {}
    }

    /* Transport */

    static Object Parse(String body) {
        if (body == null || body.equals(HttpRequest.ERROR))
            return null;
        try {
            if (body.trim().startsWith("["))
                return new JSONArray(body);
            JSONObject o = new JSONObject(body);
            if (o.has("error")) {
                Log.e(TAG, "Server error: " + o.optString("error"));
                return null;
            }
            return o;
        } catch (Exception e) {
            Log.e(TAG, "Bad reply: " + body);
            return null;
        }
    }

    static String Download(String url, File file) {
        if (file.exists())
            return file.getPath();
        File tmp = new File(file.getPath() + ".part");
        if (!HttpRequest.SUCCESS.equals(HttpRequest.RetrieveFile(url, tmp)) || !tmp.renameTo(file)) {
            tmp.delete();
            return null;
        }
        return file.getPath();
    }

    /** The address of an API call: path, then name/value pairs for the query string. */
    static String Url(String base, String path, Object... params) {
        StringBuilder b = new StringBuilder(base).append(path);
        for (int i = 0; i + 1 < params.length; i += 2)
            b.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(Uri.encode(String.valueOf(params[i + 1])));
        return b.toString();
    }

    static void Call(RequestListener l, Reply reply, String path, Object... params) {
        new SongtreeAsyncRequest(l, Url(SongtreeUrl.GetApi(), path, params), null, reply).Exec();
    }

    static <T> ArrayList<T> List(Object result, Item<T> item) {
        if (!(result instanceof JSONArray))
            return null;
        JSONArray a = (JSONArray) result;
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++)
            if (a.optJSONObject(i) != null)
                list.add(item.From(a.optJSONObject(i)));
        return list;
    }

    static JSONObject Obj(Object result) {
        return result instanceof JSONObject ? (JSONObject) result : null;
    }

    /* App setup and the user token */

    public static void SetupAppProperties(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        prefs = context.getSharedPreferences("SongtreeApi", Context.MODE_PRIVATE);
    }

    public static boolean HaveUserToken() {
        return !GetUserToken().isEmpty();
    }

    public static String GetUserToken() {
        return prefs == null ? "" : prefs.getString("user_token", "");
    }

    /** The logged-in user's role on the server: > 0 may manage every song. */
    public static int GetSongtreeStatus() {
        return prefs == null ? 0 : prefs.getInt("status", 0);
    }

    public static void ClearUserToken() {
        if (prefs != null)
            prefs.edit().remove("user_token").remove("status").apply();
        if (context != null)
            MyAvatarFile().delete();
    }

    /** Local path of the logged-in user's avatar, fetched with the user's own info. */
    public static String GetUserAvatar() {
        return context == null ? "" : MyAvatarFile().getPath();
    }

    static File MyAvatarFile() {
        return new File(context.getCacheDir(), "songtree_my_avatar");
    }

    /**
     * Asks the setup server for the api, web and upload addresses.
     */
    public static void SetupServers(RequestListener l) {
        new SongtreeAsyncRequest(l, SongtreeUrl.GetSetupServer() + "servers", null, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                JSONObject o = Obj(r);
                if (o != null) {
                    SongtreeUrl.SetApiString(o.optString("api"));
                    SongtreeUrl.SetWebString(o.optString("web"));
                    SongtreeUrl.SetUploadString(o.optString("upload"));
                    SongtreeUrl.SetServerDownloaded(true);
                }
                ls.OnServerSetupCompleted(o != null);
            }
        }).Exec();
    }

    /**
     * Logs in, or signs up when screenname is given; the token is kept until ClearUserToken.
     */
    static void Login(String email, String password, String screenname, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                JSONObject o = Obj(r);
                if (o != null && prefs != null) {
                    prefs.edit().putString("user_token", o.optString("token")).putInt("status", o.optInt("status")).apply();
                    MyAvatarFile().delete();
                }
                ls.OnLoggedIn(o != null);
            }
        }, screenname == null ? "login" : "signup", "email", email, "password", password, "screenname", screenname);
    }

    /* Users */

    /** userId -1 is the logged-in user. The error code is 0 when the user came back. */
    public static void GetUserInfo(String token, int userId, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                JSONObject o = Obj(r);
                UserInfo u = o == null ? null : UserInfo.FromJSON(o);
                if (u != null && userId == -1 && context != null && !u.avatar.isEmpty() && !MyAvatarFile().exists())
                    new SongtreeAsyncRequest(new RequestListener(), u.avatar, MyAvatarFile(), NoReply).Exec();
                ls.OnUserInfoReceived(u == null ? -1 : 0, u);
            }
        }, "user", "token", token, "id", userId);
    }

    /**
     * Fetches an image to a local file (kept as a cache by url) and hands back its path with the
     * tag. Returns false, without a callback, when there is no url.
     */
    public static boolean GetImage(String url, int tag, RequestListener l) {
        return GetImage(url, l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnImageReceived(r != null, (String) r, tag);
            }
        });
    }

    /** As above, for a song row: which of its images it is comes back too. */
    public static boolean GetImage(String url, int tag, RequestListener l, SongListItem.Image which) {
        return GetImage(url, l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnImageReceived(r != null, (String) r, tag, which);
            }
        });
    }

    private static boolean GetImage(String url, RequestListener l, Reply reply) {
        if (url == null || url.isEmpty() || url.equals("null") || context == null)
            return false;
        File f = new File(context.getCacheDir(), "songtree_img_" + Integer.toHexString(url.hashCode()));
        new SongtreeAsyncRequest(l, url, f, reply).Exec();
        return true;
    }

    /* Songs */

    /** A valid song is also handed to the views that show it (CommunityActivity.onSongInfoUpdated). */
    public static void RetrieveSongInfo(int songId, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                SongInfo info = r == null ? null : SongInfo.FromJSONString(r.toString());
                if (SongInfo.Valid(info))
                    for (CommunityActivity.SongInfoDelegate delegate : new ArrayList<>(CommunityActivity.onSongInfoUpdated))
                        delegate.songInfoUpdated(info);
                ls.OnSongInfoRetrieved(info);
            }
        }, "song", "id", songId, "token", GetUserToken());
    }

    /** numSongs is the size of this page; a page shorter than pageSize is the last one. */
    public static void GetSongsList(SongListParams p, RequestListener l) {
        final SongListParams request = p.Copy();
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ArrayList<SongInfo> songs = List(r, SongItem);
                ls.OnSongListReceived(songs, request, songs == null ? 0 : songs.size());
            }
        }, "songs", "sort", p.sort, "filter", p.filter, "value", p.filterValue, "type", p.type,
                "start", p.pagingStart, "count", p.pageSize, "avatar", p.avatarSize, "token", GetUserToken());
    }

    public static void PostRating(int songId, SongRating rating, String token, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                JSONObject o = Obj(r);
                VoteInfo v = null;
                if (o != null) {
                    v = new VoteInfo();
                    v.valid = o.optBoolean("valid");
                    v.numLikes = o.optInt("numLikes");
                }
                ls.OnRatingPosted(rating, v);
            }
        }, "rate", "id", songId, "rating", rating, "token", token);
    }

    /** The result is 1 when the song is now reposted, 0 when not, -1 on failure. */
    public static void PostRepost(int songId, int doRepost, String token, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnRepostPosted(Obj(r) == null ? -1 : Obj(r).optInt("result", -1));
            }
        }, "repost", "id", songId, "repost", doRepost, "token", token);
    }

    public static void BookmarkSong(int songId, boolean bookmark, String token, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnSongBookmarked(Obj(r) != null, Obj(r) != null && Obj(r).optBoolean("bookmarked"));
            }
        }, "bookmark", "id", songId, "bookmark", bookmark ? 1 : 0, "token", token);
    }

    /** remixId 0 clears the parent's official remix. */
    public static void SetOfficialRemix(int remixId, int parentId, String token, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnGenericRequestResult(new String[]{"SetOfficialRemix", "" + remixId, "" + parentId}, r == null ? null : r.toString());
            }
        }, "officialremix", "remix", remixId, "parent", parentId, "token", token);
    }

    /** The owner of the parent song answered the adoption request of this remix. */
    public static void SetRemixAsked(int remixId, String token, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnGenericRequestResult(new String[]{"SetRemixAsked", "" + remixId}, r == null ? null : r.toString());
            }
        }, "remixasked", "remix", remixId, "token", token);
    }

    /* Instruments and genres: with fromCache the last list is given first (fromFile true). */

    private static final java.util.HashMap<String, ArrayList<InstrumentInfo>> namesCache = new java.util.HashMap<>();

    private static void GetNames(RequestListener l, String what, boolean fromCache, boolean loops, boolean genres) {
        String key = what + loops;
        ArrayList<InstrumentInfo> cached = namesCache.get(key);
        if (fromCache && cached != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DeliverNames(l, new ArrayList<>(cached), true, loops, genres);
                }
            });
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ArrayList<InstrumentInfo> list = List(r, new Item<InstrumentInfo>() {
                    @Override
                    public InstrumentInfo From(JSONObject o) {
                        InstrumentInfo i = new InstrumentInfo();
                        i.name = o.optString("name");
                        i.priority = o.optInt("priority");
                        return i;
                    }
                });
                if (list != null)
                    namesCache.put(key, new ArrayList<>(list));
                DeliverNames(ls, list, false, loops, genres);
            }
        }, what, "loops", loops ? 1 : 0);
    }

    private static void DeliverNames(RequestListener l, ArrayList<InstrumentInfo> list, boolean fromFile, boolean loops, boolean genres) {
        if (genres)
            l.OnGenresListReceived(list, fromFile, loops);
        else
            l.OnInstrumentsListReceived(list, fromFile, loops);
    }

    public static void GetInstrumentList(RequestListener l, boolean fromCache, boolean loops) {
        GetNames(l, "instruments", fromCache, loops, false);
    }

    public static void GetGenreList(RequestListener l, boolean fromCache, boolean loops) {
        GetNames(l, "genres", fromCache, loops, true);
    }

    /**
     * The covered artists, each with its id, the number of its covers and an avatar of about
     * width x height px. The request type and the other arguments narrow nothing here.
     */
    public static void GetArtistList(RequestListener l, SongtreeUploadDialog.CoverRequestType type, String s1, String s2,
                                     boolean b, int width, int height, boolean refresh) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnCoverArtistListRecieved(List(r, new Item<CoverArtistItemsList.CoverArtistItem>() {
                    @Override
                    public CoverArtistItemsList.CoverArtistItem From(JSONObject o) {
                        CoverArtistItemsList.CoverArtistItem item = new CoverArtistItemsList.CoverArtistItem(o.optString("name"), o.optInt("id"), o.optInt("numItems"));
                        item.avatar_url = o.optString("avatar_url");
                        item.avatar_url_big = o.optString("avatar_url_big");
                        return item;
                    }
                }), type, 0);
            }
        }, "artists", "width", width, "height", height);
    }

    /**
     * The artists ranked by likes in a window; periodSuffix ("&week=N&year=Y" or
     * "&month=N&year=Y") picks a past period, null the current one.
     */
    public static void SearchTopArtist(SearchAction action, String artistId, String query, RequestListener l,
                                       SearchRequest.TimeWindowSearch window, String periodSuffix, SearchRequest.Genre genre) {
        String url = Url(SongtreeUrl.GetApi(), "topartists", "window", window, "genre", genre, "token", GetUserToken());
        new SongtreeAsyncRequest(l, url + (periodSuffix == null ? "" : periodSuffix), null, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnSearchResponse(action, artistId, query, List(r, SearchResultItem));
            }
        }).Exec();
    }

    /* Invitations, messages, notifications, push */

    /** users and emails are lists joined by "|". */
    public static void SendSongInvitation(int songId, String message, String users, String emails, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                int code = Obj(r) == null ? -1 : Obj(r).optInt("code", -1);
                ls.OnSongInvitationSent(code == 0, code);
            }
        }, "invite", "id", songId, "message", message, "users", users, "emails", emails, "token", GetUserToken());
    }

    public static void GetMessagesFeed(String token, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnMessagesFeedsReceived(List(r, new Item<MessagesFeedInfo>() {
                    @Override
                    public MessagesFeedInfo From(JSONObject o) {
                        return MessagesFeedInfo.FromJSON(o);
                    }
                }));
            }
        }, "feed", "token", token);
    }

    /** The last count messages with the other user from start, newest first. */
    public static void GetMessages(String token, int otherUserId, RequestListener l, int count, int start) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnMessagesReceived(List(r, new Item<MessageInfo>() {
                    @Override
                    public MessageInfo From(JSONObject o) {
                        return MessageInfo.FromJSON(o);
                    }
                }));
            }
        }, "messages", "token", token, "other", otherUserId, "count", count, "start", start);
    }

    /** status 0 when sent, -1 on failure. */
    public static void SendMessage(String text, String token, int recipientId, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnMessageSent(r == null ? -1 : 0);
            }
        }, "send", "token", token, "to", recipientId, "message", text);
    }

    /** Deletes the conversation with the other user; the id comes back, or -1 on failure. */
    public static void DeleteChat(String token, long otherUserId, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ls.OnMessageDeleted(r == null ? -1 : otherUserId);
            }
        }, "deletechat", "token", token, "other", otherUserId);
    }

    /** numNotifications in the reply is the count asked for; a shorter list is the last page. */
    public static void GetNotifications(NotificationState state, int start, int count, String token, RequestListener l) {
        Call(l, new Reply() {
            @Override
            public void Deliver(RequestListener ls, Object r) {
                ArrayList<NotificationInfo> list = List(r, new Item<NotificationInfo>() {
                    @Override
                    public NotificationInfo From(JSONObject o) {
                        return NotificationInfo.FromJSONString(o.toString());
                    }
                });
                ls.OnNotificationsReceived(start, count, list);
            }
        }, "notifications", "state", state, "start", start, "count", count, "token", token);
    }

    /** Marks the notifications up to this id as read. */
    public static void FlushNotifications(String token, String notificationId, RequestListener l) {
        Call(l, NoReply, "flush", "token", token, "id", notificationId);
    }

    public static void RefreshPushId(String userToken, String pushToken) {
        Call(new RequestListener(), NoReply, "pushid", "token", userToken, "push", pushToken);
    }
}
