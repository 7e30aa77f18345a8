/*
 * Measures every child, then places the children in rows with one routine, Arrange, which runs
 * twice: onMeasure runs it without placing to get the height, and onLayout runs it again to place
 * each child. Each child moves x right by its width plus its horizontal spacing. A child that
 * would pass the right padding starts a new row, which begins below the current row's tallest
 * child plus its vertical spacing. Only FlowLayout.LayoutParams are accepted; other or missing
 * params become zero spacing.
 */
package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when one doesn't fit. Each child's
 * LayoutParams give the space left after it and below it.
 */
public class FlowLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        final int horizontalSpacing;
        final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays out the children for the given width; returns the height they take. */
    private int Arrange(int width, boolean place) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and add no spacing.
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The x check keeps the first child of a row on that row even when it is wider than
            // the room, so a wide child never leaves an empty row above it.
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (place)
                child.layout(x, y, x + w, y + h);
            // Spacing is added after each child, including the last one in a row, where it goes
            // unused once the row wraps.
            x += w + lp.horizontalSpacing;
            // Row height includes vertical spacing: a child 40 high with spacing 8 and one 50 high
            // with spacing 0 give max(48, 50) = 50.
            rowHeight = Math.max(rowHeight, h + lp.verticalSpacing);
        }
        // With no visible children, the height is just the top padding plus the bottom padding.
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children may be as wide as the full width but no wider, unless the parent sets no limit.
        int childSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The width is taken as given, and resolveSize fits the computed height to the parent's
        // height spec.
        setMeasuredDimension(width, resolveSize(Arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs the same arithmetic with the assigned width, this time calling layout on each
        // child.
        Arrange(r - l, true);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0);
    }
}
