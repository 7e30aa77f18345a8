/*
 * Activity that hosts a CommunityActivity fragment in a FrameLayout, tagged "songtree_fragment"
 * and added only when it was not restored. New intents replace the activity's intent and are
 * passed on when the community recognises them. Back presses go to the fragment first and fall
 * through to the default when it does not handle them or is missing.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;


/**
 * The community browser on its own screen (opened by the recorder and by push notifications).
 */
public class CommunityActivityFullscreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.community_fullscreen);
        setContentView(frame);
        // commitNow makes the fragment findable through GetCommunity as soon as onCreate returns.
        if (getFragmentManager().findFragmentByTag("songtree_fragment") == null)
            getFragmentManager().beginTransaction().add(R.id.community_fullscreen, new CommunityActivity(), "songtree_fragment").commitNow();
    }

    CommunityActivity GetCommunity() {
        return (CommunityActivity) getFragmentManager().findFragmentByTag("songtree_fragment");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later calls to getIntent then return the newest intent.
        setIntent(intent);
        if (CommunityActivity.IsIntentForMe(this, intent) && GetCommunity() != null)
            GetCommunity().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (GetCommunity() == null || !GetCommunity().onBackPressed())
            super.onBackPressed();
    }
}
