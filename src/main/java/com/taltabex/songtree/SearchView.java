/*
 * Lays out a single-line text field above a result list that takes the rest of the height. Every
 * text change reruns the search with the field's whole current text, so results follow each
 * keystroke. This view never calls Show on the list, so each search is the unfiltered server
 * search. A tapped row's SearchResult goes to the listener, if one is set.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The search page: a field, and the users and songs whose names hold its text. A chosen result
 * goes to the listener.
 */
public class SearchView extends LinearLayout implements TextWatcher, AdapterView.OnItemClickListener {
    public interface Listener {
        void OnSearchResultSelected(SearchView search, SearchResult result);
    }

    private Listener listener = null;
    private final EditText field;
    private final SearchFilterView results;

    public SearchView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.songtree_background));
        field = new EditText(context);
        field.setHint(R.string.community_search_hint);
        field.setSingleLine();
        field.addTextChangedListener(this);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        results = new SearchFilterView(context);
        results.setOnItemClickListener(this);
        // Height 0 with weight 1 lets the list fill whatever height the field leaves.
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void SetListener(Listener l) {
        listener = l;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field empties the list without a request.
        results.Search(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null)
            listener.OnSearchResultSelected(this, (SearchResult) parent.getItemAtPosition(position));
    }
}
