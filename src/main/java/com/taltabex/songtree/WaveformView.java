package com.taltabex.songtree;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

/**
 * A seek bar drawn as the song's waveform picture: the played part is tinted.
 */
public class WaveformView extends SeekBar {
    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(1000);
    }

    /** The waveform picture, a local file; the bar stays plain when it can't be read. */
    public void SetProgressDrawable(String localImagePath) {
        BitmapDrawable wave = new BitmapDrawable(getResources(), localImagePath);
        if (wave.getBitmap() == null)
            return;
        BitmapDrawable played = new BitmapDrawable(getResources(), wave.getBitmap());
        played.setTint(getResources().getColor(R.color.songtree_main));
        LayerDrawable layers = new LayerDrawable(new Drawable[]{wave, new ClipDrawable(played, Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        int progress = getProgress();
        setProgressDrawable(layers);
        setProgress(0);
        setProgress(progress);
    }
}
