/*
 * Exposes native patch-list handles to Java and keeps a saved list of soundfont paths, newest
 * first. Reading the list drops paths whose files are gone. Adding a path reads that pruned list
 * first, so its save also writes the dropped entries away.
 */
package com.taltabex.studio;

import com.taltabex.common.PrefManager;

import java.io.File;
import java.util.ArrayList;

public class Sampler {
	/**
	 * The returned long is the patch_list handle that the other patch methods take.
	 */
	public static native long GetPatchesList(String filename);

	public static native void DestroyPatchesList(long patch_list);

	public static native int GetNumPatches(long patch_list);

	public static native String GetPatchName(long patch_list, int idx);

	public static native int GetPatchProgram(long patch_list, int idx);

	public static native int GetPatchChan(long patch_list, int idx);

	public static final String PREF_CUSTOM_SOUNDFONTS = "ntrack_studio_preferences_custom_soundfonts";

	@SuppressWarnings("unchecked")
	public static ArrayList<String> GetCachedSoundfonts() {
		ArrayList<String> ret;
		ret = (ArrayList<String>) PrefManager.LoadObject(PREF_CUSTOM_SOUNDFONTS);
		if (ret == null) {
			ret = new ArrayList<String>();
		}
		// Pruning is not saved here; stale paths stay in preferences until CacheSoundfont next
		// saves.
		ForgetMissingCachedSoundfonts(ret);
		return ret;
	}

	public static void CacheSoundfont(String path) {
		ArrayList<String> cached_soundfonts = Sampler.GetCachedSoundfonts();
		if (!cached_soundfonts.contains(path)) {
			// Index 0 puts the newest path first; a path already present is neither moved nor
			// saved again.
			cached_soundfonts.add(0, path);
			PrefManager.SaveObject(cached_soundfonts, Sampler.PREF_CUSTOM_SOUNDFONTS);
		}
	}

	private static void ForgetMissingCachedSoundfonts(ArrayList<String> cached_soundfonts) {
		ArrayList<String> remove = new ArrayList<String>();
		for (int i = 0; i < cached_soundfonts.size(); i++) {
			if (!(new File(cached_soundfonts.get(i)).exists())) {
				remove.add(cached_soundfonts.get(i));
			}
		}
		// Matches are gathered first and removed after the loop, so no index shifts during the
		// scan; removeAll also drops duplicate copies of a missing path.
		cached_soundfonts.removeAll(remove);
	}
}
