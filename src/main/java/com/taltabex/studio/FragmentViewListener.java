package com.taltabex.studio;

import android.app.Fragment;
import android.view.View;
import android.view.ViewParent;

// Told by an nTrackFragment when its view is created and destroyed (the host activity places and animates it).
public interface FragmentViewListener {
    void OnFragmentViewCreated(Fragment frag, View fragmentView, ViewParent parentForFragment);
    void OnFragmentViewDestroyed(Fragment frag);
}
