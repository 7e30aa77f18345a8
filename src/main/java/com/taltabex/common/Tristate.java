package com.taltabex.common;

/**
 * A control shown in one of three states: normal, waiting for an answer, checked.
 */
public interface Tristate {
    enum State {
        Normal,
        Waiting,
        Checked
    }

    void SetState(State s);
    State GetState();
    boolean IsChecked();
    boolean IsWaiting();
    void SetChecked(boolean b);
}
