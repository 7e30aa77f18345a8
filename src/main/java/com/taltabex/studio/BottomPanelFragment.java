/*
 * Hosts a BottomPanelView docked at the bottom of the screen. CreateView sizes the view with
 * PanelHeight(whichWindow) and passes it whichWindow and dockWindow, so those fields must be set
 * before the view is created. ClosePanel slides the parent view off the bottom of the display and
 * removes this fragment when the animation ends.
 */
package com.taltabex.studio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.common.RenderingUtils;

public class BottomPanelFragment extends nTrackFragment {
  public int whichWindow = 0;
  public long dockWindow;

  public static final int WhichWindowMIDIKeyboard = 0;

  /**
   * The MIDI keyboard gets 220 dp; other windows get -1 (MATCH_PARENT as a layout height) on
   * non-large screens and 360 dp on large ones. With GetDip 2.0 that gives 440 px and 720 px.
   */
  public static int PanelHeight(int which) {
    if (which == WhichWindowMIDIKeyboard) {
      return (int) (220.f * RenderingUtils.GetDip());
    } else if (!RenderingUtils.IsScreenLarge())
      return -1;
    else
      return (int) (360.f * RenderingUtils.GetDip());
  }

  public static final int WhichWindowPianoroll = 1;
  public static final int WhichWindowMainMixer = 2;
  public static final int WhichWindowStepSequencer = 3;
  public static final int WhichWindowSongtree = 4;
  public static final String TAG = "MIDIKeyboard";

  public void ClosePanel() {
    final View v = (View) getView().getParent();
    int[] loc = new int[2];
    v.getLocationOnScreen(loc);
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    // Distance from the parent's top edge to the bottom of the display; translating by it moves
    // the panel fully below the screen.
    int bottom = size.y - loc[1];
    final BottomPanelFragment panel = this;
    v.animate().setDuration(125).translationY(bottom).setListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        v.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animator animation) {

        // The fragment can be detached during the 125 ms animation, and then there is nothing to
        // remove.
        FragmentManager fm = getFragmentManager();
        if (null == fm) {
          return;// No fragment manager anymore, nothing to remove
        }

        final FragmentTransaction t = fm.beginTransaction();
        t.remove(panel);
        // The animation can end after the activity saved its state, where a plain commit would
        // throw.
        t.commitAllowingStateLoss();
      }
    });
  }

  @Override
  public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final int height = PanelHeight(whichWindow);

    final BottomPanelView v = new BottomPanelView(container.getContext(), whichWindow, this, dockWindow);
    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    v.setZOrderOnTop(true);

    return v;
  }

  public int GetPanelHeightPixels() {
    return PanelHeight(whichWindow);
  }

}
