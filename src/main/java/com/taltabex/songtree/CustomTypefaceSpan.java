package com.taltabex.songtree;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws its part of the text with the given typeface (e.g. the icon font), keeping the bold or
 * italic style of the text around it.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        Apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        Apply(paint);
    }

    private void Apply(Paint paint) {
        Typeface old = paint.getTypeface();
        int fake = (old == null ? 0 : old.getStyle()) & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0)
            paint.setFakeBoldText(true);
        if ((fake & Typeface.ITALIC) != 0)
            paint.setTextSkewX(-0.25f);
        paint.setTypeface(typeface);
    }
}
