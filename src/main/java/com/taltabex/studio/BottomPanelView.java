/*
 * Renders a native window on its surface: surface creation and destruction go to native methods
 * tagged with whichWindow and dockWindow. Native requests to maximize, restore, minimize for drag
 * or destroy change the layout height, slide the view, or close the owning fragment or popup. One
 * constructor serves the fragment-hosted panel, and the other a standalone view that reports the
 * new native window pointer to a callback.
 */
package com.taltabex.studio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.Surface;
import android.view.ViewGroup;

import com.taltabex.common.NativeView;
import com.taltabex.common.RenderingUtils;

import java.util.ArrayList;

public class BottomPanelView extends NativeView
{
  int whichWindow = 0;
  long dockWindow = 0;
  OnWindowCreated onWindowCreated = null;
  private BottomPanelFragment fragment = null;
  public Dialog parentPopup;

  public interface OnWindowCreated
  {
    void OnNativeWindowCreated(long nativeWinPtr);
  }

  /**
   * Marks the view so OnSurfaceDestroyed passes 0 instead of the pointer, closes the fragment once
   * (the reference is then cleared) and dismisses any popup.
   */
  @Override
  public void OnDestroyRequested()
  {
    requestedDestroy = true;
    if (fragment != null)
    {
      fragment.ClosePanel();
      fragment = null;
    }
    if (parentPopup != null)
    {
      parentPopup.dismiss();
    }
  }

  @Override
  public void OnMinimizeForDrag()
  {
    // Toggles the panel: at translationX 0 it slides left leaving 210 dp visible at 0.2 alpha,
    // otherwise it returns to 0 at full opacity; e.g. width 1080 and 420 px gives translationX
    // -660.
    final int translation = RenderingUtils.DipToPix(210);
    ObjectAnimator animator;
    ObjectAnimator alphaAnimator;
    if (getTranslationX() == 0)
    {
      animator = ObjectAnimator.ofFloat(this, "translationX", -getWidth() + translation);
      alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.2f);
    }
    else
    {
      animator = ObjectAnimator.ofFloat(this, "translationX", 0);
      alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f);
    }
    ArrayList<ObjectAnimator> animatorList = new ArrayList<>();
    animatorList.add(animator);
    animatorList.add(alphaAnimator);

    ObjectAnimator[] animatorArray = animatorList.toArray(new ObjectAnimator[animatorList.size()]);
    AnimatorSet setAnimator = new AnimatorSet();
    setAnimator.playTogether(animatorArray);
    setAnimator.setDuration(125);
    setAnimator.addListener(new AnimatorListenerAdapter()
    {
      @Override
      public void onAnimationEnd(Animator animation)
      {
        super.onAnimationEnd(animation);
      }
    });
    setAnimator.start();
    setLayoutParams(getLayoutParams()); //will call onSizeChanged...
    requestLayout();
  }

  private native long NativeOnSurfaceCreated(Surface surface,int width,int height,int format, int whichWindow,long dockWindow,long rootWindow);
  protected native void NativeOnSurfaceDestroyed(long nativeWindowPtr,int whichWindow,long dockWindow);

  public BottomPanelView(Context context,int whichWindow,BottomPanelFragment fragment,long dockWindow)
  {
    super(context);
    this.whichWindow=whichWindow;
    this.dockWindow=dockWindow;
    this.fragment=fragment;
  }

  public BottomPanelView(Context c, OnWindowCreated onWindowCreated)
  {
    super(c);

    // Standalone kind 997 has no fragment or dock window, so a destroy request can only dismiss
    // parentPopup.
    this.whichWindow = 997;
    this.dockWindow = 0;
    this.fragment = null;
    this.onWindowCreated = onWindowCreated;

    setZOrderMediaOverlay(true);
  }

  @Override
  public void OnMaximizeRequested()
  {
    final ViewGroup.LayoutParams lp = getLayoutParams();
    // Maximizing sets only the height to MATCH_PARENT; OnRestoreRequested sets it back to
    // PanelHeight, which can itself be -1.
    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
    setLayoutParams(lp); //will call onSizeChanged...
    requestLayout();
  }

  @Override
  public void OnRestoreRequested()
  {
    final ViewGroup.LayoutParams lp = getLayoutParams();
    lp.height = BottomPanelFragment.PanelHeight(whichWindow);
    setLayoutParams(lp); //will call onSizeChanged...
    requestLayout();
  }

  public boolean requestedDestroy = false;

  @Override
  protected native long OnSurfaceChanged(Surface surface, int format, int width, int height, long previousWindow);

  @Override
  protected long OnSurfaceCreated(Surface surface, int format, int width, int height)
  {
    // The current nativeRootWindowPtr is passed along so the native side can attach the new window
    // to it.
    long nativeWinPtr = NativeOnSurfaceCreated(surface, format, width, height, whichWindow, dockWindow, nativeRootWindowPtr);
    if (whichWindow == 998)// Window 998 does not keep its dock window
    {
      dockWindow = 0;
    }

    // The callback runs after the native window exists, so it always receives the pointer that is
    // returned.
    if (onWindowCreated != null)
    {
      onWindowCreated.OnNativeWindowCreated(nativeWinPtr);
    }

    return nativeWinPtr;
  }

  @Override
  protected void OnSurfaceDestroyed(long nativeWindowPtr)
  {
    // After OnDestroyRequested the native side receives 0 instead of the window pointer.
    NativeOnSurfaceDestroyed(requestedDestroy?0:nativeWindowPtr, whichWindow, dockWindow);
  }

}
