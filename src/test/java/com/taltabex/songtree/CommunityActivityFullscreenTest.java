/*
 * Drives CommunityActivityFullscreen under Robolectric against SongtreeServer, which is started
 * before each test along with a media player shadow that reports every source as a minute long and
 * a new user named carl. Tests pick a tab with OnTabClicked by its index, then read whatever view
 * the content pane holds. Server answers arrive asynchronously, so tests wait with
 * SocialTest.Await until the page is the expected view with data in it. Songs are put on the
 * server as SocialTest.Upload query strings, and rows are read back through their adapters rather
 * than from the screen.
 */
package com.taltabex.songtree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taltabex.common.CounterTextButton;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateImageButton;
import com.taltabex.studio.StudioActivity;
import com.taltabex.stubs.SongtreeServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** The community browser, as CommunityActivityFullscreen shows it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityFullscreenTest {
    CommunityActivityFullscreen activity;

    @Before
    public void Open() throws Exception {
        SongtreeServer.Start();
        // MediaInfo gives each source a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SocialTest.NewUser("carl");
        activity = Robolectric.buildActivity(CommunityActivityFullscreen.class).setup().get();
    }

    CommunityContentFragment Content() {
        return activity.GetCommunity().GetContentFragment();
    }

    /**
     * The pane swaps this view as tabs and items open, so tests read it again instead of keeping
     * it.
     */
    View Page() {
        return Content().getView().findViewById(R.id.content_view);
    }

    /** The n-th song row of a song list, as the list shows it. */
    static SongListItem Row(SongListView list, int n) {
        // The adapter builds a fresh row for position n past the headers, with no view to reuse,
        // so the row reflects the data and not what is on screen.
        return (SongListItem) list.GetListView().getAdapter().getView(n + list.GetListView().getHeaderViewsCount(), null, list.GetListView());
    }

    /**
     * Tab 0 is the song list.
     */
    SongListView ShowSongs() throws Exception {
        activity.GetCommunity().OnTabClicked(0);
        return SongList();
    }

    /** Waits for the page to be a song list with songs in it; that list. */
    SongListView SongList() throws Exception {
        SocialTest.Await(() -> Page() instanceof SongListView && !((SongListView) Page()).IsEmpty());
        return (SongListView) Page();
    }

    /**
     * 23 songs give a first page of 20 rows once headers and footers are left out; a scroll with
     * first visible 17 and 3 visible of 20 reaches the end, 17 + 3 = 20, so the next page is
     * requested and pagingStart passes 20.
     */
    @Test
    public void songListLoadsAndPages() throws Exception {
        for (int i = 0; i < 23; i++)
            SocialTest.Upload("&name=Paged" + i);
        SongListView list = ShowSongs();
        ListView view = list.GetListView();
        assertEquals(20, view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount());
        AbsListView.OnScrollListener scroll = shadowOf(view).getOnScrollListener();
        scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scroll.onScroll(view, 17, 3, 20);
        SocialTest.Await(() -> list.GetSongListState().pagingStart > 20);
    }

    /**
     * Clicking a row's relativeLayout3 shows the song's focus view, whose play button turns
     * Checked by itself and is paused by a click; a like brings its count to 1; a repost asks for
     * confirmation, while undoing it does not; rec starts an activity whose intent SetupParentSong
     * accepts.
     */
    @Test
    public void songOpensPlaysPausesAndTakesALike() throws Exception {
        SocialTest.Upload("&name=Tune&genre=Pop&notes=Hello");
        Row(ShowSongs(), 0).findViewById(R.id.relativeLayout3).performClick();
        SocialTest.Await(() -> Page() instanceof SongFocusView && ((SongFocusView) Page()).GetSongDetailView().GetSongInfo() != null);
        SongDetailView detail = ((SongFocusView) Page()).GetSongDetailView();
        assertEquals("Tune", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        TristateImageButton play = detail.findViewById(R.id.play);
        SocialTest.Await(() -> play.GetState() == Tristate.State.Checked);
        play.performClick();
        SocialTest.Await(() -> play.GetState() == Tristate.State.Normal && !detail.GetPlayer().IsPlaying());
        CounterTextButton like = detail.findViewById(R.id.like);
        like.performClick();
        SocialTest.Await(() -> like.getText().toString().endsWith(" 1"));
        CounterTextButton repost = detail.findViewById(R.id.repost);
        repost.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SocialTest.Await(() -> repost.GetState() == Tristate.State.Checked && repost.getText().toString().endsWith(" 1"));
        repost.performClick(); // undone without a question
        SocialTest.Await(() -> repost.GetState() == Tristate.State.Normal && repost.getText().toString().endsWith(" 0"));
        detail.findViewById(R.id.rec).performClick();
        assertTrue(SongtreeUtils.SetupParentSong(shadowOf(activity).getNextStartedActivity(), true));
    }

    /**
     * Tab 4 is search: typing "dor" in its first child lists dora first in its second, and
     * clicking her opens a profile whose song list holds her upload.
     */
    @Test
    public void searchFindsAUserWhoseProfileShowsTheirSongs() throws Exception {
        SocialTest.NewUser("dora");
        SocialTest.Upload("&name=DoraSong");
        activity.GetCommunity().OnTabClicked(4);
        SearchView search = (SearchView) Page();
        ((EditText) search.getChildAt(0)).setText("dor");
        ListView results = (ListView) search.getChildAt(1);
        SocialTest.Await(() -> results.getAdapter().getCount() > 0);
        SearchResult user = (SearchResult) results.getAdapter().getItem(0);
        assertEquals("dora", user.name);
        results.performItemClick(null, 0, 0);
        SocialTest.Await(() -> Page() instanceof UserProfileView && !((UserProfileView) Page()).GetSongListView().IsEmpty());
        assertEquals("DoraSong", Row(((UserProfileView) Page()).GetSongListView(), 0).GetSongInfo().name);
    }

    /**
     * Tab 3 lists cover artists; only Cover1 has one, Zappa, so picking Zappa shows a list
     * filtered by CoverArtist with exactly one song besides the footers.
     */
    @Test
    public void coverListOpensAnArtistsSongs() throws Exception {
        SocialTest.Upload("&name=Cover1&artist=Zappa");
        SocialTest.Upload("&name=Own");
        activity.GetCommunity().OnTabClicked(3);
        SocialTest.Await(() -> activity.findViewById(R.id.cover_list) != null && ((RecyclerView) activity.findViewById(R.id.cover_list)).getChildCount() > 0);
        RecyclerView covers = activity.findViewById(R.id.cover_list);
        View zappa = null;
        // If no row starts with "Zappa", zappa stays null and the click throws.
        for (int i = 0; i < covers.getChildCount(); i++)
            if (((TextView) covers.getChildAt(i).findViewById(R.id.content)).getText().toString().startsWith("Zappa"))
                zappa = covers.getChildAt(i);
        zappa.performClick();
        SongListView list = SongList();
        assertEquals(SongFilter.CoverArtist, list.GetFilterType());
        assertEquals(1, list.GetListView().getAdapter().getCount() - list.GetListView().getFooterViewsCount());
    }

    /**
     * A row that never got a song is handed the player; after a play, counted once by playCount,
     * and a pause, its play button stays Normal.
     */
    @Test
    public void rowWithoutASongIgnoresThePlayersEvents() throws Exception {
        int id = SocialTest.Upload("&name=Heard");
        SongInfo song = SongInfo.FromJSONString("{\"id\":" + id + ",\"name\":\"Heard\",\"filename\":\"http://127.0.0.1/heard.mp3\"}");
        SongListItem empty = new SongListItem(activity);
        AudioPlayer player = new AudioPlayer();
        empty.SetPlayer(player);
        assertTrue(player.Play(song));
        SocialTest.Await(() -> song.playCount == 1);
        player.Pause();
        assertEquals(Tristate.State.Normal, ((TristateImageButton) empty.findViewById(R.id.si_play)).GetState());
        // Destroy keeps the player from outlasting the test.
        player.Destroy();
    }

    /**
     * Port 1 answers nothing, so fetching parent 4 fails; about half a second of idling, 50 rounds
     * of 10 ms, must still leave the title as Mix, and finally resets the API string with null.
     */
    @Test
    public void remixWhoseParentCannotBeFetchedStillShows() throws Exception {
        SongDetailView detail = new SongDetailView(activity);
        detail.Init(false);
        SongtreeUrl.SetApiString("127.0.0.1:1/api/");
        try {
            detail.SetSongInfo(SongInfo.FromJSONString("{\"id\":5,\"name\":\"Mix\",\"isRemix\":true,\"parentid\":4}"));
            for (int i = 0; i < 50; i++) {
                SocialTest.Idle();
                Thread.sleep(10);
            }
        } finally {
            SongtreeUrl.SetApiString(null);
        }
        assertEquals("Mix", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    /** The top artists' previous period when the last answer was for the given window's first period of 2027. */
    static String PeriodBeforeTheFirst(ResultsView results, int window, String period) throws Exception {
        Spinner windows = results.findViewById(R.id.time_window), periods = results.findViewById(R.id.time_window_weeks);
        windows.setSelection(window);
        windows.getOnItemSelectedListener().onItemSelected(windows, null, window, window);
        // Cleared so pending holds only the request from the period pick.
        results.apiListener.CancelAllRequests();
        results.apiListener.OnSearchResponse(SongtreeApi.SearchAction.TopArtists, "", "", List.of(SearchResult.FromJSON(
                new JSONObject("{\"type\":\"User\",\"id\":1,\"name\":\"ann\"," + period + ",\"year\":\"2027\"}"))));
        periods.setSelection(1);
        periods.getOnItemSelectedListener().onItemSelected(periods, null, 1, 1);
        String url = results.apiListener.pending.get(0).url;
        return url.substring(url.indexOf("&week=") > 0 ? url.indexOf("&week=") : url.indexOf("&month="));
    }

    /**
     * Window 2 steps from month 1 of 2027 back to month 12 of 2026, and window 1 from week 1 back
     * to week 53 of 2026.
     */
    @Test
    public void topArtistsPeriodBeforeTheFirstIsTheLastOfTheYearBefore() throws Exception {
        ResultsView results = new ResultsView(activity);
        results.isTopArtist = true;
        results.init();
        assertEquals("&month=12&year=2026", PeriodBeforeTheFirst(results, 2, "\"month\":\"1\""));
        assertEquals("&week=53&year=2026", PeriodBeforeTheFirst(results, 1, "\"week\":\"1\""));
    }

    /**
     * The filter's second child is the grid; its entries load from the server, so the genre is
     * awaited before its position is clicked.
     */
    static void PickGenre(SongFilterView filter, String genre) throws Exception {
        GridView grid = (GridView) filter.getChildAt(1);
        SocialTest.Await(() -> IndexOf(grid, genre) >= 0);
        grid.performItemClick(null, IndexOf(grid, genre), 0);
    }

    /**
     * Position of the InstrumentInfo with that name, or -1 while the adapter is null or lacks it.
     */
    static int IndexOf(GridView grid, String name) {
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            if (name.equals(((SongtreeApi.InstrumentInfo) grid.getAdapter().getItem(i)).name))
                return i;
        return -1;
    }

    /**
     * Tab 1 filters by genre; after picking Jazz, every row besides the footers is a Jazz song.
     */
    @Test
    public void genreFilterNarrowsTheList() throws Exception {
        SocialTest.Upload("&name=Swing&genre=Jazz");
        SocialTest.Upload("&name=Loud&genre=Metal");
        activity.GetCommunity().OnTabClicked(1);
        PickGenre((SongFilterView) Page(), "Jazz");
        SongListView list = SongList();
        for (int i = 0; i < list.GetListView().getAdapter().getCount() - list.GetListView().getFooterViewsCount(); i++)
            assertEquals("Jazz", Row(list, i).GetSongInfo().genre);
    }

    /**
     * On tab 1, Kazoo under the instrument filter finds the song; on tab 2 the same instrument
     * finds the loop, uploaded with type=loop.
     */
    @Test
    public void sameInstrumentOnTheLoopsTabShowsItsLoops() throws Exception {
        SocialTest.Upload("&name=KazooSong&instrument=Kazoo&genre=Polka");
        SocialTest.Upload("&name=KazooLoop&instrument=Kazoo&type=loop");
        activity.GetCommunity().OnTabClicked(1);
        SongFilterView filter = (SongFilterView) Page();
        SocialTest.Await(() -> IndexOf((GridView) filter.getChildAt(1), "Polka") >= 0); // the server's genres are shown
        // Switches the grid from genres to instruments.
        filter.OnTabSelected(SongFilter.Instrument);
        PickGenre(filter, "Kazoo");
        assertEquals("KazooSong", Row(SongList(), 0).GetSongInfo().name);
        activity.GetCommunity().OnTabClicked(2);
        PickGenre((SongFilterView) Page(), "Kazoo");
        assertEquals("KazooLoop", Row(SongList(), 0).GetSongInfo().name);
    }

    /**
     * 22 Reggae songs fill a first page of 20; moving to pages 15 and 16, both near its end, must
     * add the remaining 2 only once, so the pager ends with 22 once no request is pending.
     */
    @Test
    public void discoverPagesAGenreOnceThoughSwipedTwiceNearItsEnd() throws Exception {
        for (int i = 0; i < 22; i++)
            SocialTest.Upload("&name=Discover" + i + "&genre=Reggae");
        activity.GetCommunity().OnTabClicked(8);
        SongPicker discover = (SongPicker) Page();
        PickGenre((SongFilterView) discover.getChildAt(1), "Reggae");
        ViewPager pager = (ViewPager) discover.getChildAt(0);
        SocialTest.Await(() -> pager.getAdapter().getCount() == 20);
        pager.setCurrentItem(15);
        pager.setCurrentItem(16);
        SocialTest.Await(() -> discover.apiRequestListener.pending.isEmpty());
        assertEquals(22, pager.getAdapter().getCount());
    }

    /**
     * After ShowList sets the Following filter twice from outside, picking Latest must give None,
     * and picking Following again must still apply it.
     */
    @Test
    public void spinnerEntryShownTwiceFromOutsideIsStillPickedLater() throws Exception {
        SocialTest.Upload("&name=Picked");
        SongListView list = ShowSongs();
        Spinner spinner = list.filterSpinner;
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the spinner calls back on layout, as on a device
        try {
            list.ShowList(SongSort.Date, SongFilter.Following, "", SongType.All);
            shadowOf(Looper.getMainLooper()).idle();
            list.ShowList(SongSort.Date, SongFilter.Following, "", SongType.All); // e.g. its favourite tab
            shadowOf(Looper.getMainLooper()).idle();
            spinner.setSelection(SongListView.FilterSpinnerItems.Latest.ordinal());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SongFilter.None, list.GetFilterType());
            spinner.setSelection(SongListView.FilterSpinnerItems.Following.ordinal());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(SongFilter.Following, list.GetFilterType());
        } finally {
            // Cleared so later tests get the default spinner behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Reaches the studio's community pane through the songtree wizard and waits for the signed-in
     * user's profile. Logging out from the settings dialog then clears lastUserInfo, and the pane
     * falls back to a song list at once.
     */
    @Test
    public void logOutFromTheStudioMenuShowsItsCommunityPaneLoggedOut() throws Exception {
        StudioActivity studio = Robolectric.buildActivity(StudioActivity.class).setup().get();
        studio.findViewById(R.id.button_togglesongtree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        studio.getFragmentManager().findFragmentByTag("songtree_wizard_fragment").getView().findViewById(R.id.wizard_community).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommunityContentFragment pane = ((CommunityActivity) studio.getFragmentManager().findFragmentByTag("songtree_fragment")).GetContentFragment();
        pane.LoadMySongsPage();
        SocialTest.Await(() -> CommunityActivity.lastUserInfo != null && pane.getView().findViewById(R.id.content_view) instanceof UserProfileView);
        com.taltabex.studio.StudioJobsTest.Menu(studio, R.id.advancedsettings);
        Dialog settings = ((DialogFragment) studio.getFragmentManager().findFragmentByTag("audio_settings_dialog")).getDialog();
        settings.findViewById(R.id.logout).performClick();
        assertNull(CommunityActivity.lastUserInfo);
        assertTrue(pane.getView().findViewById(R.id.content_view) instanceof SongListView);
        settings.findViewById(R.id.btn_close).performClick(); // closed, so it hears no later device change
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without a user token LoadMySongsPage returns false, a login dialog fragment is shown, and
     * the page is left as it was.
     */
    @Test
    public void myPagesAskForLoginFirst() throws Exception {
        SongtreeApi.ClearUserToken();
        View before = Page();
        assertFalse(Content().LoadMySongsPage());
        SocialTest.Await(() -> activity.getFragmentManager().findFragmentByTag("only_one_songtree_login_dialog_at_a_time") != null);
        assertSame(before, Page());
    }
}
