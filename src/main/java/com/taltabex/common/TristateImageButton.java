/*
 * An image button that shows one drawable per Tristate state, stored in an array indexed by state
 * ordinal. SetState and SetDrawable show the current state's drawable through Refresh.
 */
package com.taltabex.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class TristateImageButton extends AppCompatImageButton implements Tristate {
  private State state = State.Normal;
  private Drawable[] stateDrawables = new Drawable[State.values().length];

  public TristateImageButton(Context context) {
    super(context);
    Init();
  }

  public TristateImageButton(Context context, AttributeSet attr) {
    super(context, attr);
    Init();
  }

  public TristateImageButton(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
    Init();
  }

  private void Init() {
    // set default drawable
    for (State s : State.values()) {
      // Every state starts with the drawable the view holds after construction, which is null if
      // none was set, so a state with nothing assigned shows the same image.
      stateDrawables[s.ordinal()] = getDrawable();
    }
  }

  private void Refresh() {
    setImageDrawable(stateDrawables[state.ordinal()]);
  }

  public State GetState() {
    return state;
  }

  public boolean IsWaiting() {
    return (state == State.Waiting);
  }

  public boolean IsChecked() {
    return (state == State.Checked);
  }

  public void SetChecked(boolean check) {
    SetState(check ? State.Checked : State.Normal);
    Refresh();
  }

  public void SetDrawable(State state, Drawable drawable) {
    stateDrawables[state.ordinal()] = drawable;
    // A drawable for any other state is only stored; it appears once SetState switches to that
    // state.
    if (state == this.state) {
      Refresh();
    }
  }

  public void SetDrawableResource(State state, int resourceId) {
    SetDrawable(state, getResources().getDrawable(resourceId));
  }

  public void SetState(State newState) {
    boolean stateChanged = (state != newState);
    state = newState;
    if (stateChanged) {
      Refresh();
    }
  }
}
