/*
 * Shows a vertical panel with a tab bar for instruments and genres above a grid of square name
 * cells. Choosing a tab or calling SetFilterType asks SongtreeApi for the matching list. The reply
 * callback records the filter type and loop flag of that list and refills one adapter, which is
 * created on the first reply. Tapping a cell reports its name, the filter type and the loop flag
 * to the Listener. Pending list requests on the shared listener are cancelled when the view is
 * detached.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.songtree.SongtreeApi.InstrumentInfo;
import com.taltabex.songtree.SongtreeApi.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class SongFilterView extends LinearLayout implements AdapterView.OnItemClickListener, SimpleTabBar.Listener<SongFilter> 
{
	private FilterListItemAdapter adapter = null;
	
	/**
	 * A text cell that stays square: its height always equals its measured width, whatever the
	 * text length.
	 */
	public static class SquareTextView extends AppCompatTextView
	{
		void Init()
		{
			this.setBackgroundColor(getResources().getColor(R.color.songtree_main));
			this.setTextSize(19);
			this.setGravity(Gravity.CENTER);
		}
		
		public SquareTextView(Context context) 
		{
			super(context);
			Init();
		}
		
		public SquareTextView(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
			Init();
		}
		
		public SquareTextView(Context context, AttributeSet attrs, int defStyle) 
		{
			super(context, attrs, defStyle);
			Init();
		}		

		//keep it square, no matter what the text length is...
		@Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
	        // The height spec is ignored, so a cell given a 110dp column is also 110dp tall.
	        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
	        setMeasuredDimension(width, width);
	    }
		
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	    {
	        // Passes the width as the new height, so the base class sees the same square size that
	        // onMeasure set.
	        super.onSizeChanged(w, w, oldw, oldh);
	    }
	}	
	
	int selectedItem = -1;
	/**
	 * Loop flag of the list currently requested or shown; it is passed to the listener on clicks
	 * and kept when the user switches tabs.
	 */
	boolean isLoop = false;
	
	public class FilterListItemAdapter extends ArrayAdapter<SongtreeApi.InstrumentInfo> 
	{
		public FilterListItemAdapter(Context context, List<SongtreeApi.InstrumentInfo> items) 
		{
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Every view this adapter returns is a SquareTextView, so a recycled convertView can
			// be cast directly.
			SquareTextView button = (SquareTextView)convertView;
			
			if (button == null) 
				button = new SquareTextView(parent.getContext());

			SongtreeApi.InstrumentInfo inst = getItem(position);			
			button.setText(inst.name);
						
			return button;
		}
	}	
	
	public interface Listener
	{
		void OnSongFilterSelected(String selectedItem, SongFilter filterType, boolean isLoopFilter);
	}
	
	private Listener listener;
	
	/**
	 * Stays Genre until a tab is chosen, SetFilterType is called or a list arrives.
	 */
	SongFilter filterType = SongFilter.Genre;
	
	private RequestListener apiRequestListener = new RequestListener()
	{
		@Override
		public void OnGenresListReceived(
				ArrayList<InstrumentInfo> instruments, 
				boolean fromFile,
				boolean isLoopGenre) 
		{
			Log.d("", "FILTER list instruments received: " + (instruments == null ? "null" : instruments.size()));
			
			// A null list is ignored, so the grid and the filter state keep their previous values.
			if (instruments == null)
				return;
			
			// Type and loop flag are taken from the reply, so clicks report the kind of list
			// actually on screen.
			filterType = SongFilter.Genre;
			isLoop = isLoopGenre;
			PopulateAdapter(instruments);
		}

		@Override
		public void OnInstrumentsListReceived(
				ArrayList<InstrumentInfo> instruments, 
				boolean fromFile,
				boolean isLoopInstrument) 
		{
			Log.d("", "FILTER list instruments received: " + (instruments == null ? "null" : instruments.size()));
			
			if (instruments == null)
				return;
		
			filterType = SongFilter.Instrument;
			isLoop = isLoopInstrument;
			PopulateAdapter(instruments);
		}
	};	

	/**
	 * Stores the requested type and loop flag before asking for the list; only Genre and
	 * Instrument are fetched, and any other value is just logged.
	 */
	private void InternalSetFilterType(SongFilter filter, boolean loopFilter)
	{
		filterType = filter;
		isLoop = loopFilter;
		
		switch (filterType)
		{
		case Genre:
			SongtreeApi.GetGenreList(apiRequestListener, true, isLoop);
			break;
		case Instrument:
			SongtreeApi.GetInstrumentList(apiRequestListener, true, isLoop);
			break;
		default:
			Log.e("Song filter", "Filter " + filter + " not supported!");
		}			
	}
	
	private GridView grid = null;

	private SimpleTabBar<SongFilter> tabs = null;	
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		apiRequestListener.CancelAllRequests();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{	
		// The grid gets items only after PopulateAdapter has created the adapter, so adapter is
		// set whenever a cell can be clicked.
		SongtreeApi.InstrumentInfo inst = adapter.getItem(position);
		
		if(this.listener != null)
			this.listener.OnSongFilterSelected(inst.name, filterType, isLoop);
	}

	public SongFilterView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Init();
	}

	public SongFilterView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		Init();
	}	
	
	public SongFilterView(Context context) 
	{
		
		super(context);
		Init();
	}
	
	private GridView GetGrid()
	{
		return grid;
	}

	private SimpleTabBar<SongFilter> GetTabs()
	{
		return tabs;
	}	
	
	/**
	 * Tabs are added before the grid, so they sit on top and the grid fills the space below.
	 */
	private void Init()
	{
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.color.songtree_background);
		
		SetupTabs();
		SetupGrid();
	}
	
	private void SetupGrid()
	{
		this.grid = new GridView(getContext());
		GetGrid().setOnItemClickListener(this);
		// Columns are at least 110dp and stretch to fill the row: a 360dp-wide view minus 8dp of
		// padding fits 3 columns (3×110 plus 2×4 spacing is 338dp), and these widen to use the
		// rest.
		GetGrid().setColumnWidth(RenderingUtils.DipToPix(110));
		GetGrid().setNumColumns(GridView.AUTO_FIT);
		GetGrid().setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

		GetGrid().setVerticalSpacing(RenderingUtils.DipToPix(4));
		GetGrid().setHorizontalSpacing(RenderingUtils.DipToPix(4));
		int padding = RenderingUtils.DipToPix(4);
		GetGrid().setPadding(padding, padding, padding, padding);		
		
		// Zero height with weight 1 lets the grid take all the height left under the tabs.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		layoutParams.weight = 1;
		GetGrid().setLayoutParams(layoutParams);
		
		addView(grid);
	}	
	
	private void SetupTabs()
	{
		tabs = new SimpleTabBar<SongFilter>(getContext());
		tabs.AddChoice(SongFilter.Instrument, "Instruments");
		tabs.AddChoice(SongFilter.Genre, "Genres");
		tabs.SetListener(this);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tabs.setLayoutParams(layoutParams);
		
		addView(tabs);	
	}

	@Override
	public void OnTabSelected(SongFilter selection) 
	{
		// A tab change reuses the current loop flag; only SetFilterType can change it.
		InternalSetFilterType(selection, isLoop);
	}
	
	public void SetFilterType(SongFilter filter, boolean loopFilter)
	{
		// Moves the tab highlight to match, then requests the list for the given type and loop
		// flag.
		tabs.SetSelection(filter);
		InternalSetFilterType(filter, loopFilter);
	}
	
	public void SetListener(Listener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Creates the adapter lazily on the first list, then clears and refills it on each reply;
	 * callers pass only non-null lists.
	 */
	private void PopulateAdapter(ArrayList<SongtreeApi.InstrumentInfo> instruments)
	{
		Log.d("", "FILTER populate adapter: " + (instruments == null ? "null" : instruments.size()));
		
		if(adapter  == null)
		{
			adapter = new FilterListItemAdapter(this.getContext(), new ArrayList<SongtreeApi.InstrumentInfo>());
			GetGrid().setAdapter(adapter);
		}
		
		adapter.clear();
		adapter.addAll(instruments);		
	}
}
