/*
 * Fills one list from either a ready list or a search, with a row per result showing an image and
 * a name or address. Search forgets earlier replies, then asks each chosen source; every reply
 * goes through ShowFound, which either replaces the whole list or stores that source's group and
 * rebuilds the list, so results appear as replies arrive. Row images load asynchronously: each
 * request carries the row's position as its tag, and apiListener finds the row with that tag when
 * the image comes back. The adapter always reads the current results field, so every change to it
 * is followed by notifyDataSetChanged.
 */
package com.taltabex.songtree;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

/**
 * A list of users, songs and e-mail addresses: given whole (ShowTheseResults), or found by
 * Search in the sources chosen with Show (Songtree users, the users the logged-in user follows,
 * the phone's contacts); with no source chosen, Search finds users and songs. getItemAtPosition gives the
 * SearchResult.
 */
public class SearchFilterView extends ListView {
    public enum Filter {
        Users,
        Contacts,
        Following
    }

    /**
     * Sets both which sources Search asks and the order of their groups in the list.
     */
    private List<Filter> filters = new ArrayList<>();
    /**
     * Replies per source since the last Search; a source that hasn't replied has no key and adds
     * nothing to the list.
     */
    private final EnumMap<Filter, List<SearchResult>> found = new EnumMap<>(Filter.class);
    /**
     * ShowTheseResults stores the caller's list itself, not a copy; ShowFound always builds a
     * fresh one.
     */
    private List<SearchResult> results = new ArrayList<>();
    private final SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
        @Override
        void OnImageReceived(boolean success, String localPath, int tag) {
            View row = findViewWithTag(tag);
            // Rows are tagged with their position, so an image whose row has been reused for
            // another position finds no match and is dropped; child 0 is the row's ImageView.
            if (success && row != null)
                ((ImageView) ((ViewGroup) row).getChildAt(0)).setImageURI(Uri.parse(localPath));
        }
    };

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row already holds an ImageView at index 0 and a TextView at index 1, so
            // they are built only when no row is given.
            LinearLayout row = (LinearLayout) convertView;
            int p = RenderingUtils.DipToPix(6);
            if (row == null) {
                row = new LinearLayout(getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(p, p, p, p);
                int size = RenderingUtils.DipToPix(36);
                row.addView(new ImageView(getContext()), new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(getContext());
                name.setTextColor(getResources().getColor(R.color.songtree_text));
                name.setPadding(p, 0, p, 0);
                row.addView(name);
            }
            SearchResult r = results.get(position);
            // The tag ties this row to the image request made below.
            row.setTag(position);
            ImageView avatar = (ImageView) row.getChildAt(0);
            // The placeholder is set first so a reused row doesn't keep the previous result's
            // picture while the new one loads.
            avatar.setImageResource(r.type == SearchResult.Type.Song ? R.drawable.play_stream : R.drawable.default_avatar);
            ((TextView) row.getChildAt(1)).setText(r.type == SearchResult.Type.Mail ? r.mail : r.name);
            // The position is the request tag that OnImageReceived gets back.
            SongtreeApi.GetImage(r.avatar, position, apiListener);
            return row;
        }
    };

    public SearchFilterView(Context context) {
        this(context, null);
    }

    public SearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void ShowTheseResults(List<SearchResult> list) {
        apiListener.CancelAllRequests();
        // A null list shows an empty list.
        results = list == null ? new ArrayList<SearchResult>() : list;
        adapter.notifyDataSetChanged();
    }

    /** The sources Search looks in. */
    public void Show(List<Filter> sources) {
        // Copied, so later changes to the caller's list don't alter the sources; it takes effect
        // at the next Search.
        filters = new ArrayList<>(sources);
    }

    public void Search(String text) {
        apiListener.CancelAllRequests();
        // Drops the previous query's groups so they don't mix with the new ones.
        found.clear();
        // Blank or whitespace-only text empties the list without any request.
        if (text.trim().isEmpty()) {
            ShowTheseResults(null);
            return;
        }
        // With no sources, a single server search replaces the whole list unfiltered (null filter
        // and null text).
        if (filters.isEmpty())
            SongtreeApi.Call(apiListener, Found(null, null), "search", "query", text.trim(), "token", SongtreeApi.GetUserToken());
        // Each source fills its own slot in found, and the list is rebuilt after each one.
        for (final Filter f : filters) {
            // Contacts are searched on the phone and shown at once; Users runs the server search
            // with an empty text, which keeps only User entries since every name contains it;
            // Following asks for the logged-in user's followed list, keeps names holding the
            // query, and is skipped when lastUserInfo is null.
            if (f == Filter.Contacts)
                ShowFound(f, SearchContacts(text.trim()));
            else if (f == Filter.Users)
                SongtreeApi.Call(apiListener, Found(f, ""), "search", "query", text.trim(), "token", SongtreeApi.GetUserToken());
            else if (CommunityActivity.lastUserInfo != null)
                SongtreeApi.Call(apiListener, Found(f, text.trim()), "following", "id", CommunityActivity.lastUserInfo.id);
        }
    }

    /** The reply of a search shown under f; with a text, only its users whose names hold the text. */
    private SongtreeApi.Reply Found(final Filter f, final String text) {
        return new SongtreeApi.Reply() {
            @Override
            public void Deliver(SongtreeApi.RequestListener l, Object r) {
                List<SearchResult> list = SongtreeApi.List(r, SongtreeApi.SearchResultItem);
                // A null text shows the reply unfiltered; any other text, even empty, keeps only
                // users whose names hold it.
                ShowFound(f, text == null ? list : Users(list, text));
            }
        };
    }

    /** The users of a list whose names hold the text. */
    private static List<SearchResult> Users(List<SearchResult> list, String text) {
        // A null list is passed on as null, which ShowFound turns into an empty group.
        if (list != null)
            for (Iterator<SearchResult> i = list.iterator(); i.hasNext(); ) {
                SearchResult r = i.next();
                // The match ignores case: the text "ann" keeps a user named "Joanne" but drops
                // songs and e-mail entries whatever their names.
                if (r.type != SearchResult.Type.User || !r.name.toLowerCase().contains(text.toLowerCase()))
                    i.remove();
            }
        return list;
    }

    private void ShowFound(Filter f, List<SearchResult> list) {
        // A null filter is the unfiltered search, whose reply replaces the whole list.
        if (f == null) {
            results = list == null ? new ArrayList<SearchResult>() : list;
        } else {
            found.put(f, list == null ? new ArrayList<SearchResult>() : list);
            // Rebuilt in the order of filters, not of arrival: with [Users, Contacts], contacts
            // shown first move below the users once the user search replies.
            results = new ArrayList<>();
            for (Filter each : filters)
                if (found.containsKey(each))
                    results.addAll(found.get(each));
        }
        adapter.notifyDataSetChanged();
    }

    /** The phone's contacts whose name or e-mail address holds the text. */
    private List<SearchResult> SearchContacts(String text) {
        List<SearchResult> list = new ArrayList<>();
        // Without the contacts permission the result is empty and the provider isn't queried; the
        // permission isn't requested here.
        if (getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            return list;
        // Wildcards on both sides match the text anywhere; it goes in as selection arguments, and
        // any % or _ in it also act as wildcards.
        String like = "%" + text + "%";
        try (Cursor c = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? OR " + ContactsContract.CommonDataKinds.Email.ADDRESS + " LIKE ?",
                new String[]{like, like}, null)) {
            // The query may return null; the rows are one per e-mail address, so a contact with
            // two addresses appears twice.
            while (c != null && c.moveToNext()) {
                SearchResult r = new SearchResult();
                r.type = SearchResult.Type.Mail;
                r.name = c.getString(0);
                r.mail = c.getString(1);
                list.add(r);
            }
        } catch (RuntimeException e) {
            // no contacts provider
        }
        return list;
    }
}
