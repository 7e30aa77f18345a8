/*
 * Fetches the cover-artist list from the Songtree server and mirrors it into two shared static
 * collections, an ordered list and an id map, then hands the list to a RecyclerView's adapter.
 * GetList sizes the avatar request from a measured layout and passes SongtreeApi a listener. That
 * listener's callback rebuilds both collections, refreshes the adapter and shows the list in place
 * of its progress bar.
 */
package com.taltabex.songtree.dummy;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taltabex.songtree.MyCoverRecyclerViewAdapter;
import com.taltabex.songtree.R;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeUploadDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the list of cover artists received from the Songtree server.
 */
public class CoverArtistItemsList
{
	/**
	 * The artist items received from the server.
	 */
	public static final List<CoverArtistItem> ITEMS = new ArrayList<CoverArtistItem>();

	public static class CoverArtistItem
	{
		public String name;
		public String avatar_url;
		public String avatar_url_big;
		public int id;
		public int numItems;

		public CoverArtistItem()
		{
		}

		public CoverArtistItem(String name, int id, int numItems)
		{
			this.name = name;
			this.numItems = numItems;
			this.id = id;
		}

		/**
		 * Renders as the name followed by the count in parentheses, e.g. "Drums (3)".
		 */
		@Override
		public String toString()
		{
			return name + " (" + Integer.toString(numItems) + ")";
		}
	}

	/**
	 * Avatar width in pixels taken from the measured layout; -1 means it has not been measured
	 * yet.
	 */
	static int avatarsize = -1;

	public static void GetList(final RecyclerView theView, boolean refresh)
	{
		SongtreeApi.RequestListener l = new SongtreeApi.RequestListener()
		{
			@Override
			public void OnCoverArtistListRecieved(ArrayList<CoverArtistItem> items, SongtreeUploadDialog.CoverRequestType requestType, int requestId)
			{
				// Taken before clearing so the removal notice covers the rows the adapter was
				// showing; with 5 old and 3 new items, rows 0 to 5 are reported removed and rows 0
				// to 3 inserted.
				int oldSize = CoverArtistItemsList.ITEMS.size();

				ITEM_MAP.clear();
				ITEMS.clear();
				// On null both collections stay empty, and the callback returns before the adapter
				// or any view visibility is touched.
				if (items == null)
					return;

				for (int i = 0; i < items.size(); i++)
				{
					addItem(items.get(i));
				}

				((MyCoverRecyclerViewAdapter) theView.getAdapter()).SetItems(ITEMS);

				if (theView.getRecycledViewPool() != null)
				{
					theView.getRecycledViewPool().clear();
				}

				((MyCoverRecyclerViewAdapter) theView.getAdapter()).notifyItemRangeRemoved(0, oldSize);
				((MyCoverRecyclerViewAdapter) theView.getAdapter()).notifyItemRangeInserted(0, ITEMS.size());
				theView.getAdapter().notifyDataSetChanged();

				// Posted to the view's thread so the list is shown and its sibling progress bar
				// hidden after the adapter updates above.
				theView.post(new Runnable()
				{
					@Override
					public void run()
					{
						theView.setVisibility(View.VISIBLE);
						((View) theView.getParent()).findViewById(R.id.cover_progress_bar).setVisibility(View.GONE);
					}
				});
			}
		};

		// A freshly inflated view has not been laid out, so it is measured first. The width is
		// cached and never remeasured.
		if (avatarsize == -1)
		{
			View inflatedView = LayoutInflater.from(theView.getContext()).inflate(R.layout.fragment_songtree_coverlist, null, false);
			if (inflatedView != null)
			{
				inflatedView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				avatarsize = inflatedView.findViewById(R.id.avatarview).getMeasuredWidth();
			}
		}
		// Both requested avatar dimensions are at least 150: a failed inflation (-1) or a 96-pixel
		// measure asks for 150, and a 200-pixel measure asks for 200.
		SongtreeApi.GetArtistList(l, SongtreeUploadDialog.CoverRequestType.Artist, "", "", true,
			Math.max(150, avatarsize), Math.max(150, avatarsize), refresh);
	}

	private static CoverArtistItem CreateArtistItem(String title, int id, int numItems, int categoryType)
	{
		return new CoverArtistItem(title, id, numItems);
	}

	/**
	 * The artist items, by ID.
	 */
	public static final Map<Integer, CoverArtistItem> ITEM_MAP = new HashMap<Integer, CoverArtistItem>();

	/**
	 * With duplicate ids the list keeps every item, while the map keeps only the last one added
	 * for that id.
	 */
	private static void addItem(CoverArtistItem item)
	{
		ITEMS.add(item);
		ITEM_MAP.put(item.id, item);
	}
}
