package com.taltabex.songtree;

import android.content.Intent;

import com.taltabex.common.PrefManager;

/**
 * Songtree glue of the recorder: the song being overdubbed (named by the intent of the Rec button
 * of the community pages, opened by the engine and remembered in the preferences) and the takes
 * of the user's track, which the engine holds.
 */
public class SongtreeUtils {
    /** Extras of the intent that opens the recorder on a song to overdub. */
    public static final String EXTRA_PARENT_ID = "songtree_parent_id";
    public static final String EXTRA_PARENT_FILE = "songtree_parent_file";
    public static final String EXTRA_PARENT_SYNC = "songtree_parent_sync";
    static final String PARENT_ID_PREF = "songtree_parent_id";
    static final String PARENT_INFO_PREF = "songtree_parent_info";

    /**
     * True when the intent names a song to overdub. Unless onlyCheck, the engine then opens a new
     * song over the parent's audio, the parent's id is kept and its info fetched, and the extras
     * are removed so the same intent is not set up twice.
     */
    public static boolean SetupParentSong(Intent intent, boolean onlyCheck) {
        String id = intent == null ? null : intent.getStringExtra(EXTRA_PARENT_ID);
        int parentId;
        try {
            parentId = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return false;
        }
        if (onlyCheck)
            return true;
        NewSongFromParent(parentId, intent.getStringExtra(EXTRA_PARENT_FILE), intent.getStringExtra(EXTRA_PARENT_SYNC));
        intent.removeExtra(EXTRA_PARENT_ID);
        PrefManager.SaveInt(PARENT_ID_PREF, parentId);
        PrefManager.DeleteKey(PARENT_INFO_PREF);
        SongtreeApi.RetrieveSongInfo(parentId, new SongtreeApi.RequestListener() {
            @Override
            void OnSongInfoRetrieved(SongInfo info) {
                if (SongInfo.Valid(info) && info.id == LoadParentIdInt())
                    PrefManager.SaveString(PARENT_INFO_PREF, info.json);
            }
        });
        return true;
    }

    /** The id of the song being overdubbed, 0 for none. */
    public static int LoadParentIdInt() {
        return PrefManager.LoadInt(PARENT_ID_PREF, 0);
    }

    /** The info of the song being overdubbed; not valid until it has been fetched. */
    public static SongInfo LoadParentSongInfo() {
        return SongInfo.FromJSONString(PrefManager.LoadString(PARENT_INFO_PREF));
    }

    static native void NewSongFromParent(int parentId, String file, String syncFile);

    /** The parent id stored in the open song, -1 when it overdubs nothing. */
    public static native int GetSongtreeParentIdFromSong();

    public static native int GetNumUserTrackTakes();

    public static native int GetSelectedUserTrackTake();

    public static native void SelectUserTrackTake(int take);

    public static native boolean IsSelectedTakeEmpty();

    public static native void AddAndSelectEmptyTake();

    /** When the selected take is empty, selects the last take that holds a recording. */
    public static native void CheckRestoreNonEmtpyTake();
}
