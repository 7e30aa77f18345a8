package com.taltabex.studio;

import android.view.View;

/**
 * The transport's "add track" menu: a new audio track, a new instrument (MIDI) track or a new beat
 * (step sequencer) track, in that order.
 */
public class ListPopupMenuAddChannel extends ListPopupMenuBase {
	public TransportFragment parent;

	public ListPopupMenuAddChannel(View viewAnchor) {
		super(viewAnchor);
	}

	@Override
	protected void SelectItem(int pos) {
		// -1 is the dismissal that follows every selection.
		switch (pos) {
			case 0:
				parent.AskToAddAudioTrack();
				break;
			case 1:
				parent.AskToAddMIDITrack();
				break;
			case 2:
				parent.AskToAddStepSequencerTrack();
				break;
		}
	}
}
