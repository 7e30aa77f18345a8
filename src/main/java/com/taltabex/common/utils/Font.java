package com.taltabex.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

// The app's typefaces, loaded once each from assets/fonts.
public class Font {
    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    // The icon font: the glyph strings fa_* are drawn with it.
    public static Typeface Awesome(Context context) {
        return Get(context, "fonts/FontAwesome.ttf");
    }

    public static Typeface Montserrat(Context context) {
        return Get(context, "fonts/Montserrat-Regular.ttf");
    }

    public static Typeface Songtree(Context context) {
        return Get(context, "fonts/Songtree.ttf");
    }

    static synchronized Typeface Get(Context context, String asset) {
        Typeface typeface = cache.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            cache.put(asset, typeface);
        }
        return typeface;
    }
}
