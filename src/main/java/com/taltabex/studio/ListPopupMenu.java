/*
 * A popup menu whose items come from native menus. For an item flagged as a submenu, commandIds
 * holds a native submenu handle rather than a command. ShowSubmenu copies the submenu's items out
 * through native getters and replaces the menu's lists with them in place. DestroyAllSubmenus
 * frees the handles of the current level and sets them to 0 so they are never freed twice.
 */
package com.taltabex.studio;

import android.view.View;

import java.util.ArrayList;

public class ListPopupMenu extends ListPopupMenuBase {

	public ListPopupMenu( View viewAnchor ) {
		super( viewAnchor );
	}

	void DestroyAllSubmenus(){
		for( int i = 0; i < commandIds.size(); i++)
			if(IsItemSubmenu(i)){
				if( 0 != commandIds.get(i) )
					DestroySubmenu(commandIds.get(i));
				commandIds.set(i, new Long(0));
			}
	}

	@Override
	protected void SelectItem(int pos) {
		// A negative position sends command 0. Submenu handles are freed after the selection is
		// passed on.
		SelectItemNative( (pos < 0) ? 0 : commandIds.get(pos));
		DestroyAllSubmenus();
	}

	@Override
	void ShowSubmenu(int pos) {
		// All items are copied out before DestroyAllSubmenus frees the current level's handles,
		// including this one when its entry is flagged as a submenu. The local commandIds hides
		// the field of the same name.
		long submenuId = commandIds.get(pos);

		int size = GetSubmenuSize(submenuId);
		ArrayList<String> texts = new ArrayList<String>();
		ArrayList<Integer> flags = new ArrayList<Integer>();
		ArrayList<Long> commandIds = new ArrayList<Long>();

		for(int i =0; i<size; i++){
			flags.add(GetSubmenuItemFlag(submenuId, i));
			texts.add(GetSubmenuItemText(submenuId, i));
			commandIds.add(GetSubmenuItemCommandID(submenuId, i));
		}

        DestroyAllSubmenus();
		SetItems(texts, flags, commandIds);
		RefreshAdapter();
	};

	static private native long GetSubmenuItemCommandID( long nativeListMenu, int pos );
	static private native int  GetSubmenuItemFlag( long nativeListMenu, int pos );
	static private native String GetSubmenuItemText( long nativeListMenu, int pos );
	static private native int GetSubmenuSize( long nativeListMenu );
	static private native void DestroySubmenu( long nativeListMenu );
	private native int SelectItemNative(long commandID);
}
