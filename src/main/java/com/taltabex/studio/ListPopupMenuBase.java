/*
 * Keeps a menu as three parallel lists, texts, flags and command ids, and answers
 * nTrackPopupMenu's queries from them by index. The item count comes only from the texts list.
 * Names past its end read "N/A", and flag queries past the end of flags return false. flags and
 * commandIds stay null until SetItems, so flag queries need SetItems first.
 */
package com.taltabex.studio;

import android.view.View;

import java.util.ArrayList;

abstract public class ListPopupMenuBase extends nTrackPopupMenu {

	protected ArrayList<String> menuItemsText = new ArrayList<String>();
	protected ArrayList<Long> commandIds;
	protected ArrayList<Integer> flags;
	/**
	 * Bit masks tested per item: a flag of 0x18 is both checked (0x08) and submenu (0x10), but not
	 * grayed.
	 */
	final int MF_CHECKED = 0x00000008;
	final int MF_GRAYED = 0x00000001;
	final int MF_SUBMENU = 0x00000010;
	final int MF_SEPARATOR = 0x00000800;
	
	
	public ListPopupMenuBase( View viewAnchor  ) {
		super(viewAnchor);
	}

	@Override
	protected int GetIntervalsNumber() {
		return GetNumItems();
	}

	@Override
	protected String GetItemName(int i) {
		return (i>=menuItemsText.size()) ? "N/A" : menuItemsText.get(i);
	}

	@Override
	protected int GetNumItems() {
		return menuItemsText.size();
	}

	@Override
	protected boolean IsItemChecked(int i) {
		if(i>= flags.size()) return false;
		return (flags.get(i)&MF_CHECKED) == MF_CHECKED;
	}

	@Override
	protected boolean IsItemGrayed(int i) {
		if(i>= flags.size()) return false;
		return (flags.get(i)&MF_GRAYED) == MF_GRAYED;
	}

	@Override
	protected boolean IsItemSeparator(int i) {
		if(i>= flags.size()) return false;
		return (flags.get(i)&MF_SEPARATOR) == MF_SEPARATOR;
	}

	@Override
	protected boolean IsItemSubmenu(int i) {
		if(i>= flags.size()) return false;
		return (flags.get(i)&MF_SUBMENU) == MF_SUBMENU;
	}

	/**
	 * Stores the given lists themselves, all three at once, so their indices must line up.
	 */
	public void SetItems(ArrayList<String> texts, ArrayList<Integer> f, ArrayList<Long> ids){
		menuItemsText = texts;
		flags = f;
		commandIds = ids;
	}
}
