/*
 * Builds equal-width tabs in the order choices are added, each tab's child index matching its
 * choice's index in choices. SetSelection relies on that pairing to recolor every tab, comparing
 * choices with equals. A tap first highlights its tab and then notifies the listener, if one is
 * set; choosing by code never notifies.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;

/**
 * A row of tabs, one per choice; the selected one is highlighted and reported to the listener.
 */
public class SimpleTabBar<T> extends LinearLayout {
    public interface Listener<T> {
        void OnTabSelected(T selection);
    }

    private final ArrayList<T> choices = new ArrayList<>();
    private Listener<T> listener = null;

    public SimpleTabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void AddChoice(final T choice, String name) {
        TextView tab = new TextView(getContext());
        tab.setText(name);
        tab.setGravity(Gravity.CENTER);
        int p = RenderingUtils.DipToPix(8);
        tab.setPadding(p, p, p, p);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetSelection(choice);
                if (listener != null)
                    listener.OnTabSelected(choice);
            }
        });
        choices.add(choice);
        // Width 0 with weight 1 gives every tab an equal share of the row.
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Each added choice resets the highlight to the first choice, so a selection set before
        // the last AddChoice is lost.
        SetSelection(choices.get(0));
    }

    public void SetListener(Listener<T> l) {
        listener = l;
    }

    /** Highlights the choice without telling the listener. */
    public void SetSelection(T selection) {
        for (int i = 0; i < choices.size(); i++) {
            // Every tab equal to the selection is highlighted; a selection not among the choices
            // leaves all tabs plain.
            boolean selected = choices.get(i).equals(selection);
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.songtree_main_bright : R.color.songtree_text_soft));
            tab.setBackgroundColor(getResources().getColor(selected ? R.color.songtree_background_bright : R.color.songtree_background));
        }
    }
}
