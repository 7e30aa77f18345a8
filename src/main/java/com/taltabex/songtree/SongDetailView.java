/*
 * Shows one song's details and lets the user act on it: a caller runs Init once to inflate either
 * the card or the full layout and wire the listeners, then passes song data through SetSongInfo
 * and a shared AudioPlayer through SetPlayer. A refresh first fetches the signed-in user's info
 * when a token exists but none is cached, then DoRefreshView cancels pending API requests and
 * redraws the fields, starting follow-up fetches for avatar, waveform, solo track and remix
 * relations. API replies and player events come back through listener objects that update buttons
 * and text in place, while clicks and settings changes reach the owner as Action values. The
 * current song lives in songActions.sInfo, shared with the rating, repost and bookmark helpers.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.CounterTextButton;
import com.taltabex.common.FlowLayout;
import com.taltabex.common.Intents;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.TimeHelper;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateButton;
import com.taltabex.common.TristateImageButton;
import com.taltabex.common.utils.Font;
import com.taltabex.common.utils.nTrackUtils;
import com.taltabex.diapason.DiapasonApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the click, seek-bar, player and settings callbacks itself; the solo track uses
 * separate inner listeners so its events update only the solo controls.
 */
public class SongDetailView extends RelativeLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AudioPlayer.SongListener,
        SongSettingsView.Listener {

    /**
     * Events reported to the owner through Listener; Invalid is used inside onClick to mean the
     * click needs no report.
     */
    public enum Action {
        Invalid,
        Artist,
        Title,
        Play,
        Seek,
        SongUpdated,
        Overdub,
        Invite,
        SoloPlay,
        SoloSeek,
        SoloOverdub,
        Tree,
        SongError,
        Deleted,
        Likers,
    }

    /**
     * Receives user actions and song state changes; the view passes itself so one owner can serve
     * several of these views.
     */
    public interface Listener {
        void OnSongDetailEvent(SongDetailView self, Action action);
    }

    public SongDetailView(Context context) {
        super(context);
    }

    public SongDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SongDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Listener listener = null;
    /**
     * Null until SetPlayer is called; this view and soloSongListener register on it to follow
     * playback.
     */
    private AudioPlayer player = null;
    private boolean isCardMode = false;
    /**
     * Makes Init run only once, so the layout is not inflated a second time into this view.
     */
    private boolean initCalled = false;
    /**
     * Tint filters built in Init from the highlight and accent colours, drawn over the button
     * image with SRC_ATOP.
     */
    private PorterDuffColorFilter activeRatingBtnFilter;
    private PorterDuffColorFilter clickedRatingBtnFilter;
    /**
     * Created in Init and holds the current song in sInfo; most methods dereference it, so Init
     * must run before any song is set or any click arrives.
     */
    SongActions songActions;

    /**
     * The result is stored as the parent when this song is a remix, or as the official remix when
     * this song adopted one; otherwise it is dropped. The InvalidSong check covers a reply
     * arriving after the song became invalid; a failed fetch (null) is dropped too.
     */
    private SongtreeApi.RequestListener remixApiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnSongInfoRetrieved(SongInfo sinfo) {
            if (songActions.InvalidSong() || sinfo == null)
                return;
            if (GetSongInfo().isRemix) {
                parentSongInfo = sinfo;
            } else if (GetSongInfo().remixAdopted != 0) {
                officialRemix = sinfo;
            } else {
                return;
            }
            // Redraws the remix area only after one of the two fields is filled, because
            // RefreshRemixViews reads parentSongInfo or officialRemix.
            RefreshRemixViews();
        }
    };
    /**
     * Signed-in user's info cached between refreshes; null makes RefreshView fetch it again, and
     * any generic API result clears it so user-dependent state such as pending remix requests is
     * reloaded.
     */
    UserInfo myUserInfo = null;
    /**
     * Both are reset to null by CheckRemixStatus and filled by remixApiListener; which one is set
     * depends on whether the song is a remix or has adopted one.
     */
    SongInfo parentSongInfo = null;
    SongInfo officialRemix = null;
    /**
     * When true and the song has an adopted remix, playback and the waveform use the song's
     * original audio fields instead of the remix audio; reset when SetSongInfo receives a
     * different song.
     */
    boolean listenToHiddenOriginal = false;

    private ImageView GetAvatarView() {
        return (ImageView) findViewById(R.id.avatar);
    }


    /**
     * Toggles adoption: if the parent's adopted remix is already this song it sends 0 to clear it,
     * otherwise it sends this song's id; e.g. parent remixAdopted 42 and this id 42 sends 0. Does
     * nothing until the parent info has arrived.
     */
    View.OnClickListener officialToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (parentSongInfo == null) return;
            SongtreeApi.SetOfficialRemix(parentSongInfo.remixAdopted == GetSongInfo().id ? 0 : GetSongInfo().id,
                    GetSongInfo().parentid, SongtreeApi.GetUserToken(), apiListener);
        }
    };

    /**
     * Shared reply handler for most API calls from this view; DoRefreshView cancels its pending
     * requests before issuing new ones, so requests from an earlier refresh are cancelled.
     */
    private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {

        @Override
        void OnGenericRequestResult(String[] params, String result) {
            Log.d("SongDetailView", params[0] + " -> " + result);
            // Clearing the cached user makes RefreshView fetch it again, so the redraw sees the
            // server-side result of the request.
            myUserInfo = null;
            RefreshView();
        }

        @Override
        void OnImageReceived(boolean success, String path, int songid) {
            if (!success || path == null) {
                // Falls back to the bundled default avatar when the download failed or gave no
                // path.
                GetAvatarView().setImageResource(R.drawable.default_avatar);
                return;
            }
            // Clearing the URI first makes the ImageView reload even when the new path equals the
            // previous one, since ImageView skips reloading for an equal Uri.
            GetAvatarView().setImageURI(null);
            GetAvatarView().setImageURI(Uri.parse(path));
        }

        @Override
        void OnRatingPosted(SongtreeApi.SongRating rating, VoteInfo vi) {
            // ProcessRating receives both rating buttons; when it returns false no refetch
            // follows, otherwise the song is requested again and arrives in OnSongInfoRetrieved.
            if (!songActions.ProcessRating(rating, vi, GetLikeButton(), GetHideButton(), true, this))
                return;
            songActions.RequestUpdatedSongInfo(apiListener);
        }

        @Override
        void OnRepostPosted(int result) {
            // A result of -1 only resets the button; 1 means reposted and any other value means
            // not reposted.
            if (result == -1) GetRepostButton().SetState(Tristate.State.Normal);
            else {
                // Adjusts the count only when the reposted flag actually changes, so a repeated
                // reply does not count twice; e.g. flag false, result 1 and count 4 becomes 5.
                if (songActions.sInfo.isRepostedByMe != (result == 1))
                    songActions.sInfo.repostCount += result == 1 ? 1 : -1;
                songActions.sInfo.isRepostedByMe = result == 1;
                GetRepostButton().SetCounterValue(songActions.sInfo.repostCount);
                GetRepostButton().SetState(result == 1 ? Tristate.State.Checked : Tristate.State.Normal);
            }
        }

        @Override
        void OnSongBookmarked(boolean success, boolean bookmarked) {
            if (!success) {
                Toast.makeText(getContext(), "Cannot bookmark this song!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Shows the server's bookmarked flag, then refetches so sInfo.favorite matches it on
            // the next refresh.
            GetFavoriteButton().SetChecked(bookmarked);
            songActions.RequestUpdatedSongInfo(apiListener);
        }

        @Override
        void OnSongInfoRetrieved(SongInfo sInfo) {
            if (sInfo == null) {
                Toast.makeText(getContext(), "Can't get song info, please check your connection", Toast.LENGTH_SHORT).show();
                return;
            }
            // An invalid song is still passed on to SetSongInfo after the owner hears SongError.
            if (!sInfo.valid && listener != null)
                listener.OnSongDetailEvent(SongDetailView.this, Action.SongError);
            SetSongInfo(sInfo);
        }

        @Override
        void OnUserInfoReceived(int error, UserInfo uinfo) {
            // The user is cached only for an error-free, valid reply; either way the view is
            // redrawn, so a failed lookup still shows the song without user-specific state.
            if (error == 0 && uinfo != null && uinfo.valid) {
                myUserInfo = uinfo;
            }
            DoRefreshView();
        }
    };


    /**
     * Loads the main waveform image; kept apart from apiListener because that listener's
     * OnImageReceived sets the avatar.
     */
    private SongtreeApi.RequestListener waveformDownloadListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean success, String path, int imageTag) {
            if (success && path != null) {
                Log.i("", "downloaded wave: " + path);
                GetWaveform().SetProgressDrawable(path);
            } else {
                Log.e("", "download waveform failed");
            }
        }
    };

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow, so updates broadcast
     * elsewhere reach only attached views.
     */
    CommunityActivity.SongInfoDelegate delegate = new CommunityActivity.SongInfoDelegate() {
        @Override
        public void songInfoUpdated(SongInfo sInfo) {
            // Ignores updates for any other song.
            if (songActions.sInfo.id != sInfo.id)
                return;
            // Copies the list position across so replacing sInfo does not lose it.
            sInfo.positionInSongList = songActions.sInfo.positionInSongList;
            songActions.sInfo = sInfo;
            RefreshView();
        }
    };


    /**
     * Two-step refresh: with a token but no cached user it requests the user first and
     * OnUserInfoReceived calls DoRefreshView; otherwise it redraws at once, dropping any cached
     * user once the token is gone.
     */
    void RefreshView() {
        if (SongtreeApi.HaveUserToken() && myUserInfo == null) {
            SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), -1, apiListener);
        } else {
            if (!SongtreeApi.HaveUserToken()) myUserInfo = null;
            DoRefreshView();
        }
    }


    /**
     * True only when both the user and a valid parent song are known and the user owns the parent.
     */
    private boolean ParentSongIsMine() {
        return (myUserInfo != null && SongInfo.Valid(parentSongInfo) && myUserInfo.id == parentSongInfo.memberId);
    }

    private boolean AdoptionRequestPending() {
        // No song, no user, or a missing or empty request list means nothing is pending.
        if (songActions.InvalidSong() ||
                myUserInfo == null || myUserInfo.remixToAsk == null ||
                myUserInfo.remixToAsk.length == 0)
            return false;
        // remixToAsk holds song ids as strings, so the current id is compared as text; e.g. id 17
        // matches the entry "17".
        for (int i = 0; i < myUserInfo.remixToAsk.length; i++)
            if (myUserInfo.remixToAsk[i].equals(Integer.toString(songActions.sInfo.id)))
                return true;
        return false;
    }

    private boolean IsRemix() {
        return SongInfo.Valid(songActions.sInfo) && songActions.sInfo.isRemix;
    }

    private boolean IsOfficialRemix() {
        // A remix is official when its parent's adopted remix id equals this song's id.
        return IsRemix() && SongInfo.Valid(parentSongInfo) && parentSongInfo.remixAdopted == songActions.sInfo.id;
    }

    private boolean MustListenToHiddenOriginal() {
        return !songActions.InvalidSong() && songActions.sInfo.remixAdopted != 0 && listenToHiddenOriginal;
    }

    /**
     * Builds a separate SongInfo from the stored JSON and swaps in the original file, length and
     * image, so switching to the original leaves sInfo untouched.
     */
    private SongInfo GetSongToPlay() {
        if (MustListenToHiddenOriginal()) {
            SongInfo result = SongInfo.FromJSONString(songActions.sInfo.json);
            result.filename = songActions.sInfo.originalUrl;
            result.length = songActions.sInfo.originalLength;
            result.image = songActions.sInfo.originalImage;
            return result;
        }
        return songActions.sInfo;
    }

    private String GetWaveformToDisplay() {
        if (MustListenToHiddenOriginal()) {
            return GetSongInfo().originalImage;
        }
        return GetSongInfo().image;
    }

    /**
     * Cancels outstanding requests first, then fills the fields from sInfo. Card mode stops after
     * the shared fields; the date, settings, contest banner, overdub banner, likers, remix views
     * and the subtype rule are handled only in the full layout.
     */
    void DoRefreshView() {
        CancelAllApiRequests();
        if (songActions.InvalidSong())
            return;

        GetTreeView().SetSongInfo(GetSongInfo(), myUserInfo);
        Log.d("", "LIKE - refresh view");
        FindTextView(R.id.artist).setText(songActions.sInfo.screenname);
        FindTextView(R.id.title).setText(songActions.sInfo.name);
        // A null reference or the literal text "null" both mean there is no original artist.
        if (songActions.sInfo.originalArtist != null && !songActions.sInfo.originalArtist.equals("null"))
            FindTextView(R.id.original_artist).setText(" (".concat(songActions.sInfo.originalArtist).concat(" cover)"));
        else
            FindTextView(R.id.original_artist).setText("");
        SetLengthText(TimeHelper.HumanizeDuration(songActions.sInfo.length));

        // SetBadgeText hides a badge whose value is empty, "null", "0" or "-0", so an unset bpm
        // disappears.
        SetBadgeText(R.id.genre_badge, songActions.sInfo.genre, "");
        SetBadgeText(R.id.instrument_badge, songActions.sInfo.instrument, "");
        SetBadgeText(R.id.bpm_badge, songActions.sInfo.bpm, "Bpm");
        SetBadgeText(R.id.key_badge, songActions.sInfo.musickey, "");

        PopulateInstWanted();
        SetRecordButton(R.id.rec, songActions.sInfo);
        // The avatar reply goes to apiListener and the waveform reply to waveformDownloadListener,
        // so the two images land in the right views.
        SongtreeApi.GetImage(songActions.sInfo.avatar, songActions.sInfo.id, apiListener);
        SongtreeApi.GetImage(GetWaveformToDisplay(), songActions.sInfo.id, waveformDownloadListener);
        SetPlayButtonState((player != null && player.IsPlaying(GetSongInfo())) ?
                Tristate.State.Checked : Tristate.State.Normal);
        songActions.HighlightRatingButtons(songActions.sInfo.myLike, GetLikeButton(), GetHideButton());
        GetRepostButton().SetState(songActions.sInfo.isRepostedByMe ? Tristate.State.Checked : Tristate.State.Normal);
        GetRepostButton().SetCounterValue(songActions.sInfo.repostCount);
        GetLikeButton().SetCounterValue(songActions.sInfo.numLikes);
        GetFavoriteButton().SetChecked(songActions.sInfo.favorite);
        // Notes that are null, empty or "null" hide the description; otherwise CommentInfoView
        // renders them as HTML with the main colour.
        if (songActions.sInfo.notes == null || songActions.sInfo.notes.isEmpty() || songActions.sInfo.notes.equalsIgnoreCase("null")) {
            FindTextView(R.id.song_description).setText("");
            FindTextView(R.id.song_description).setVisibility(View.GONE);
        } else {
            FindTextView(R.id.song_description).setText(songActions.sInfo.notes);
            CommentInfoView.setTextViewHTML(FindTextView(R.id.song_description), songActions.sInfo.notes, getResources().getColor(R.color.songtree_main));
        }

        // A followed artist gets a 15dp icon before the name; setCompoundDrawables needs explicit
        // bounds, hence setBounds.
        if (songActions.sInfo.following) {
            Drawable d = getResources().getDrawable(R.drawable.follow_icon);
            int dipSize = RenderingUtils.DipToPix(15);
            d.setBounds(0, 0, dipSize, dipSize);
            FindTextView(R.id.artist).setCompoundDrawables(d, null, null, null);
            FindTextView(R.id.artist).setCompoundDrawablePadding(RenderingUtils.DipToPix(3));
        }
        else {
            FindTextView(R.id.artist).setCompoundDrawables(null, null, null, null);
        }

        // Progress restarts at zero; the player's Progress events move it again if this song is
        // playing.
        GetWaveform().setProgress(0);
        // A nonzero soloTrack is fetched through soloRequestsListener and the solo button shown;
        // otherwise the solo button and panel are hidden.
        if (songActions.sInfo.soloTrack != 0) {
            SongtreeApi.RetrieveSongInfo(songActions.sInfo.soloTrack, soloRequestsListener);
            GetSoloPanelButton().setVisibility(VISIBLE);
        } else {
            GetSoloPanelButton().setVisibility(GONE);
            ShowSoloPanel(false);
        }
        if (isCardMode) return;
        FindTextView(R.id.detail_date).setText(TimeHelper.TimeDistanceFromNow(songActions.sInfo.dateAdded));
        GetSettingsView().SetSongInfo(songActions.sInfo);
        if (GetContestBanner() != null) {
            GetContestBanner().setVisibility(songActions.sInfo.isContest ? View.VISIBLE : View.GONE);
            GetContestBanner().SetSongInfo(songActions.sInfo);
        }
        if (DiapasonApp.IsSongtree()) {
            FindTextView(R.id.overdub_banner_sign).setText("Record over this song");
            FindTextView(R.id.overdub_banner_button).setText(R.string.fa_songtree_plus_overdub);
        }

        GetLikers().ShowLikers(songActions.sInfo.id);

        // Starts the parent or adopted-remix fetch; RefreshRemixViews runs when the reply arrives.
        CheckRemixStatus();

        // Songs of subtype 10 get no play button, length or record button
        int buttonsVisibility = songActions.sInfo.subtype == 10 ? View.INVISIBLE : View.VISIBLE;
        GetPlayButton().setVisibility(buttonsVisibility);
        FindTextView(R.id.detail_length).setVisibility(buttonsVisibility);
        findViewById(R.id.rec).setVisibility(buttonsVisibility);
    }



    /**
     * Wires the remix controls; called once from Init and only in the full layout.
     */
    private void SetupRemixViews() {
        findViewById(R.id.detail_adopted_remix_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The audio is captured before the flag flips, so the check below asks whether the
                // old audio is playing; if so the new audio starts at the same fraction, e.g. 0.4
                // into the remix continues at 0.4 into the original.
                SongInfo sToPlay = GetSongToPlay();

                listenToHiddenOriginal = !listenToHiddenOriginal;
                if(player.IsPlaying() && player.IsPlaying(sToPlay)) {
                    double progress = player.GetProgress();
                    player.Play(GetSongToPlay());
                    player.SeekTo(progress);
                }
                RefreshView();
            }
        });

        findViewById(R.id.detail_remix_settings_adopt).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a remix can be adopted, and only by a signed-in user; this marks the
                // request answered and sets the remix as official, each reply refreshing through
                // apiListener.
                if (!GetSongInfo().isRemix || !SongtreeApi.HaveUserToken())
                    return;
                SongtreeApi.SetRemixAsked(GetSongInfo().id, SongtreeApi.GetUserToken(), apiListener);
                SongtreeApi.SetOfficialRemix(GetSongInfo().id, GetSongInfo().parentid, SongtreeApi.GetUserToken(), apiListener);
            }
        });

        findViewById(R.id.detail_remix_settings_ignore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only records that the request was answered; no official remix is set.
                if (!GetSongInfo().isRemix || !SongtreeApi.HaveUserToken())
                    return;
                SongtreeApi.SetRemixAsked(GetSongInfo().id, SongtreeApi.GetUserToken(), apiListener);
            }
        });

        findViewById(R.id.detail_remix_guide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intents.OpenInBrowser(getContext(), "http://app-portal.example/remix");
            }
        });

        findViewById(R.id.detail_remix_official_toggle).setOnClickListener(officialToggleListener);
    }


    /**
     * Clears both remix fields so stale data from a previous song is not shown, then fetches the
     * needed song; songs with neither role hide all three remix sections without a request.
     */
    private void CheckRemixStatus() {
        if (songActions.InvalidSong())
            return;
        officialRemix = null;
        parentSongInfo = null;
        // A remix takes priority: a song that is a remix has its parent fetched even if
        // remixAdopted is also set.
        int toRetrieve = 0;
        if (GetSongInfo().isRemix)
            toRetrieve = songActions.sInfo.parentid;
        else if (GetSongInfo().remixAdopted != 0)
            toRetrieve = songActions.sInfo.remixAdopted;
        else {
            findViewById(R.id.detail_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_adopted_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
            return;
        }
        SongtreeApi.RetrieveSongInfo(toRetrieve, remixApiListener);
    }

    /**
     * Chooses among the remix sections by the song's role. For a remix, the parent's owner with a
     * pending request sees the settings panel instead of the remix line, otherwise that owner gets
     * the official toggle, and other users see only the text. For an original with an adopted
     * remix, the text names the audio playing and the button names the other choice.
     */
    private void RefreshRemixViews() {
        if (IsRemix()) {
            findViewById(R.id.detail_remix).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_adopted_remix).setVisibility(View.GONE);
            if (IsOfficialRemix()) {
                String bText = "This is the official remix of";
                // Renders the lead text in a light colour followed by the parent song's name.
                Spanned spanned = Html.fromHtml("<font color=#EEEEEE>" + bText + "</font>" + parentSongInfo.name);
                FindTextView(R.id.detail_remix_text).setText(spanned);
                FindTextView(R.id.detail_remix_official_toggle).setText(R.string.fa_toggle_on);
            } else {
                FindTextView(R.id.detail_remix_text).setText("This is a remix of " + parentSongInfo.name);
                FindTextView(R.id.detail_remix_official_toggle).setText(R.string.fa_toggle_off);
            }

            if (ParentSongIsMine()) {
                if (AdoptionRequestPending()) {
                    findViewById(R.id.detail_remix_settings).setVisibility(View.VISIBLE);
                    findViewById(R.id.detail_remix).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
                    findViewById(R.id.detail_remix).setVisibility(View.VISIBLE);
                    findViewById(R.id.detail_remix_official_toggle).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
                findViewById(R.id.detail_remix).setVisibility(View.VISIBLE);
                findViewById(R.id.detail_remix_official_toggle).setVisibility(View.GONE);
            }
        } else if (songActions.sInfo.remixAdopted != 0) {
            findViewById(R.id.detail_adopted_remix).setVisibility(View.VISIBLE);
            findViewById(R.id.detail_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
            if (MustListenToHiddenOriginal()) {
                FindTextView(R.id.detail_adopted_remix_text).setText("Listening to the original audio");
                FindTextView(R.id.detail_adopted_remix_toggle_text).setText("Remix");
            } else {
                FindTextView(R.id.detail_adopted_remix_text).setText("Listening to the audio from the official remix by " + officialRemix.screenname);
                FindTextView(R.id.detail_adopted_remix_toggle_text).setText("Original");
            }
        } else {
            findViewById(R.id.detail_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_adopted_remix).setVisibility(View.GONE);
            findViewById(R.id.detail_remix_settings).setVisibility(View.GONE);
        }
    }


    /**
     * Refetches the song after the wanted instruments change. The reply replaces sInfo directly
     * rather than through SetSongInfo, so no SongError is reported and listenToHiddenOriginal is
     * kept; RefreshView is posted to the main looper so views are touched on the UI thread.
     */
    void RefreshSongInfo() {
        SongtreeApi.RetrieveSongInfo(songActions.sInfo.id, new SongtreeApi.RequestListener() {
            @Override
            void OnSongInfoRetrieved(SongInfo sinfo) {
                if (sinfo == null) {
                    return;
                }
                songActions.sInfo = sinfo;
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        RefreshView();
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }


    /**
     * Adds one badge for an instrument name to the flow row. Tapping any badge opens the picker,
     * but only for the song's owner or a user with positive status; saving triggers
     * RefreshSongInfo.
     */
    void AddBadgeInstWant(String name) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the XML root's layout params are dropped and addView
        // supplies defaults.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.want_inst_badge_element, null);
        ((TextView) layout.findViewById(R.id.badge_name)).setText(name);
        ((TextView) layout.findViewById(R.id.badge_logo)).setTypeface(Font.Awesome(getContext()));

        FlowLayout flow = (FlowLayout) findViewById(R.id.want_inst_row);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SongIsMine()) return;
                SongtreeSetWantInstrument dialog = new SongtreeSetWantInstrument();
                if (songActions == null || songActions.sInfo == null)
                    return;
                dialog.songid = songActions.sInfo.id;
                // The dialog gets a mutable copy of the current wanted list.
                dialog.SetCurrentInstruments(new ArrayList<>(Arrays.asList(songActions.sInfo.instrumentsWanted)));
                dialog.DoSetOnDismissListener(new SongtreeSetWantInstrument.OnFragmentInteractionListener() {
                    @Override
                    public void onFragmentInteraction() {

                    }

                    @Override
                    public void onInstrumentsSet() {
                        RefreshSongInfo();
                    }
                });
                dialog.show(((Activity) getContext()).getFragmentManager(), "pick_want_instruments");
            }
        });
        flow.addView(layout);
    }

    /**
     * Rebuilds the row on every refresh: clears old badges, then adds a label, one badge per
     * wanted instrument, and for an owner with none a single pick-from-list badge so there is
     * something to tap. Non-owners see an empty row when nothing is wanted.
     */
    void PopulateInstWanted() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FlowLayout flow = (FlowLayout) findViewById(R.id.want_inst_row);
        flow.removeAllViews();

        if (GetSongInfo().instrumentsWanted.length == 0 && !SongIsMine())
            return;

        TextView lookingText = new TextView(getContext());
        lookingText.setText(R.string.looking_for_instrument);
        lookingText.setTextSize(10);
        int elLayoutDim = RenderingUtils.DipToPix(4);
        FlowLayout.LayoutParams elementLayoutParams = new FlowLayout.LayoutParams(elLayoutDim, elLayoutDim);
        lookingText.setLayoutParams(elementLayoutParams);
        lookingText.setPadding(RenderingUtils.DipToPix(3), RenderingUtils.DipToPix(9),
                RenderingUtils.DipToPix(3), RenderingUtils.DipToPix(9));
        lookingText.setBackgroundColor(Color.TRANSPARENT);
        flow.addView(lookingText);

        boolean hasWantedInst = false;
        for (String instName : GetSongInfo().instrumentsWanted) {
            AddBadgeInstWant(instName);
            hasWantedInst = true;
        }

        if (SongIsMine() && !hasWantedInst) {
            // add 'pick from list'
            Resources res = getResources();
            AddBadgeInstWant(res.getString(R.string.pick_instruments_wanted_short));
        }
    }


    /**
     * These accessors look views up on each call rather than caching them; before Init has
     * inflated the layout they return null.
     */
    private TristateImageButton GetSoloPlayButton() {
        return ((TristateImageButton) findViewById(R.id.solo_play));
    }

    private TristateButton GetHideButton() {
        return ((TristateButton) findViewById(R.id.dislike));
    }

    private CounterTextButton GetLikeButton() {
        return ((CounterTextButton) findViewById(R.id.like));
    }

    private CounterTextButton GetRepostButton() {
        return ((CounterTextButton) findViewById(R.id.repost));
    }

    private TextView FindTextView(int id) {
        return (TextView) findViewById(id);
    }

    private Button GetInviteButton() {
        return (Button) findViewById(R.id.invite);
    }

    private Button GetShareButton() {
        return (Button) findViewById(R.id.detail_share);
    }

    private TristateImageButton GetPlayButton() {
        return ((TristateImageButton) findViewById(R.id.play));
    }


    public ContestBannerView GetContestBanner() {
        return (ContestBannerView) findViewById(R.id.detail_contest);
    }

    private WaveformView GetWaveform() {
        return (WaveformView) findViewById(R.id.waveform);
    }

    private WaveformView GetSoloWaveform() {
        return (WaveformView) findViewById(R.id.solo_waveform);
    }

    private Button GetSoloPanelButton() {
        return ((Button) findViewById(R.id.solo));
    }

    public TreeView GetTreeView() {
        return ((TreeView) findViewById(R.id.detail_tree));
    }

    public TristateButton GetFavoriteButton() { return ((TristateButton) findViewById(R.id.bookmark)); }

    public SongSettingsView GetSettingsView() {
        return ((SongSettingsView) findViewById(R.id.details_settings));
    }

    public AvatarListView   GetLikers() {
        return (AvatarListView) findViewById(R.id.song_detail_likers);
    }

    /**
     * Returns null when the layout has no likers view.
     */
    public List<SearchResult> GetLikersList() {
        if (GetLikers() == null)
            return null;
        return GetLikers().GetResults();
    }

    private boolean IsSoloPanelVisible() {
        return findViewById(R.id.detail_solo).getVisibility() == VISIBLE;
    }

    /**
     * Info for the related solo track from the soloTrack fetch; null or invalid means no solo
     * panel.
     */
    private SongInfo soloSongInfo = null;

    /**
     * Replies for the solo track: song info goes to UpdateSoloInfo, which then requests the
     * waveform through this same listener.
     */
    private SongtreeApi.RequestListener soloRequestsListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean success, String path, int songid) {
            if (success && path != null) {
                Log.i("", "downloaded wave: " + path);
                GetSoloWaveform().SetProgressDrawable(path);
            } else {
                Log.e("", "download waveform failed");
            }
        }

        @Override
        void OnSongInfoRetrieved(SongInfo sInfo) {
            UpdateSoloInfo(sInfo);
        }
    };

    /**
     * Stores the solo song and syncs its controls: with a player the panel is shown when the solo
     * track is playing and hidden when not; without one its visibility is left as is. An invalid
     * reply hides the panel.
     */
    void UpdateSoloInfo(SongInfo sInfo) {
        soloSongInfo = sInfo;
        if (SoloSongInvalid()) {
            ShowSoloPanel(false);
            return;
        }
        if (player != null) {
            boolean sInfoPlaying = player.IsPlaying(GetSoloSongInfo());
            SetPlayButtonStateSolo(sInfoPlaying ? Tristate.State.Checked : Tristate.State.Normal);
            ShowSoloPanel(sInfoPlaying);
        } else {
            SetPlayButtonStateSolo(Tristate.State.Normal);
        }
        SetRecordButton(R.id.solo_rec, soloSongInfo);
        SongtreeApi.GetImage(soloSongInfo.image, soloSongInfo.id, soloRequestsListener);
        GetSoloWaveform().setProgress(0);
    }

    private boolean SoloSongInvalid() {
        return soloSongInfo == null || !soloSongInfo.valid;
    }

    public SongInfo GetSoloSongInfo() {
        return soloSongInfo;
    }

    /**
     * One-time setup that must run before SetSongInfo, SetPlayer or any click, since these use
     * songActions and the inflated views. cardMode picks the compact layout, which gets a tree
     * click instead of the avatar, settings and remix wiring.
     */
    public void Init(boolean cardMode) {
        if (initCalled)
            return;
        songActions = new SongActions();
        songActions.setContext(getContext());
        initCalled = true;
        isCardMode = cardMode;
        int layoutId = isCardMode ? R.layout.song_picker_card_2 : R.layout.song_detail;
        activeRatingBtnFilter = new PorterDuffColorFilter(
                getResources().getColor(R.color.songtree_highlight),
                PorterDuff.Mode.SRC_ATOP);
        clickedRatingBtnFilter = new PorterDuffColorFilter(
                getResources().getColor(R.color.songtree_accent),
                PorterDuff.Mode.SRC_ATOP);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this view as parent, so the layout's children become this RelativeLayout's
        // children and findViewById finds them.
        inflater.inflate(layoutId, this);

        FindTextView(R.id.title).setOnClickListener(this);
        FindTextView(R.id.artist).setOnClickListener(this);
        GetPlayButton().setOnClickListener(this);
        GetLikeButton().setOnClickListener(this);
        GetWaveform().setOnSeekBarChangeListener(this);
        GetInviteButton().setOnClickListener(this);
        findViewById(R.id.rec).setOnClickListener(this);
        findViewById(R.id.overdub_banner).setOnClickListener(this);
        FindTextView(R.id.overdub_banner_button).setTypeface(Font.Songtree(getContext()));
        GetLikers().setOnClickListener(this);

        GetSoloPanelButton().setOnClickListener(this);
        GetSoloPlayButton().setOnClickListener(this);
        findViewById(R.id.solo_rec).setOnClickListener(this);
        GetSoloWaveform().setOnSeekBarChangeListener(soloSeekbarListener);
        // The solo panel starts hidden until a solo track is known and playing.
        ShowSoloPanel(false);

        GetTreeView().ShowCurrentSongBackground(false);

        Typeface ft = Font.Awesome(getContext());

        SetupTristateButton(GetFavoriteButton(), ft);
        SetupTristateButton(GetLikeButton(), ft);
        SetupTristateButton(GetRepostButton(), ft);
        SetupTristateButton(GetHideButton(), ft);
        GetShareButton().setOnClickListener(this);
        GetShareButton().setTypeface(ft);
        GetPlayButton().SetDrawableResource(Tristate.State.Normal, R.drawable.play_stream);
        GetPlayButton().SetDrawableResource(Tristate.State.Waiting, R.drawable.wait_stream);
        GetPlayButton().SetDrawableResource(Tristate.State.Checked, R.drawable.pause_stream);
        GetSoloPlayButton().SetDrawableResource(Tristate.State.Normal, R.drawable.play_stream);
        GetSoloPlayButton().SetDrawableResource(Tristate.State.Waiting, R.drawable.wait_stream);
        GetSoloPlayButton().SetDrawableResource(Tristate.State.Checked, R.drawable.pause_stream);
        if (isCardMode) {
            GetTreeView().setOnClickListener(this);
        } else {
            FindTextView(R.id.detail_remix_icon).setTypeface(ft);
            FindTextView(R.id.detail_adopted_remix_icon).setTypeface(ft);
            FindTextView(R.id.detail_adopted_remix_toggle_icon).setTypeface(ft);
            FindTextView(R.id.detail_remix_settings_icon).setTypeface(ft);
            FindTextView(R.id.detail_remix_guide).setTypeface(ft);
            FindTextView(R.id.detail_remix_official_toggle).setTypeface(ft);
            GetAvatarView().setOnClickListener(this);
            GetSettingsView().SetListener(this);
            SetupRemixViews();
        }

        FindTextView(R.id.song_description).setMovementMethod(LinkMovementMethod.getInstance());

        // setZOrderOnTop is a SurfaceView call that places the tree's surface above the window so
        // it is not covered by this layout.
        GetTreeView().setZOrderOnTop(true);
    }

    /**
     * True for the song's uploader, or for any signed-in user whose status value is above zero;
     * false while no user info is cached.
     */
    private boolean SongIsMine() {
        return (!songActions.InvalidSong() && (myUserInfo != null && (myUserInfo.id == songActions.sInfo.memberId ||
                SongtreeApi.GetSongtreeStatus() > 0)));
    }


    /**
     * Pauses if this audio is playing, otherwise starts it; Waiting is shown only when Play
     * accepts the song, and the Started event later switches it to Checked.
     */
    private void TogglePlayback() {
        SongInfo sInfo = GetSongToPlay();
        if (!SongInfo.Valid(sInfo)) {
            return;
        }
        if (player.IsPlaying(sInfo))
            player.Pause();
        else if (player.Play(sInfo))
            SetPlayButtonState(Tristate.State.Waiting);
    }

    private void ToggleSoloPlayback() {
        if (player == null || SoloSongInvalid()) {
            SetPlayButtonStateSolo(Tristate.State.Normal);
            return;
        }
        if (player.IsPlaying(GetSoloSongInfo()))
            player.Pause();
        else if (player.Play(GetSoloSongInfo()))
            SetPlayButtonStateSolo(Tristate.State.Waiting);
    }

    private void ShowSoloPanel(boolean show) {
        findViewById(R.id.detail_solo).setVisibility(show ? VISIBLE : GONE);
        GetSoloPanelButton().setSelected(show);
    }

    public boolean IsShowingSettings() {
        return GetSettingsView().getVisibility() == VISIBLE;
    }

    public void ShowSongSettings(boolean show) {
        if (show) {
            GetSettingsView().setVisibility(View.VISIBLE);
            if (!songActions.InvalidSong())
                GetSettingsView().SetSongInfo(songActions.sInfo);
        } else {
            GetSettingsView().setVisibility(View.GONE);
        }
    }


    /**
     * Sends the opposite of the current reposted flag, 0 to undo or 1 to repost, and shows Waiting
     * until OnRepostPosted sets the final state.
     */
    private void DoRepost() {
        GetRepostButton().SetState(Tristate.State.Waiting);
        SongtreeApi.PostRepost(songActions.sInfo.id,
                songActions.sInfo.isRepostedByMe ? 0 : 1,
                SongtreeApi.GetUserToken(), apiListener);
    }

    /**
     * Requires login first; after a successful login it calls itself again. Undoing a repost
     * happens at once, while a new repost asks for confirmation and only the positive button
     * proceeds.
     */
    private void OnRepostClicked() {
        if (!songActions.CheckLogged((Activity) getContext(), new SongtreeLoginDialog.SongActionContinuation() {
            @Override
            public void OnLoginSuccessful() {
                OnRepostClicked();
            }
        })) return;
        if (songActions.sInfo.isRepostedByMe) {
            DoRepost();
            return;
        }
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    DoRepost();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.repost_confirm)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();
    }

    /**
     * Requests the opposite of the current favorite flag; the button waits until OnSongBookmarked
     * sets it.
     */
    private void OnBookmarkButtonClicked() {
        if (songActions.InvalidSong())
            return;

        if (!SongtreeApi.HaveUserToken()) {
            Toast.makeText(getContext(), "Log in to bookmark songs", Toast.LENGTH_SHORT).show();
            return;
        }
        GetFavoriteButton().SetState(Tristate.State.Waiting);
        SongtreeApi.BookmarkSong(songActions.sInfo.id, !songActions.sInfo.favorite, SongtreeApi.GetUserToken(), apiListener);
    }

    private void SetupTristateButton(TristateButton btn, Typeface ft)
    {
        btn.setTypeface(ft);
        btn.SetColorIds(R.color.songtree_text_soft, R.color.songtree_accent, R.color.songtree_main);
        btn.setOnClickListener(this);
    }

    private void SetPlayButtonState(Tristate.State st) {
        GetPlayButton().SetState(st);
    }

    private void SetPlayButtonStateSolo(Tristate.State st) {
        GetSoloPlayButton().SetState(st);
    }

    /**
     * Does nothing in card mode.
     */
    private void SetLengthText(String text) {
        if (isCardMode) return;
        TextView tv = FindTextView(R.id.detail_length);
        tv.setText(text);
    }

    /**
     * The text is set even for a badge that ends up hidden; e.g. bpm "120" with suffix "Bpm" shows
     * "120 Bpm", while "0" hides it.
     */
    private void SetBadgeText(int badgeViewId, String text, String suffix) {
        FindTextView(badgeViewId).setText(text + " " + suffix);
        boolean hide = text.isEmpty() || text.equalsIgnoreCase("null") ||
                text.equals("0") || text.equals("-0");
        FindTextView(badgeViewId).setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Closed songs get a zero-saturation filter that shows the record button in grey; other songs
     * have the filter removed, since the same view may have shown a closed song before.
     */
    private void SetRecordButton(int recViewId, SongInfo sInfo) {
        ImageButton rec = (ImageButton) findViewById(recViewId);
        if (sInfo.isClosedSong) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorFilter filter = new ColorMatrixColorFilter(matrix);
            rec.setColorFilter(filter);
        } else {
            rec.setColorFilter(null);
        }
    }


    /**
     * Routes clicks wired in Init. Actions handled inside the view (rating, repost, bookmark, solo
     * panel, playback) run here; those the owner must handle (artist, tree, overdub, invite,
     * likers) are reported as Actions. Share returns after opening the share sheet, and with a
     * listener set, a click on an invalid song reports SongError instead.
     */
    @Override
    public void onClick(View view) {
        Action action = Action.Invalid;

        if (songActions.InvalidSong() && listener != null) {
            listener.OnSongDetailEvent(this, Action.SongError);
            return;
        }

        switch (view.getId()) {
            case R.id.detail_tree:
                action = Action.Tree;
                break;
            case R.id.artist:
                action = Action.Artist;
                break;
            case R.id.play:
                action = Action.Play;
                TogglePlayback();
                break;
            case R.id.overdub_banner:
            case R.id.rec:
                action = Action.Overdub;
                break;
            case R.id.solo:
                ShowSoloPanel(!IsSoloPanelVisible());
                break;
            case R.id.solo_play:
                action = Action.SoloPlay;
                ToggleSoloPlayback();
                break;
            case R.id.solo_rec:
                action = Action.SoloOverdub;
                break;
            case R.id.invite:
                action = Action.Invite;
                break;
            case R.id.like:
                songActions.OnRatingButtonsClicked(SongtreeApi.SongRating.Like, apiListener,
                        GetLikeButton(), GetHideButton());
                break;
            case R.id.dislike:
                songActions.OnRatingButtonsClicked(SongtreeApi.SongRating.Dislike, apiListener,
                        GetLikeButton(), GetHideButton());
                break;
            case R.id.repost:
                OnRepostClicked();
                break;
            case R.id.detail_share:
                Intents.ShareLink(nTrackUtils.GetActivityFromContext(getContext()),
                        "Listen to this song on Songtree",
                        SongtreeUrl.GetSongPage(songActions.sInfo.id, songActions.sInfo.screenname, songActions.sInfo.name), songActions.sInfo.id);
                return;
            case R.id.bookmark:
                OnBookmarkButtonClicked();
                break;
            case R.id.avatar:
                action = Action.Artist;
                break;
            case R.id.song_detail_likers:
                action = Action.Likers;
                break;
        }

        if (listener != null && Action.Invalid != action)
            listener.OnSongDetailEvent(this, action);
    }


    @Override
    public AudioPlayer GetPlayer() { return player; }
    public SongInfo GetSongInfo()  { return songActions.sInfo; }
    /**
     * The player asks which audio this view listens to; with the original toggled on this is the
     * copy built by GetSongToPlay.
     */
    @Override
    public SongInfo GetListenedSong() { return GetSongToPlay(); }
    public void SetListener(Listener l) { listener = l; }
    /**
     * A different song resets the original-audio toggle; the same song keeps it, so refetches
     * after likes or bookmarks do not switch the audio back.
     */
    public void SetSongInfo(SongInfo s) {
        if (!SongInfo.IsSameSong(songActions.sInfo, s))
            listenToHiddenOriginal = false;
        songActions.sInfo = s;

        if (songActions.InvalidSong() && listener != null) listener.OnSongDetailEvent(this, Action.SongError);
        RefreshView();
    }

    /**
     * Like SetSongInfo, but reports SongUpdated for a valid song and keeps the original-audio
     * toggle.
     */
    private void UpdateSongInfo(SongInfo s) {
        songActions.sInfo = s;
        if (songActions.InvalidSong() && listener != null)
            listener.OnSongDetailEvent(this, Action.SongError);
        else if (listener != null)
            listener.OnSongDetailEvent(this, Action.SongUpdated);
        RefreshView();
    }

    /**
     * Cancels pending requests and unregisters from the player and the update broadcast so a
     * detached view is not updated.
     */
    @Override
    protected void onDetachedFromWindow() {
        GetWaveform().setProgress(0);
        CancelAllApiRequests();
        if (player != null) player.RemoveSongListener(this);
        super.onDetachedFromWindow();
        CommunityActivity.onSongInfoUpdated.remove(delegate);
    }

    /**
     * Removes both listeners from a different previous player, registers both on the new one, and
     * sets the main play button from whether it already plays this song. A null player only clears
     * the field.
     */
    @Override
    public void SetPlayer(AudioPlayer p) {
        if (player != null && player != p) {
            player.RemoveSongListener(this);
            player.RemoveSongListener(soloSongListener);
        }
        player = p;
        if (player == null) return;
        player.AddSongListener(this);
        player.AddSongListener(soloSongListener);
        boolean mainListening = (GetSongInfo() != null && player.IsPlaying(GetSongInfo()));
        SetPlayButtonState(mainListening ? Tristate.State.Checked : Tristate.State.Normal);
    }

    private void CancelAllApiRequests() {
        apiListener.CancelAllRequests();
        waveformDownloadListener.CancelAllRequests();
        soloRequestsListener.CancelAllRequests();
        remixApiListener.CancelAllRequests();
    }

    /**
     * Re-registers with the player after a detach, since onDetachedFromWindow removed this view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player != null) player.AddSongListener(this);
        CommunityActivity.onSongInfoUpdated.add(delegate);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    /**
     * Seeks only when the user lets go: the bar position becomes a fraction, e.g. progress 250 of
     * max 1000 gives 0.25, and playback starts first if this audio is not already playing.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (GetPlayer() == null) return;
        if (GetSongToPlay() == null) return;

        double progress = (double) seekBar.getProgress() / (double) seekBar.getMax();

        if (!player.IsPlaying(GetSongToPlay())) {
            TogglePlayback();
        }
        GetPlayer().SeekTo(progress);
    }

    /**
     * Reacts only to events for this song's id. Pause or stop resets the button and restores the
     * full length text; Started and Destroying or Error set the button through the shared call at
     * the end.
     */
    @Override
    public void OnAudioPlayerSongEvent(AudioPlayer player, AudioPlayer.Event event, SongInfo sInfo) {
        if (GetSongInfo() == null || sInfo.id != GetSongInfo().id)
            return;
        Tristate.State state;
        switch (event) {
            case Destroying:
            case Error:
                state = Tristate.State.Normal;
                break;
            case Started:
                state = Tristate.State.Checked;
                break;
            case Pausing:
            case Stopping:
                if (sInfo.id == GetSongInfo().id)
                    SetPlayButtonState(Tristate.State.Normal);
                SetLengthText(TimeHelper.HumanizeDuration(GetSongInfo().length));
                return;
            case Progress:
                // Scales the 0 to 1 progress to the bar range, e.g. 0.3 with max 1000 gives 300;
                // elapsed time is the same fraction of the length, e.g. 0.5 of 240 gives 120.
                GetWaveform().setProgress((int) (player.GetProgress() * GetWaveform().getMax()));
                double ptime = player.GetProgress() * GetSongInfo().length;
                SetLengthText(TimeHelper.HumanizeDuration(ptime));
                return;
            default:
                return;
        }
        SetPlayButtonState(state);
    }

    /**
     * Mirrors the main song listener for the solo track; registered alongside this view in
     * SetPlayer and updating only the solo controls.
     */
    private AudioPlayer.SongListener soloSongListener = new AudioPlayer.SongListener() {
        @Override
        public SongInfo GetListenedSong() {
            return GetSoloSongInfo();
        }

        @Override
        public AudioPlayer GetPlayer() {
            return player;
        }


        @Override
        public void OnAudioPlayerSongEvent(AudioPlayer player, AudioPlayer.Event event, SongInfo sInfo) {
            // Events are ignored until a valid solo song is known, and then only those for its id
            // count.
            if (SoloSongInvalid())
                return;
            if (GetSoloSongInfo().id != sInfo.id)
                return;
            Tristate.State state;
            switch (event) {
                case Destroying:
                case Error:
                    state = Tristate.State.Normal;
                    break;
                case Started:
                    state = Tristate.State.Checked;
                    break;
                case Pausing:
                case Stopping:
                    SetPlayButtonStateSolo(Tristate.State.Normal);
                    return;
                case Progress:
                    GetSoloWaveform().setProgress((int) (player.GetProgress() * GetWaveform().getMax()));
                    return;
                default:
                    return;
            }
            SetPlayButtonStateSolo(state);
        }

        @Override
        public void SetPlayer(AudioPlayer player) {

        }
    };

    /**
     * Same seek logic as the main waveform, applied to the solo track and its play button.
     */
    private SeekBar.OnSeekBarChangeListener soloSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (GetPlayer() == null) return;
            if (GetSoloSongInfo() == null) return;

            double progress = (double) seekBar.getProgress() / (double) seekBar.getMax();

            if (!player.IsPlaying(GetSoloSongInfo())) {
                ToggleSoloPlayback();
            }
            GetPlayer().SeekTo(progress);
        }
    };

    /**
     * Only deletion is forwarded, as Deleted; other settings actions are ignored here.
     */
    @Override
    public void OnSongSettingsChanged(SongSettingsView view, SongSettingsView.Action action) {
        if (action == SongSettingsView.Action.Delete)
            if (listener != null) listener.OnSongDetailEvent(this, Action.Deleted);
    }
}
