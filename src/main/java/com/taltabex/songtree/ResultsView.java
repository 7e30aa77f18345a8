/*
 * A vertical layout that shows a title bar above a search-result list. When isTopArtist is set it
 * also fetches top-artist rankings. Three spinners in the title bar pick the time window (overall,
 * week or month), latest versus previous period, and genre. Each selection sends a SongtreeApi
 * request through refreshRankPage. The shared apiListener then records the week, month and year
 * the response reports, fills the list, and labels the period. Callers must set isTopArtist and
 * then call init before using the title or list accessors, since both views are created only
 * there.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.utils.Font;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ResultsView extends LinearLayout {
    /**
     * Null until init runs AddList; GetList returns this field as it is.
     */
    SearchFilterView theList = null;
    View title = null;
    /**
     * The week, year and month of the most recent top-artist response, or -1 until one arrives;
     * getSecondLast steps back from these to build the previous-period query.
     */
    private int week = -1;
    private int year = -1;
    private int month = -1;
    /**
     * Mirrors the time-window spinner (0 overall, 1 week, 2 month) and decides which date label
     * the response listener writes.
     */
    private int indexWeek = 0;
    /**
     * Genre spinner position, used as an index into SongtreeApi.SearchRequest.Genre.values().
     */
    private int genre = 0;
    /**
     * True after a time-window or sub-window selection and false after a genre selection; it
     * decides whether getSecondLast steps back a period or uses the stored one unchanged.
     */
    private boolean update = false;

    public boolean isTopArtist = false;

    public ResultsView(Context context) {
        super(context);
    }

    public ResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // To get pix from dp
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Android's baseline density is 160 dpi, so 40 dp on a 480 dpi screen gives 40 * 3 = 120
        // px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    private void AddList() {
        theList = new SearchFilterView(getContext());
        // A height of 0 with weight 1 makes the list take all the height the title bar leaves
        // over; AddTitle must add the title first for it to sit on top.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        theList.setLayoutParams(lp);
        addView(theList);

    }

    // Builds the query suffix for the period before the given week or month
    private String getSecondLast(int n, int year, boolean weekv){
        String week = "";
        String yearS = "";


        // With update false, a week is sent as it stands: n = 10 in 2020 gives
        // "&week=10&year=2020".
        if(update == false && weekv == true){
            week = "&week=";
            week += Integer.toString(n);
            week += "&year=";
            yearS += Integer.toString(year);
        }else if(update == true || weekv == true) {

            // Stepping back wraps across the year to its last week: week 1 of 2020 becomes week
            // 52 of 2019, and week 1 of 2027 week 53 of 2026.
            if (weekv == true) {
                if(n == 1){
                    // 28 December always lies in the last week of its year.
                    Calendar last = Calendar.getInstance(GetLocale());
                    last.set(year - 1, Calendar.DECEMBER, 28);
                    n = last.get(Calendar.WEEK_OF_YEAR);
                    year--;
                }else{
                    n--;
                }

                week = "&week=";
                week += Integer.toString(n);
            } else {

                // Months count from 1, so month 1 of 2020 becomes month 12 of 2019.
                if(n == 1){
                    n = 12;
                    year--;
                }else{
                    n--;
                }

                week = "&month=";
                week += Integer.toString(n);
            }

            week += "&year=";
            yearS += Integer.toString(year);

        }else{
            // Reached when update and weekv are both false; the month is sent as given.
            week = "&month=";
            week += Integer.toString(n);
            week += "&year=";
            yearS += Integer.toString(year);
        }

        // The year digits are kept separately and appended last, so each branch ends in "&year="
        // followed by the year.
        week += yearS;

        return week;
    }

    SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
    {
        @Override
        void OnSearchResponse(
                SongtreeApi.SearchAction Action,
                String ArtistId,
                String Query,
                List<SearchResult> Results)
        {
            // Relies on title having been inflated by init before any response arrives.
            TextView tv = (TextView) title.findViewById(R.id.week);

            if(Action == SongtreeApi.SearchAction.TopArtists && Results != null && !Results.isEmpty()){

                String Swk = Results.get(0).getWeek();
                // A period field comes back as the text "null" when it is absent; the stored value
                // is then left as it was. The local month string shadows the field, so the field
                // is written through ResultsView.this.
                if(!"null".equals(Swk)) { week = Integer.parseInt(Swk); }
                String month = Results.get(0).getMonth();
                if(!"null".equals(month)) { ResultsView.this.month = Integer.parseInt(month); }
                String Year = Results.get(0).getYear();
                if(!"null".equals(Year)) { ResultsView.this.year = Integer.parseInt(Year); }

                GetList().ShowTheseResults(Results);

                // With indexWeek 0 (overall) the label text is not touched.
                if(indexWeek == 1){
                    tv.setText(getDateFromWeek(week,year));
                }
                if(indexWeek == 2){
                    tv.setText(getDateFromMonth(ResultsView.this.month));
                }

            }else{
                GetList().ShowTheseResults(Results);
                String text = "Billboard data for this genre is currently unavailable..";
                tv.setVisibility(VISIBLE);
                tv.setText(text);
            }
        }
    };


    Locale GetLocale()
    {
        // Locale.Builder needs API 21. The locale also sets the first day of the week and the
        // week-numbering rules behind WEEK_OF_YEAR, so week numbers can differ between the two
        // branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return new Locale.Builder().setLanguage("en").setRegion("GB").build();
        }
        else
        {
            return Locale.US;
        }
    }

    public String getDateFromWeek(int week, int year) {
        Locale locale = GetLocale();
        Calendar calender = Calendar.getInstance(locale);
        // After clear() the unset day-of-week falls back to the locale's first day, so the result
        // is the start of that week. For en-GB, week 10 of 2020 formats as "Week of 2 March" plus
        // two spaces.
        calender.clear();
        calender.set(Calendar.WEEK_OF_YEAR, week);
        calender.set(Calendar.YEAR, year);
        String s = "Week of ";
        s += new SimpleDateFormat("d MMMM", locale).format(calender.getTime());
        s = s + "  ";
        return s;
    }

    public String getDateFromMonth(int month) {
        Locale locale = GetLocale();
        Calendar calender = Calendar.getInstance(locale);
        calender.clear();
        // Calendar months count from 0 while the stored month counts from 1, so 3 becomes March.
        // Only the month name is formatted, so the cleared year does not matter.
        calender.set(Calendar.MONTH, (month-1));
        String s = new SimpleDateFormat("MMMM", locale).format(calender.getTime());
        s = s + "  ";
        return s;
    }

    private void refreshRankPage(SongtreeApi.SearchRequest.TimeWindowSearch TimeWindow, String Week, int Genre){
        // The genre index must stay within the enum's size, or values()[Genre] throws; spinner
        // positions must follow the enum's order.
        SongtreeApi.SearchRequest.Genre genrePass = SongtreeApi.SearchRequest.Genre.values()[Genre];
        // A null Week asks for the latest period; a suffix from getSecondLast asks for the
        // previous one. Every response goes to apiListener.
        SongtreeApi.SearchTopArtist(SongtreeApi.SearchAction.TopArtists, "", "", apiListener,
                TimeWindow, Week, genrePass);
    }

    private void AddTitle() {

        if(isTopArtist){

            // The sub-window spinner and week label start hidden and appear only when a week or
            // month window is chosen.
            title = inflate(getContext(), R.layout.songtree_title_bar_top_artists, null);
            title.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Get rid of the dismiss button on top
            title.findViewById(R.id.title_bar_dismiss).setVisibility(GONE);
            title.findViewById(R.id.time_window_weeks).setVisibility(GONE);
            title.findViewById(R.id.week).setVisibility(GONE);

            // The title has to be added before these lookups, because findViewById searches this
            // view's own children.
            addView(title);

            final Spinner spinnerTW = (Spinner) findViewById(R.id.time_window);
            final Spinner spinnerTWW = (Spinner) findViewById(R.id.time_window_weeks);
            final Spinner spinnerGenre = (Spinner) findViewById(R.id.genre);

            ArrayAdapter<String> adapterTWW = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.time_windows_weeks));

            ArrayAdapter<String> adapterTW = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    getResources().getStringArray(R.array.time_windows_months));

            // listener on time window
            spinnerTW.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    SongtreeApi.SearchRequest.TimeWindowSearch TimeWindow = SongtreeApi.SearchRequest.TimeWindowSearch.Overall;
                    int TW_pos = spinnerTW.getSelectedItemPosition();
                    update = true;

                    if (TW_pos == 0) {
                        TimeWindow = SongtreeApi.SearchRequest.TimeWindowSearch.Overall;
                        refreshRankPage(TimeWindow, null, genre);
                        title.findViewById(R.id.time_window_weeks).setVisibility(GONE);
                        title.findViewById(R.id.week).setVisibility(GONE);
                        indexWeek = 0;
                    } else if (TW_pos == 1) {
                        TimeWindow = SongtreeApi.SearchRequest.TimeWindowSearch.Week;
                        refreshRankPage(TimeWindow, null, genre);
                        spinnerTWW.setSelection(0);
                        // Swapping the adapter makes the same sub-window spinner offer week
                        // choices here and month choices for position 2.
                        spinnerTWW.setAdapter(adapterTWW);
                        indexWeek = 1;
                        title.findViewById(R.id.time_window_weeks).setVisibility(VISIBLE);
                        title.findViewById(R.id.week).setVisibility(VISIBLE);
                    } else if (TW_pos == 2) {
                        TimeWindow = SongtreeApi.SearchRequest.TimeWindowSearch.Month;
                        refreshRankPage(TimeWindow, null, genre);
                        spinnerTWW.setSelection(0);
                        spinnerTWW.setAdapter(adapterTW);
                        indexWeek = 2;
                        title.findViewById(R.id.time_window_weeks).setVisibility(VISIBLE);
                        title.findViewById(R.id.week).setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // listener on time window week
            spinnerTWW.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    update = true;
                    int week_def = spinnerTWW.getSelectedItemPosition();

                    // Sub-window position 0 asks for the latest period, and position 1 asks for
                    // the one before the last response's week or month. Because update was just
                    // set to true, getSecondLast always steps back from here.
                    if (week_def == 0) {
                        if(spinnerTW.getSelectedItemPosition() == 0){
                            refreshRankPage(SongtreeApi.SearchRequest.TimeWindowSearch.Overall, null, genre);
                        }else if(spinnerTW.getSelectedItemPosition() == 1){
                            refreshRankPage(SongtreeApi.SearchRequest.TimeWindowSearch.Week, null, genre);
                        }else if(spinnerTW.getSelectedItemPosition() == 2){
                            refreshRankPage(SongtreeApi.SearchRequest.TimeWindowSearch.Month, null, genre);
                        }
                    } else if (week_def == 1) {
                        if(spinnerTW.getSelectedItemPosition() == 0){
                            refreshRankPage(SongtreeApi.SearchRequest.TimeWindowSearch.Overall, null, genre);
                        }else if(spinnerTW.getSelectedItemPosition() == 1){
                            refreshRankPage(SongtreeApi.SearchRequest.TimeWindowSearch.Week,
                                    getSecondLast(week, year, true), genre);
                        }else if(spinnerTW.getSelectedItemPosition() == 2){
                            refreshRankPage(SongtreeApi.SearchRequest.TimeWindowSearch.Month,
                                    getSecondLast(month, year, false), genre);
                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });

            spinnerGenre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                           int position, long id) {
                    SongtreeApi.SearchRequest.TimeWindowSearch TimeWindow =
                            SongtreeApi.SearchRequest.TimeWindowSearch.Overall;

                    genre = spinnerGenre.getSelectedItemPosition();

                    int TW_pos = spinnerTW.getSelectedItemPosition();
                    int TWW_pos = spinnerTWW.getSelectedItemPosition();

                    // A genre change resets the sub-window to its first entry and asks for the
                    // latest period of the current window.
                    update = false;

                    if (TW_pos == 0) {
                        TimeWindow = SongtreeApi.SearchRequest.TimeWindowSearch.Overall;
                        refreshRankPage(TimeWindow, null, genre);
                        title.findViewById(R.id.week).setVisibility(GONE);
                        indexWeek = 0;
                    } else if (TW_pos == 1) {
                        TimeWindow = SongtreeApi.SearchRequest.TimeWindowSearch.Week;
                        spinnerTWW.setSelection(0);
                        refreshRankPage(TimeWindow, null, genre);
                    } else if (TW_pos == 2) {
                        TimeWindow = SongtreeApi.SearchRequest.TimeWindowSearch.Month;
                        spinnerTWW.setSelection(0);
                        refreshRankPage(TimeWindow, null, genre);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });

        } else {
            title = inflate(getContext(), R.layout.songtree_title_bar, null);
            // The plain title bar has a fixed height of 40 dp and shows a users icon drawn with
            // the Font Awesome typeface.
            title.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RenderingUtils.DipToPix(40)));

            // Get rid of the dismiss button on top
            title.findViewById(R.id.title_bar_dismiss).setVisibility(GONE);

            ((TextView) title.findViewById(R.id.title_bar_icon)).setTypeface(Font.Awesome(getContext()));

            ((TextView) title.findViewById(R.id.title_bar_icon)).setText(R.string.fa_users);

            addView(title);
        }
    }

    /**
     * Both title setters require init to have run; title is null before that.
     */
    public void SetTitleText(String s) {
        ((TextView) title.findViewById(R.id.title_bar_text)).setText(s);
    }

    public void SetTitleIcon(int id) {
        ((TextView) title.findViewById(R.id.title_bar_icon)).setText(id);
    }

    public SearchFilterView GetList() {
        return theList;
    }

    /**
     * Reads isTopArtist, so that flag has to be set before this call. Calling init again would add
     * a second title and list.
     */
    public void init() {
        setOrientation(LinearLayout.VERTICAL);
        AddTitle();
        AddList();
    }
}
