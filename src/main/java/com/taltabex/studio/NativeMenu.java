/*
 * Popup menu whose items live in native code. Show creates the native menu for one of the three
 * MENU_ID values and keeps its handle in nativeContext. Each item query passes that handle to a
 * native call, and Dismiss destroys the menu and resets the handle to 0.
 */
package com.taltabex.studio;

import android.view.View;

public class NativeMenu extends nTrackPopupMenu
{
	/**
	 * Zero means no native menu exists. The handle is valid only between Show and Dismiss.
	 */
	private long nativeContext = 0;

	public final static int MENU_ID_GRID_INTERVAL = 0;
	public final static int MENU_ID_STRIPE_SELECT = 1;
	public final static int MENU_ID_ENVELOPE_SELECT = 2;
	
	@Override
	protected int GetIntervalsNumber() 
	{
		return GetIntervalsNumber(nativeContext);
	}
	
	@Override
	protected String GetItemName(int index) 
	{
		return GetItemName(nativeContext, index);
	}
	
	@Override
	protected int GetNumItems() 
	{
		return GetItemsNumber(nativeContext);
	}
	
	@Override
	protected boolean IsItemChecked(int index) 
	{
		return IsItemChecked(nativeContext, index);
	}
	
	/**
	 * These native menus are flat lists, with no grayed items, separators or submenus.
	 */
	@Override
	protected boolean IsItemGrayed(int index) 
	{
		return false;
	}
	
	@Override
	protected boolean IsItemSeparator(int index) 
	{
		return false;
	}
	
	@Override
	protected boolean IsItemSubmenu(int index) 
	{
		return false;
	}
	
	@Override
	protected void SelectItem(int index) 
	{
		SelectItem(nativeContext, index);
	}
	
	public NativeMenu(View anchor) 
	{
		super(anchor);
	}
	
	public void Show(int id)
	{
		nativeContext = NativeCreateMenu(id);
		// Only the grid interval menu turns on setMenuResultOnButton. The stripe and envelope
		// menus leave it off.
		setMenuResultOnButton = id == MENU_ID_GRID_INTERVAL;
		super.Show();
	}
	
	@Override
	public void Dismiss()
	{
		NativeDestroyMenu(nativeContext);
		nativeContext = 0;
		super.Dismiss();
	}
	
	public void Toggle(int id)
	{
		// Shows the menu when it is hidden and dismisses it when it is showing, so repeated calls
		// alternate.
		if(!popup.isShowing())
			Show(id);
		else Dismiss();
	}
	
	public static NativeMenu CreateAndShow(View anchor, int id)
	{
		NativeMenu menu = new NativeMenu(anchor);
		menu.Show(id);
		return menu;
	}
	
	private native void SelectItem(long nativeContext, int index);
	private native long NativeCreateMenu(int id);
	private native void NativeDestroyMenu(long nativeContext);
	private native int GetItemsNumber(long nativeContext);
	public native static String GetCurrentIntervalName();
	private native String GetItemName(long nativeContext, int index);
	private native int GetIntervalsNumber(long nativeContext);
	private native boolean IsItemChecked(long nativeContext, int index);
}
