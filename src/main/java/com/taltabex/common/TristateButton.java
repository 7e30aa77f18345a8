/*
 * A button whose text color follows its Tristate state, with one color per state kept in an array
 * indexed by state ordinal. Each setter writes to the state or the array, then applies the current
 * state's color through Refresh.
 */
package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class TristateButton extends AppCompatButton implements Tristate {
  int[] stateColors = new int[State.values().length];
  private State state = State.Normal;

  public TristateButton(Context context) {
    super(context);
    Init();
  }

  public TristateButton(Context context, AttributeSet attr) {
    super(context, attr);
    Init();
  }

  public TristateButton(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
    Init();
  }

  private void Init() {
    // set default color
    for (State s : State.values()) {
      // Every state starts with the text color the button had when created, so a state with no
      // color set looks unchanged.
      stateColors[s.ordinal()] = getTextColors().getDefaultColor();
    }
  }

  private void Refresh() {
    setTextColor(stateColors[state.ordinal()]);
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

  public void SetColor(int color) {
    SetColors(color, color, color);
  }

  /**
   * The arguments are color resource IDs, which are resolved to color values before they are
   * stored.
   */
  public void SetColorIds(int clrNormal, int clrWaiting, int clrChecked) {
    SetColors(
        getResources().getColor(clrNormal),
        getResources().getColor(clrWaiting),
        getResources().getColor(clrChecked));
    Refresh();
  }

  public void SetColors(int clrNormal, int clrWaiting, int clrChecked) {
    stateColors[State.Normal.ordinal()] = clrNormal;
    stateColors[State.Waiting.ordinal()] = clrWaiting;
    stateColors[State.Checked.ordinal()] = clrChecked;
    Refresh();
  }

  public void SetState(State newState) {
    // Only a real change repaints; color changes go through SetColors, which repaints on its own.
    boolean stateChanged = (state != newState);
    state = newState;
    if (stateChanged) {
      Refresh();
    }
  }
}
