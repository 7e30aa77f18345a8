// Placeholder for the ad banner: no ad network is reached; a plain view marks where the banner sits.
package com.taltabex.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdsBanner {
    public enum Mode { UNKNOWN, BANNER }

    private Mode mode = Mode.UNKNOWN;
    private TextView banner = null;
    private FrameLayout container = null;
    /**
     * The visibility that was asked for, kept apart from paused so Resume can restore it.
     */
    private boolean shown = true;
    private boolean paused = false;

    public void SetMode(Mode mode) {
        this.mode = mode;
    }

    public Mode GetMode() {
        return mode;
    }

    public boolean IsValid() {
        return banner != null;
    }

    public void Create(Activity activity, FrameLayout container, String cachePath) {
        // A null container returns before Destroy, so any existing banner stays where it is.
        if (container == null)
            return;
        // Any earlier banner is removed from its old container first, so repeated Create calls
        // leave only one view.
        Destroy();
        this.container = container;
        banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.DKGRAY);
        banner.setBackgroundColor(Color.LTGRAY);
        container.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mode = Mode.BANNER;
        // Applies visibility requested before the banner existed.
        Show(shown);
    }

    public void Destroy() {
        if (container != null && banner != null)
            container.removeView(banner);
        banner = null;
        container = null;
    }

    public void Show(boolean show) {
        shown = show;
        // Visibility is set on the whole container, which is visible only when shown and not
        // paused; Show(true) during a pause keeps it GONE until Resume.
        if (container != null)
            container.setVisibility(show && !paused ? View.VISIBLE : View.GONE);
    }

    public void Resume() {
        paused = false;
        Show(shown);
    }

    public void Pause() {
        paused = true;
        Show(shown);
    }
}
