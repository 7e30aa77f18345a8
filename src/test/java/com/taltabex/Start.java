/*
 * Maps the program property to an activity class through PROGRAMS, builds that activity with
 * Robolectric, prints its visible view tree, then measures, lays out and draws the window at 1280
 * by 800 into a bitmap saved as PNG.
 */
package com.taltabex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import com.taltabex.diapason.DiapasonApp;

import java.io.FileOutputStream;

/**
 * Starts one program under Robolectric (mvn test -Dtest=Start -Dprogram=NAME), prints its visible
 * views and saves a picture of its window as target/NAME.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String program = System.getProperty("program", "tuner");
        // Every name but "tuner" starts the SongtreeServer first, including unknown names, which
        // PROGRAMS maps to the tuner activity.
        if (!program.equals("tuner"))
            com.taltabex.stubs.SongtreeServer.Start();
        // asSubclass throws a ClassCastException if the named class is not an Activity.
        Class<? extends Activity> activityClass = Class.forName(PROGRAMS(program)).asSubclass(Activity.class);
        // the tuner builds are the same code under the package name com.taltabex.tuner
        if (program.equals("tuner"))
            ReflectionHelpers.setStaticField(DiapasonApp.class, "thePackageName", "com.taltabex.tuner");
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        View root = activity.getWindow().getDecorView();
        PrintViews(root, "");
        // Exact measure specs make the picture 1280 by 800 whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + program + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/" + program + ".png");
    }

    static String PROGRAMS(String program) {
        switch (program) {
            case "studio": return "com.taltabex.studio.StudioActivity";
            case "community": return "com.taltabex.songtree.CommunityActivityFullscreen";
            case "recorder": return "com.taltabex.songtree.SimpleRecorderActivity";
            // Any unknown name falls back to the tuner activity.
            default: return "com.taltabex.tuner.TunerPagerActivity";
        }
    }

    static void PrintViews(View view, String indent) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Only positive ids are looked up by name.
        String id = view.getId() > 0 ? IdName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                PrintViews(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    static String IdName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // Ids with no resource entry print as "#" followed by the number.
            return "#" + view.getId();
        }
    }
}
