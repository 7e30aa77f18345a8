/*
 * A TextView whose height always equals its measured width, whatever height the layout asks for.
 */
package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareTextView extends AppCompatTextView
{
	public SquareTextView(Context context)
	{
		super(context);
	}

	public SquareTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SquareTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// For an exact or at-most width spec of 120px, the view measures 120 by 120.
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width,width);
	}

	@Override
	protected void onSizeChanged(int w_new,int h_new,int w_old,int h_old)
	{
		// Reports the new width as the height too, matching onMeasure.
		super.onSizeChanged(w_new,w_new,w_old,h_old);
	}

}
