/*
 * Image button that shows one of three Tristate states by tinting its image: no tint when Normal,
 * one colour filter when Waiting and another when Checked. Every constructor builds both filters
 * from holo blue defaults, and the colour setters replace them and reapply the tint.
 */
package com.taltabex.common;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class HighlightButton extends AppCompatImageButton implements Tristate {

	Tristate.State state = State.Normal;
	private ColorFilter waitingFilter, checkedFilter;

	public HighlightButton(Context context) {
		super(context);
		Init();
	}

	public HighlightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public HighlightButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}


	private ColorFilter CreateFilter(int color) {
		return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}


	private void Init() {
		// SRC_ATOP paints the colour only over the non-transparent pixels of the image, so its
		// shape stays visible.
		checkedFilter = CreateFilter(getResources().getColor(android.R.color.holo_blue_dark));
		waitingFilter = CreateFilter(getResources().getColor(android.R.color.holo_blue_bright));
	}


	private void Refresh() {
		// Normal matches no case and keeps the null filter, which removes any tint.
		ColorFilter filter = null;
		switch(state) {
			case Waiting:
				filter = waitingFilter;
				break;
			case Checked:
				filter = checkedFilter;
				break;
		}
		setColorFilter(filter);
	}

	@Override
	public void SetState(State s) {
		// Skips the redraw when the state is unchanged.
		boolean needsRefresh = (state != s);
		state = s;
		if (needsRefresh) Refresh();
	}

	@Override
	public State GetState() {
		return state;
	}

	@Override
	public boolean IsChecked() {
		return state == State.Checked;
	}


	@Override
	public boolean IsWaiting() {
		return state == State.Waiting;
	}


	@Override
	public void SetChecked(boolean b) {
		SetState((b ? State.Checked : State.Normal));
		// Refreshes again even when SetState already did, so the tint is reapplied when the state
		// was unchanged.
		Refresh();
	}

	public void SetCheckedColor(int c) {
		// Refreshes right away so the new colour shows if the button is already Checked; otherwise
		// the filter waits for that state.
		checkedFilter = CreateFilter(c);
		Refresh();
	}

	public void SetWaitingColor(int c) {
		waitingFilter = CreateFilter(c);
		Refresh();
	}


}
