/*
 * Shows a centered, highlighted label over a song whose wording depends on whether that song is
 * its contest's winner.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A banner over a contest song: an entry, or the contest's winner.
 */
public class ContestBannerView extends AppCompatTextView {
    public ContestBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.songtree_highlight));
        setTextColor(getResources().getColor(R.color.songtree_text));
    }

    public void SetSongInfo(SongInfo song) {
        // The winner text is chosen only when contestWinner equals this song's own id; any other
        // value, such as another song's id, shows the entry text.
        setText(song.contestWinner == song.id ? R.string.community_contest_winner : R.string.community_contest_entry);
    }
}
