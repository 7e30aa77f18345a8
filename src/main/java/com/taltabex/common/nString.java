/*
 * Looks up localized strings in the native engine's table by id and puts them into TextViews found
 * in a view or a dialog.
 */
package com.taltabex.common;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

// The engine's localized string table, by the ids in nStringID.
public class nString {
    public static native String get(int id);

    public static void Text(View root, int viewId, int stringId) {
        ((TextView) root.findViewById(viewId)).setText(get(stringId));
    }

    public static void Text(Dialog root, int viewId, int stringId) {
        ((TextView) root.findViewById(viewId)).setText(get(stringId));
    }

    /**
     * Button is a TextView subclass, so setting its label is the same text lookup.
     */
    public static void Button(View root, int viewId, int stringId) {
        Text(root, viewId, stringId);
    }

    public static void Button(Dialog root, int viewId, int stringId) {
        Text(root, viewId, stringId);
    }
}
