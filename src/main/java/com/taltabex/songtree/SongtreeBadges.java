package com.taltabex.songtree;

import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

/**
 * The look of a song's tag badge: its name made readable on the badge background.
 */
public class SongtreeBadges {
    public static void SetupTextView(TextView view, String tag) {
        view.setText(SongInfo.MakePretty(tag));
        view.setBackgroundResource(R.drawable.songtree_badge_bg);
        view.setTextColor(view.getResources().getColor(R.color.songtree_text));
        int p = RenderingUtils.DipToPix(3);
        view.setPadding(p, 0, p, 0);
    }
}
