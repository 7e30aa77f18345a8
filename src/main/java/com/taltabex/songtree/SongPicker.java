/*
 * Lets the user pick a song by swiping through full-page SongDetailView pages. A SongFilterView
 * covers the pager until a filter is chosen; Populate then resets paging and asks SongtreeApi for
 * the first page. Each received page is appended to the adapter. Selecting a page plays its song
 * and, near the end of the list, fetches the next page. The alreadyRequestedMoreSongs and
 * noMoreSongs flags keep RequestMoreSongs from asking again while a page is awaited or after the
 * last one.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;
import java.util.List;

public class SongPicker extends FrameLayout implements SongFilterView.Listener {
	private AudioPlayer player = null;
	private SongDetailView.Listener detailListener = null;
	/**
	 * Query for the song list; pagingStart advances by each received page size, so the next
	 * request continues after the last song.
	 */
	private SongtreeApi.SongListParams params = new SongtreeApi.SongListParams();
	/**
	 * Set while a page is awaited and cleared when a non-null list arrives.
	 */
	private boolean alreadyRequestedMoreSongs = false;
	/**
	 * Set once a page comes back shorter than pageSize; it stops further requests until Populate
	 * clears it.
	 */
	private boolean noMoreSongs = false;

	private ViewPager picker = null;
	private SongFilterView filter = null;
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			Log.d("", "PAGER - on page selected: " + position);
			if (player != null) player.Play(adapter.GetItem(position));
			// Prefetches when within five of the end: with 20 songs, selecting position 15 or
			// later asks for the next page.
			if (position >= (adapter.getCount() - 5)) RequestMoreSongs();
		}
	};

	SongtreeApi.RequestListener apiRequestListener = new SongtreeApi.RequestListener() {
		@Override
		void OnSongListReceived(List<SongInfo> songList, SongtreeApi.SongListParams params, int size) {
			Log.i("", "PAGER - got new songs");
			if (songList == null) {
				Toast.makeText(getContext(), "Error getting song list", Toast.LENGTH_SHORT).show();
				return;
			}
			// A short page marks the end; for example, 12 songs with pageSize 20 sets noMoreSongs.
			if (size == 0 || size < params.pageSize) noMoreSongs = true;

			// Only the first batch into an empty adapter starts playback here; onPageSelected
			// starts later songs.
			if (adapter.getCount() == 0 && player != null && !songList.isEmpty()) player.Play(songList.get(0));

			adapter.addAll(songList);
			alreadyRequestedMoreSongs = false;
			// Advanced by the received size, for example from 0 to 20 after the first full page.
			SongPicker.this.params.pagingStart += size;
		}
	};

	private SongDetailsPageAdapter adapter;

	public SongPicker(Context context) {
		super(context);

		picker = new ViewPager(getContext());
		picker.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		adapter = new SongDetailsPageAdapter(getContext());
		picker.setAdapter(adapter);
		picker.addOnPageChangeListener(pageChangeListener);
		addView(picker);

		// The filter view is added after the pager, so it is drawn over it until
		// OnSongFilterSelected hides it.
		filter = new SongFilterView(getContext());
		filter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		filter.SetFilterType(SongFilter.Genre, false);
		filter.SetListener(this);
		addView(filter);
	}

	/**
	 * Same setup as the one-argument constructor.
	 */
	public SongPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		picker = new ViewPager(getContext());
		picker.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		adapter = new SongDetailsPageAdapter(getContext());
		picker.setAdapter(adapter);
		picker.addOnPageChangeListener(pageChangeListener);
		addView(picker);

		filter = new SongFilterView(getContext());
		filter.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		filter.SetFilterType(SongFilter.Genre, false);
		filter.SetListener(this);
		addView(filter);
	}

	/**
	 * Starts a fresh list sorted by Date, 20 songs per page from 0. Setting
	 * alreadyRequestedMoreSongs before the request keeps onPageSelected from sending a second one
	 * while the first page loads.
	 */
	private void Populate(SongFilter type, String val, boolean isLoop) {
		params.sort = SongSort.Date;
		params.filter = type;
		params.filterValue = val;
		params.avatarSize = RenderingUtils.DipToPix(350);
		params.pageSize = 20;
		params.pagingStart = 0;

		apiRequestListener.CancelAllRequests();
		adapter.clear();
		noMoreSongs = false;
		alreadyRequestedMoreSongs = true;
		SongtreeApi.GetSongsList(params, apiRequestListener);

	}

	private void RequestMoreSongs() {
		if (noMoreSongs || alreadyRequestedMoreSongs) return;

		Log.i("", "PAGER - requested more songs");
		alreadyRequestedMoreSongs = true;
		SongtreeApi.GetSongsList(params, apiRequestListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		apiRequestListener.CancelAllRequests();
	}

	@Override
	public void OnSongFilterSelected(String filterVal, SongFilter type, boolean isLoop) {
		Populate(type, filterVal, isLoop);
		filter.setVisibility(GONE);
	}

	public void SetPlayer(AudioPlayer player) {
		this.player = player;
	}

	public void SetSongDetailListener(SongDetailView.Listener l) {
		detailListener = l;
	}

	public void ShowFilter() {
		filter.setVisibility(VISIBLE);
	}

	/**
	 * Adapter whose page keys are SongInfo objects rather than views. mBindedViews maps a position
	 * to its shown SongDetailView. mDiscardedViews holds the views that destroyItem removed, for
	 * reuse by instantiateItem.
	 */
	private class SongDetailsPageAdapter extends PagerAdapter {
		private final List<SongDetailView> mDiscardedViews = new ArrayList<>();
		private final SparseArray<SongDetailView> mBindedViews = new SparseArray<>();
		private final ArrayList<SongInfo> mItems = new ArrayList<>();
		Context ctx;

		public SongDetailsPageAdapter(Context ctx) {
			this.ctx = ctx;
		}

		public SongInfo GetItem(int pos) {
			return mItems.get(pos);
		}

		/**
		 * Unlike addAll, clear and remove, add does not call notifyDataSetChanged.
		 */
		public void add(SongInfo item) {
			mItems.add(item);
		}

		public void addAll(List<SongInfo> items) {
			mItems.addAll(items);
			notifyDataSetChanged();
		}

		public void clear() {
			mItems.clear();
			notifyDataSetChanged();
		}

		/**
		 * Moves the view at this position into the reuse pool; a position with no bound view is
		 * ignored.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			SongDetailView view = mBindedViews.get(position);
			if (view != null) {
				mDiscardedViews.add(view);
				mBindedViews.remove(position);
				container.removeView(view);
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		/**
		 * Returns the song's current index, or POSITION_NONE when it is no longer in mItems, for
		 * example after clear, so the pager destroys that page.
		 */
		@Override
		public int getItemPosition(Object obj) {
			SongInfo sInfo = (SongInfo) obj;
			if (mItems.contains(sInfo)) {
				return mItems.indexOf(sInfo);
			} else {
				return POSITION_NONE;
			}
		}

		public void initView(SongDetailView v, SongInfo sInfo, int position) {
			v.SetPlayer(player);
			v.SetListener(detailListener);
			v.SetSongInfo(sInfo);
		}

		/**
		 * Reuses a discarded view when one exists, otherwise builds one with Init(true). It then
		 * binds the song at this position and returns the song as the page key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SongDetailView view;
			if (!mDiscardedViews.isEmpty()) {
				view = mDiscardedViews.remove(0);
			} else {
				view = new SongDetailView(ctx);
				view.Init(true);
			}

			SongInfo item = mItems.get(position);

			initView(view, item, position);

			mBindedViews.append(position, view);
			container.addView(view, 0);
			return item;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == mBindedViews.get(mItems.indexOf(obj));
		}

		public SongInfo remove(int position) {
			SongInfo item = mItems.remove(position);
			notifyDataSetChanged();
			return item;
		}
	}
}
