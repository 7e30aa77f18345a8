/*
 * Shows one song as a list row and keeps its play button in step with playback. SetSongInfo stores
 * the song, and RefreshView fills the titles, counters, badges and images from it. Images arrive
 * later through apiListener and go into the background or the round avatar. The row reports taps
 * to a SongListItemListener as Action values. After SetPlayer it listens to an AudioPlayer, whose
 * events move the play button between Normal, Waiting and Checked. While attached to a window the
 * row is registered with CommunityActivity.onSongInfoUpdated, so an updated copy of the same song
 * replaces sInfo and redraws the row.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateImageButton;
import com.taltabex.common.utils.Font;

public class SongListItem extends RelativeLayout implements View.OnClickListener, AudioPlayer.SongListener {

	/**
	 * Tells apiListener which view a received image belongs to: SongImage fills the background,
	 * Avatar fills the round member picture, and any other value is ignored.
	 */
	enum Image {
		Avatar,
		SongImage,

		none
	}

	/**
	 * Requests the row passes to its SongListItemListener through CallListener; onClick sends
	 * PLAY, DETAILS, ARTIST and SET_SONG_AVATAR.
	 */
	enum Action {
		PLAY,
		OVERDUB,
		DETAILS,
		ARTIST,
		SET_SONG_AVATAR
	}

	/**
	 * Receives the row's actions and decides, through IsSongItemPlaying, whether RefreshView shows
	 * the play button as Checked or Normal.
	 */
	public interface SongListItemListener {
		void OnSongItemAction(SongListItem item, Action action);

		boolean IsSongItemPlaying(SongListItem item);
	}

	private SongListItemListener listener = null;
	/**
	 * Song shown in this row. It is null until SetSongInfo, and RefreshView then leaves the views
	 * as inflated. delegate replaces it when an updated copy of the same song arrives.
	 */
	SongInfo sInfo = null;
	/**
	 * Receives the images that RefreshAvatar asks for; CancelAllRequests runs on it at each
	 * RefreshView and on detach.
	 */
	private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
		@Override
		void OnImageReceived(boolean done, String filepath, int id, Image image) {
			switch (image) {
				case SongImage: {
					if (done && filepath != null) {
						ImageView img = GetAvatarImage();
						// Clearing first makes the view reload even when the new path equals the
						// current one, since ImageView skips setImageURI with an unchanged Uri.
						img.setImageURI(null);
						img.setImageURI(Uri.parse(filepath));
					}
				}
				break;
				case Avatar: {
					if (done && filepath != null) {
						RoundedImageView img = GetAvatarImageButton();
						img.setImageURI(null);
						img.setImageURI(Uri.parse(filepath));
						// The downloaded avatar is stretched to fill its parent, replacing any
						// earlier layout params.
						img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
					}
				}
				break;
				default:
					break;
			}
		}
	};

	/**
	 * Player this row listens to; SetPlayer sets it and moves the listener registration from the
	 * old player to the new one.
	 */
	private AudioPlayer player = null;
	/**
	 * Follow marker drawn left of the user name; SetupFollowIcon gives it its bounds.
	 */
	private Drawable followIcon = null;

	public SongListItem(Context ctx) {
		super(ctx);
		Init(ctx);
	}

	public SongListItem(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		Init(ctx);
	}

	public SongListItem(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		Init(ctx);
	}

	/**
	 * Does nothing when no listener has been set.
	 */
	private void CallListener(Action action) {
		if (listener != null)
			listener.OnSongItemAction(this, action);
	}

	private Button FindButton(int id) {
		return (Button) findViewById(id);
	}

	private TextView FindTextView(int id) {
		return (TextView) findViewById(id);
	}

	private ImageView GetAvatarImage() {
		return (ImageView) findViewById(R.id.si_background);
	}

	private RoundedImageView GetAvatarImageButton() {
		RoundedImageView button = (RoundedImageView) findViewById(R.id.si_avatar);
		return button;
	}

	private TextView GetBadge() {
		return (TextView) findViewById(R.id.si_firstbadge);
	}

	private TristateImageButton GetPlayButton() {
		return (TristateImageButton) (findViewById(R.id.si_play));
	}

	private void HighlightLike(boolean highlight) {
		ImageView likes = (ImageView) findViewById(R.id.si_likes);
		if (likes == null) return;
		if (highlight) likes.setColorFilter(getResources().getColor(R.color.songtree_accent));
		else likes.setColorFilter(null);
	}

	/**
	 * Inflates the row layout into this view and wires the clickable parts to onClick. It then
	 * prepares the fonts and the three play button images and runs RefreshView, which with no song
	 * only cancels image requests.
	 */
	private void Init(Context ctx) {
		LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.songtree_song_info, this);

		setBackgroundResource(R.drawable.songtree_list_item_outer_bg);

		findViewById(R.id.si_play).setOnClickListener(this);
		findViewById(R.id.si_avatar).setOnClickListener(this);
		findViewById(R.id.si_avatar_overlay).setOnClickListener(this);
		findViewById(R.id.relativeLayout3).setOnClickListener(this);

		// Padding is cleared after setBackgroundResource because a background drawable with
		// padding sets that padding on the view.
		setPadding(0, 0, 0, 0);

		SetupFollowIcon();
		FindTextView(R.id.si_avatar_badge_icon).setTypeface(Font.Awesome(getContext()));
		GetPlayButton().SetDrawableResource(Tristate.State.Normal, R.drawable.play_stream);
		GetPlayButton().SetDrawableResource(Tristate.State.Waiting, R.drawable.wait_stream);
		GetPlayButton().SetDrawableResource(Tristate.State.Checked, R.drawable.pause_stream);

		TextView tv = (TextView) findViewById(R.id.si_bookmarked);
		tv.setTypeface(Font.Awesome(getContext()));
		tv = (TextView) findViewById(R.id.si_avatar_overlay);
		tv.setTypeface(Font.Awesome(getContext()));

		RefreshView();
	}

	/**
	 * Requests the round avatar from member_avatar first. It tries the song avatar only when that
	 * call returns false and member_avatar is null or the text "null". It shows default_avatar
	 * only when that second call also returns false. The background always asks for the song
	 * avatar and shows default_avatar when GetImage returns false.
	 */
	private void RefreshAvatar() {
		// fall back to the song avatar when the member has no avatar of its own
		if (!SongtreeApi.GetImage(sInfo.member_avatar, sInfo.memberId, apiListener, Image.Avatar) && (sInfo.member_avatar == null || "null".equals(sInfo.member_avatar))) {
			if (!SongtreeApi.GetImage(sInfo.avatar, sInfo.memberId, apiListener, Image.Avatar)) {
				RoundedImageView img = GetAvatarImageButton();
				img.setImageResource(R.drawable.default_avatar);
			}
		}
		if (!SongtreeApi.GetImage(sInfo.avatar, sInfo.memberId, apiListener, Image.SongImage)) {
			GetAvatarImage().setImageResource(R.drawable.default_avatar);
		}


	}

	/**
	 * Rebinds every view from sInfo; Init, SetSongInfo and delegate call it. CancelAllRequests
	 * runs first, even when sInfo is null, before RefreshAvatar requests the new song's images.
	 */
	private void RefreshView() {
		apiListener.CancelAllRequests();

		if (sInfo == null) {
			return;
		}

		FindTextView(R.id.si_title).setText(sInfo.name);
		// A known original artist adds " (Artist cover)"; a null artist or the text "null" leaves
		// a single space.
		FindTextView(R.id.si_original_artist).setText(sInfo.originalArtist != null && !"null".equals(sInfo.originalArtist) ?
				" (" + sInfo.originalArtist + " cover)" : " ");
		FindTextView(R.id.si_user).setText(sInfo.screenname);
		FindTextView(R.id.si_date).setText(TimeHelper.TimeDistanceFromNow(sInfo.dateAdded));
		FindTextView(R.id.si_length).setText(TimeHelper.HumanizeDuration(sInfo.length));

		RefreshFirstBadge();
		RefreshFeaturedContestBadge();

		SetPlayCount(sInfo.playCount);
		SetNumLikes(sInfo.numLikes);
		HighlightLike(sInfo.myLike == SongtreeApi.SongRating.Like);
		SetNumComments(sInfo.numComments);
		SetNumOffspring(sInfo.descendants, sInfo.parentid != 0);
		ShowBookmarkedIcon(sInfo.favorite);
		SetGenreBadge(sInfo.genre);
		SetInstrumentBadge(sInfo.instrument);

		RefreshAvatar();

		// The listener, not player, decides the button state here; with no listener the button
		// shows Normal.
		Tristate.State state = (listener != null && listener.IsSongItemPlaying(this)) ? Tristate.State.Checked : Tristate.State.Normal;
		SetPlayButtonState(state);

		if (sInfo.following) {
			// setCompoundDrawables draws the drawable at its own bounds, which is why
			// SetupFollowIcon sets them to 11dp square.
			FindTextView(R.id.si_user).setCompoundDrawables(followIcon, null, null, null);
			FindTextView(R.id.si_user).setCompoundDrawablePadding(RenderingUtils.DipToPix(3));
		} else FindTextView(R.id.si_user).setCompoundDrawables(null, null, null, null);

		// songs of subtype 10 have no playable stream
		int v = (sInfo.subtype == 10) ? INVISIBLE : VISIBLE;
		// INVISIBLE rather than GONE keeps the space of the button and the length, so the rest of
		// the row does not shift.
		GetPlayButton().setVisibility(v);
		FindTextView(R.id.si_length).setVisibility(v);
	}

	/**
	 * Hides the badge when genre is empty or equals "null" in any letter case; genre must not be
	 * null.
	 */
	private void SetGenreBadge(String genre) {
		FindTextView(R.id.si_genre_badge).setText(genre);

		boolean empty = genre.isEmpty() || genre.equalsIgnoreCase("null");
		FindTextView(R.id.si_genre_badge).setVisibility(empty ? GONE : VISIBLE);
	}

	/**
	 * Same rule as SetGenreBadge: empty or "null" text hides the instrument badge.
	 */
	private void SetInstrumentBadge(String instr) {
		FindTextView(R.id.si_instrument_badge).setText(instr);

		boolean empty = instr.isEmpty() || instr.equalsIgnoreCase("null");
		FindTextView(R.id.si_instrument_badge).setVisibility(empty ? GONE : VISIBLE);
	}

	/**
	 * The counter setters share one rule: a zero count hides both the icon and its number. For
	 * example, 0 comments hides both, and 3 shows "3".
	 */
	private void SetNumComments(int comments) {
		findViewById(R.id.si_comments_number).setVisibility(comments == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.si_comments).setVisibility(comments == 0 ? View.GONE : View.VISIBLE);
		String ncomments = Integer.toString(comments);
		FindTextView(R.id.si_comments_number).setText(ncomments);
	}

	private void SetNumLikes(int likes) {
		findViewById(R.id.si_likes_number).setVisibility(likes == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.si_likes).setVisibility(likes == 0 ? View.GONE : View.VISIBLE);
		String slikes = Integer.toString(likes);
		FindTextView(R.id.si_likes_number).setText(slikes);
	}

	/**
	 * Unlike the other counters, the icon stays visible with zero offspring when the song is a
	 * remix (parentid not 0). For example, offspring 0 with parentid 7 shows the icon without a
	 * number.
	 */
	private void SetNumOffspring(int offspring, boolean isRemix) {
		findViewById(R.id.si_offspring_number).setVisibility(offspring == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.si_offspring).setVisibility(offspring == 0 && !isRemix ? View.GONE : View.VISIBLE);
		String soffspring = Integer.toString(offspring);
		FindTextView(R.id.si_offspring_number).setText(soffspring);
	}

	private void SetPlayCount(int playcount) {
		findViewById(R.id.si_playcount_number).setVisibility(playcount == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.si_playcount).setVisibility(playcount == 0 ? View.GONE : View.VISIBLE);
		String splaycount = Integer.toString(playcount);
		FindTextView(R.id.si_playcount_number).setText(splaycount);
	}

	private void SetupFollowIcon() {
		this.followIcon = getResources().getDrawable(R.drawable.follow_icon);
		int iconSize = RenderingUtils.DipToPix(11);
		followIcon.setBounds(0, 0, iconSize, iconSize);
	}

	/**
	 * Registered in onAttachedToWindow and removed in onDetachedFromWindow. An update for another
	 * song id is ignored. An update for the same id keeps the old positionInSongList, replaces
	 * sInfo and redraws the whole row.
	 */
	CommunityActivity.SongInfoDelegate delegate = new CommunityActivity.SongInfoDelegate() {
		@Override
		public void songInfoUpdated(SongInfo s) {
			if (SongListItem.this.sInfo.id != s.id) return;
			s.positionInSongList = SongListItem.this.sInfo.positionInSongList;
			SongListItem.this.sInfo = s;
			SongListItem.this.RefreshView();
		}
	};


	/**
	 * Shows at most one badge, in this priority: contest, then featured (featuredLevel above 0),
	 * then remix. With none of them the container is hidden and its background is left unchanged.
	 * A contest song reads Winner when contestWinner equals its own id, else Closed when
	 * isClosedSong is set, else Contest.
	 */
	void RefreshFeaturedContestBadge() {
		View eCont = findViewById(R.id.si_avatar_badge);
		Font.Awesome(getContext());
		TextView eIcon = FindTextView(R.id.si_avatar_badge_icon);
		TextView eText = FindTextView(R.id.si_avatar_badge_text);

		int bgRes;
		if (sInfo.isContest) {
			eCont.setVisibility(View.VISIBLE);
			eIcon.setText(R.string.fa_trophy);
			eText.setText(sInfo.contestWinner == sInfo.id ? "Winner" : sInfo.isClosedSong ? "Closed" : "Contest");
			bgRes = R.drawable.songtree_contest_badge;
		} else if (sInfo.featuredLevel > 0) {
			eCont.setVisibility(View.VISIBLE);
			eIcon.setText(R.string.fa_star);
			eText.setText("Featured");
			bgRes = R.drawable.songtree_featured_badge;
		} else if (sInfo.isRemix) {
			eCont.setVisibility(View.VISIBLE);
			eIcon.setText(R.string.fa_sliders);
			eText.setText("Remix");
			bgRes = R.drawable.songtree_remix_badge;
		} else {
			eCont.setVisibility(View.GONE);
			return;
		}

		eCont.setBackgroundResource(bgRes);
	}

	/**
	 * Only tags[0] is shown; an empty tags array hides the badge.
	 */
	void RefreshFirstBadge() {
		if (sInfo.tags.length <= 0) {
			GetBadge().setVisibility(GONE);
			return;
		}
		GetBadge().setVisibility(VISIBLE);
		SongtreeBadges.SetupTextView(GetBadge(), sInfo.tags[0]);
	}

	public void SetListener(SongListItemListener listener) {
		this.listener = listener;
	}

	/**
	 * Normal, Waiting and Checked select the play, wait and pause images that Init set up.
	 */
	public void SetPlayButtonState(Tristate.State state) {
		GetPlayButton().SetState(state);
	}

	@Override
	public void SetPlayer(AudioPlayer p) {
		if (player != null && player != p) player.RemoveSongListener(this);
		player = p;
		if (player == null) return;
		player.AddSongListener(this);
		Tristate.State state = (GetSongInfo() != null && player.IsPlaying(GetSongInfo())) ? Tristate.State.Checked : Tristate.State.Normal;
		SetPlayButtonState(state);
	}

	public void SetSongInfo(SongInfo s) {
		sInfo = s;
		RefreshView();
	}

	/**
	 * Shows or hides the settings background, the settings view and the avatar overlay together;
	 * the current song goes to the settings only when showing.
	 */
	public void ShowSongSettings(boolean show) {
		RelativeLayout background = (RelativeLayout) findViewById(R.id.si_settings_layout);
		SongSettingsView settings = (SongSettingsView) findViewById(R.id.song_settings);
		TextView si_avatar_overlay = (TextView) findViewById(R.id.si_avatar_overlay);

		background.setVisibility(show ? VISIBLE : GONE);
		settings.setVisibility(show ? VISIBLE : GONE);
		si_avatar_overlay.setVisibility((show ? VISIBLE : GONE));

		if (show) settings.SetSongInfo(sInfo);
	}

	@Override
	public void OnAudioPlayerSongEvent(AudioPlayer p, AudioPlayer.Event event, SongInfo song) {
		// Events about other songs are dropped, and all events while the row has no song.
		if (GetSongInfo() == null || GetSongInfo().id != song.id) return;

		Tristate.State state;
		switch (event) {
			case Playcount:
				GetSongInfo().playCount = song.playCount;
				SetPlayCount(song.playCount);
				return;
			case Started:
				state = Tristate.State.Checked;
				break;
			case Pausing:
			case Stopping:
				if (song.id == GetSongInfo().id) state = Tristate.State.Normal;
				else return;
				break;
			case Error:
			case Destroying:
				state = Tristate.State.Normal;
				break;
			default:
				return;
		}
		SetPlayButtonState(state);
	}

	private void ShowBookmarkedIcon(boolean show) {
		findViewById(R.id.si_bookmarked).setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * When this song is playing, pauses it and shows Normal at once. Otherwise it shows Waiting
	 * only if Play returns true, and a later Started event turns the button to Checked.
	 */
	private void TogglePlayback() {
		if (player == null || GetSongInfo() == null) return;

		if (player.IsPlaying(GetSongInfo())) {
			Log.i("", "AP - toggle playback: is playing, so pause it!");

			SetPlayButtonState(Tristate.State.Normal);
			player.Pause();
		} else {
			Log.i("", "AP - toggle playback: IS PAUSED, so start play!");
			if (player.Play(GetSongInfo())) SetPlayButtonState(Tristate.State.Waiting);
		}
	}

	// interface implement for song tree view ***************************************************************
	@Override
	public AudioPlayer GetPlayer() {
		return player;
	}

	@Override
	public SongInfo GetListenedSong() {
		return GetSongInfo();
	}

	// ******************************************************************************************************

	public SongSettingsView GetSettingsView() {
		return (SongSettingsView) findViewById(R.id.song_settings);
	}

	// getters **********************************************************************************************
	public SongInfo GetSongInfo() {
		return sInfo;
	}

	/**
	 * Reads the settings view's visibility as ShowSongSettings left it.
	 */
	public boolean IsShowingSettings() {
		View settings = findViewById(R.id.song_settings);
		return settings.getVisibility() == VISIBLE;
	}

	@Override
	public void onClick(View v) {
		Action action = null;

		switch (v.getId()) {
			case R.id.relativeLayout3: {
				action = Action.DETAILS;
				CallListener(action);
				if (player != null && player.IsPlaying()) return;
			}
			case R.id.si_play:
				action = Action.PLAY;
				break;
			case R.id.si_avatar:
			case R.id.si_user: {
				action = Action.ARTIST;
				break;
			}
			case R.id.si_avatar_overlay:
				action = Action.SET_SONG_AVATAR;
				break;
		}

		if (action != null) CallListener(action);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		CommunityActivity.onSongInfoUpdated.add(delegate);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Image requests are cancelled along with the delegate removal.
		apiListener.CancelAllRequests();
		CommunityActivity.onSongInfoUpdated.remove(delegate);
	}
}
