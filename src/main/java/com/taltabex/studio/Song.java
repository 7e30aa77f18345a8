/*
 * Static front for the native song engine, covering file open and close, track edits, import,
 * undo, export settings and saving. Open and Close first notify every registered SongEventListener
 * and only then call the native DoOpen or DoClose. Format classifies export and save targets for
 * callers.
 */
package com.taltabex.studio;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Song {
	/**
	 * Zero and positive codes are non-error outcomes; negative codes are distinct error kinds.
	 */
	public static final int SAVE_OK = 0;
	public static final int SAVE_ASYNC = 1;
	public static final int SAVE_ERROR_EXISTS = -1;
	public static final int SAVE_ERROR_NOSPACE = -2;
	public static final int SAVE_ERROR_GENERIC = -3;
	public static final int SAVE_ERROR_FORMAT = -4;
	public static final int SAVE_ERROR_DIR_EXISTS = -5;

	public interface SongEventListener {
		public void OnSongBeforeOpen();

		public void OnSongBeforeClose();
	}

	/**
	 * The predicates below group these targets. For example, SEPARATED_TRACKS counts as
	 * uncompressed audio but not as a mixdown, MP3 is a compressed mixdown, and SONG, PACKED_SONG
	 * and MIDIFILE are not audio.
	 */
	public static enum Format {
		SONG, PACKED_SONG, WAVE, WAVE24, FWAVE, FWAVE64, SEPARATED_TRACKS, MP3, MIDIFILE;

		/**
		 * Only WAVE24, FWAVE and FWAVE64; plain WAVE is not included.
		 */
		boolean IsPro() {
			return this == WAVE24 || this == FWAVE || this == FWAVE64;
		}

		boolean IsProject() {
			// SONG and PACKED_SONG are the only project formats.
			return this == Format.SONG || this == Format.PACKED_SONG;
		}

		boolean IsUncompressedMixdown() {
			return (this == Format.WAVE || this == Format.WAVE24 || this == Format.FWAVE
					|| this == Format.FWAVE64);
		}

		boolean IsUncompressedAudio() {
			return IsUncompressedMixdown() || this == Format.SEPARATED_TRACKS;
		}

		boolean IsCompressedMixdown() {
			return this == Format.MP3;
		}

		boolean IsAudio() {
			return IsUncompressedAudio() || IsCompressedMixdown();
		}

		boolean IsMixdown() {
			return IsUncompressedMixdown() || IsCompressedMixdown();
		}
	}

	/**
	 * A HashSet, so adding the same listener twice returns false and keeps one entry, and
	 * callbacks run in no fixed order.
	 */
	private static Set<SongEventListener> listeners = new HashSet<SongEventListener>();

	public static boolean AddListener(SongEventListener l) {
		return listeners.add(l);
	}

	public static boolean RemoveListener(SongEventListener l) {
		return listeners.remove(l);
	}

	public static void ClearListeners() {
		listeners.clear();
	}

	public static native void CheckSaveTempSong();

	public static native boolean DeleteTempSong();

	/**
	 * Returns DoOpen's result; listeners are notified even when opening then fails.
	 */
	public static boolean Open(String filename) {
		CallListenersOnSongBeforeOpen();
		return DoOpen(filename);
	}

	public static void Close(boolean deleteCacheFiles) {
		CallListenersOnSongBeforeClose();
		DoClose(deleteCacheFiles);
	}

	public static native void AddInstrument(String filename);

	public static native void AddMIDIWithInstrument(String filename, int instrument_id,
			int soundmodule_id);

	public static native void AddMIDITrack();

	public static native void AddTrack();

	public static native void AddStepSequencerTrack();

	public static native void AddStepSequencerWithInstrument(String filename, int instrument_id,
			int soundmodule_id);

	public static native void RenameSelectedTrack(String name);

	public static native boolean Undo();

	public static native void Redo();

	public static native boolean IsModified();

	public static native String GetSelectedTrackName();

	public static native void ImportAudioFile(String filename);

	public static native void ImportMIDIFile(String filename);

	public static native String GetName();

	public static native String GetDefaultName();

	public static native String GetRelativeName();

	public static native String GetAbsPath();

	public static native String GetAbsolutePathAndFilename();

	public static native int GetFadeMode(int which, long clip_ptr, int fade_inout);

	public static native void SetFadeMode(int fade_in, int fade_out, long clip_ptr, int fade_inout);

	public static native boolean IsUploadableToSongtree();

	public static native int Save(String filename, int mode, boolean overwrite_existing,
			boolean silent);

	public static native String GetTempSongFullPath();

	private static void CallListenersOnSongBeforeOpen() {
		// A listener must not add or remove listeners inside its callback, because changing the
		// HashSet while this iterator walks it makes next() throw ConcurrentModificationException.
		Iterator<SongEventListener> itr = listeners.iterator();
		while (itr.hasNext()) {
			itr.next().OnSongBeforeOpen();
		}
	}

	private static void CallListenersOnSongBeforeClose() {
		Iterator<SongEventListener> itr = listeners.iterator();
		while (itr.hasNext()) {
			itr.next().OnSongBeforeClose();
		}
	}

	private static native boolean DoOpen(String filename);

	private static native void DoClose(boolean deleteCacheFiles);
}
