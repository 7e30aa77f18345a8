/*
 * Shows the fixed community_info text in one padded TextView on the Songtree background, inside a
 * ScrollView so long text can scroll.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

/**
 * The info page: what Songtree is.
 */
public class SongtreeInfoView extends ScrollView {
    public SongtreeInfoView(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.songtree_background));
        TextView text = new TextView(context);
        int p = RenderingUtils.DipToPix(16);
        text.setPadding(p, p, p, p);
        // The one-argument setTextSize takes sp, so the text follows the user's font scale.
        text.setTextSize(16);
        text.setTextColor(getResources().getColor(R.color.songtree_text));
        text.setText(R.string.community_info);
        addView(text);
    }
}
