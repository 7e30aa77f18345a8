/*
 * Builds the side name bar: a native-drawn NamebarView plus a strip of buttons to toggle the grid,
 * pick the grid interval, choose stripe types, choose envelopes and collapse the bar. CreateView
 * wires every button and finishes with UpdateNamebarSize, which reads the collapsed flag from
 * preferences and sets the panel width and the button visibilities. The grid button and the
 * envelope button carry Boolean flags in their view tags, so visibility can be recomputed after a
 * collapse or expand without asking native code again. A click either flips local state and passes
 * it to native code, or opens a NativeMenu anchored on the pressed button.
 */
package com.taltabex.studio;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltabex.common.NativeView;
import com.taltabex.common.PrefManager;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.utils.Font;

public class NamebarFragment extends nTrackFragment implements View.OnClickListener
{
	public static final String TAG = "Namebar";
	private final static String NAMEBAR_SHRINK_PREF = "namebar_panel_shrink_state";
	/**
	 * Panel widths in dip, converted to pixels in UpdateNamebarSize. At the shrunk width every
	 * button except the shrink button is hidden, along with the spacer.
	 */
	public final static int NamebarWidth = 210;
	public final static int NamebarWidthShrunk = 27;
	ImageButton showGridButton = null;
	Button shrinkButton = null;
	Button selectStripeTypesButton = null;
	ImageButton selectEnvelopesButton = null;
	Button 	intervalButton = null;
	NamebarView namebarView;
	RelativeLayout mainLayout = null;

	@Override
	public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.namebar, container, false);
		
		LinearLayout btnPanel = (LinearLayout) mainLayout.findViewById(R.id.namebar_buttons);
		
		namebarView = (NamebarView) mainLayout.findViewById(R.id.surface_namebar);
		namebarView.SetGesturesEnabled(true);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)btnPanel.getLayoutParams();
		// Sets the button strip to the time axis height reported by native code through the
		// inflated NamebarView.
		lp.height = namebarView.GetTimeAxisHeight();
		btnPanel.setLayoutParams(lp);
		
		showGridButton = (ImageButton) mainLayout.findViewById(R.id.button_showgrid);
		showGridButton.setOnClickListener(this);	
		// The grid state is owned by native code. Caching it in the button's tag lets onClick and
		// UpdateNamebarSize read it later without a native call.
		boolean isgridvisible = NamebarView.IsGridVisible();
		showGridButton.setTag(isgridvisible);
		showGridButton.setImageResource(isgridvisible ? R.drawable.grid_on : R.drawable.grid_off);

		intervalButton = (Button) mainLayout.findViewById(R.id.button_gridinterval);
		intervalButton.setOnClickListener(this);
		intervalButton.setText(NativeMenu.GetCurrentIntervalName());
		intervalButton.setVisibility(isgridvisible ? View.VISIBLE : View.GONE); 
		
		selectStripeTypesButton = (Button) mainLayout.findViewById(R.id.button_stripe_select);
		selectStripeTypesButton.setOnClickListener(this);		
		// Font.Awesome supplies the icon font, so the fa_ strings set on these buttons are drawn
		// as glyphs.
		selectStripeTypesButton.setTypeface(Font.Awesome(getActivity()));
		
		selectEnvelopesButton = (ImageButton) mainLayout.findViewById(R.id.button_envelopes_select);
		selectEnvelopesButton.setOnClickListener(this);
						
		shrinkButton = (Button) mainLayout.findViewById(R.id.button_shrink);
		shrinkButton.setOnClickListener(this);
		shrinkButton.setTypeface(Font.Awesome(getActivity()));
		
		// Must come last. It reads the tags set above and touches every button field, and those
		// fields are null until this point.
		UpdateNamebarSize();
		
		return mainLayout;
	}

	@Override
	protected void DummyTest()
	{
		
	}
	
	/**
	 * Read from preferences on each call rather than cached in a field. Defaults to expanded.
	 */
	boolean IsShrunk()
	{
		return PrefManager.LoadBool(NAMEBAR_SHRINK_PREF, false);
	}
	
	/**
	 * Saves first, because UpdateNamebarSize reads the state back through IsShrunk.
	 */
	void ShrinkNamebar(boolean shrunk)
	{
		PrefManager.SaveBool(NAMEBAR_SHRINK_PREF, shrunk);
		UpdateNamebarSize();
	}
	
	public void ToolChanged(ToolChangedDelegate.Mode new_tool) 
	{
		// The tag records whether the envelope tool is active even while the bar is shrunk.
		// UpdateNamebarSize reads it when expanding, so the button returns.
		boolean show = new_tool == ToolChangedDelegate.Mode.ENVELOPE;
		selectEnvelopesButton.setVisibility(show && !IsShrunk() ? View.VISIBLE : View.GONE);
		selectEnvelopesButton.setTag(show);
	}

	void UpdateNamebarSize()
	{
		final boolean shrunk = IsShrunk();
		int w = RenderingUtils.DipToPix(shrunk ? NamebarWidthShrunk : NamebarWidth);
		ViewGroup.LayoutParams lp = mainLayout.getLayoutParams();
		lp.width = w;
		mainLayout.setLayoutParams(lp);
		
		shrinkButton.setText(shrunk ? R.string.fa_angle_right : R.string.fa_angle_left);
		
		showGridButton.setVisibility(shrunk ? View.GONE : View.VISIBLE);
		selectStripeTypesButton.setVisibility(shrunk ? View.GONE : View.VISIBLE);
		
		// A missing tag counts as false. Example: with the grid on, shrinking hides the interval
		// button and expanding shows it again.
		boolean grid_on = showGridButton.getTag() != null && ((Boolean)showGridButton.getTag()).booleanValue();
		intervalButton.setVisibility(!shrunk && grid_on ? View.VISIBLE : View.GONE);
		
		final boolean envelopes_visible = selectEnvelopesButton.getTag() != null && ((Boolean)selectEnvelopesButton.getTag()).booleanValue();
		selectEnvelopesButton.setVisibility(!shrunk && envelopes_visible ? View.VISIBLE : View.GONE);
		
		mainLayout.findViewById(R.id.namebar_btns_spacer).setVisibility(!shrunk ? View.VISIBLE : View.GONE);
	}

	/**
	 * Animates a view's layout width linearly from its width at construction to targetWidth over
	 * 100 ms. Example: with start 420 px and target 54 px, at interpolatedTime 0.5 the width is
	 * 420 + (54 - 420) * 0.5 = 237.
	 */
	public class ShrinkAnim extends Animation
	{
		View view;
		int  startWidth;
		int targetWidth;

		public ShrinkAnim(View view, int targetWidth)
		{
		    this.view = view;
		    this.startWidth = view.getWidth();
		    this.targetWidth = targetWidth;
		    setDuration(100);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) 
		{
		    // Calculate new dimensions based on animation progress.
		    int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
		
		    // Apply changes
		    ViewGroup.LayoutParams lp = view.getLayoutParams();
		    lp.width = newWidth;
		    // Changing LayoutParams alone does not start a new measure and layout pass, so
		    // requestLayout is needed for each frame to show.
		    view.requestLayout();
		}
		
		/**
		 * Returning true tells the animation framework that the view's bounds change while it
		 * runs.
		 */
		@Override
		public boolean willChangeBounds() 
		{
		    return true;
		}
	};
	
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			case R.id.button_showgrid: 
			{
				// A null tag is treated as grid off. The icon is chosen from the opposite of the
				// old value, which is the new state, before the flag is flipped and sent to native
				// code.
				Boolean grid_visible = (Boolean) showGridButton.getTag();
				if(grid_visible == null) grid_visible = false;
				
				showGridButton.setImageResource(grid_visible ? R.drawable.grid_off : R.drawable.grid_on);
				showGridButton.setTag(grid_visible = !grid_visible);
				NamebarView.ShowGrid(grid_visible);
				
				intervalButton.setVisibility(grid_visible ? View.VISIBLE : View.GONE);
				// The interval label is re-read from native code whenever the button becomes
				// visible.
				if(intervalButton.getVisibility() == View.VISIBLE)
					intervalButton.setText(NativeMenu.GetCurrentIntervalName());
			}
			break;
			case R.id.button_gridinterval:
				// Each of these clicks builds a new NativeMenu anchored on the pressed button. The
				// id selects which native menu is created.
				NativeMenu.CreateAndShow(view, NativeMenu.MENU_ID_GRID_INTERVAL);
				break;
			case R.id.button_stripe_select:
				NativeMenu.CreateAndShow(view, NativeMenu.MENU_ID_STRIPE_SELECT);
				break;
			case R.id.button_envelopes_select:
				NativeMenu.CreateAndShow(view, NativeMenu.MENU_ID_ENVELOPE_SELECT);
				break;
			case R.id.button_shrink:
				ShrinkNamebar(!IsShrunk());
				break;
			default:
				Log.e(TAG, "Button not handled");
		}
	}
	
	/**
	 * Surface view whose drawing and grid state live in native code, reached through the
	 * NativeView surface callbacks. Its private static natives are callable from the enclosing
	 * fragment because the class is nested.
	 */
	public static class NamebarView extends NativeView
	{
		public NamebarView(Context context) 
		{
			super(context);
		}

		public NamebarView(Context context, AttributeSet attrs, int defStyle) 
		{
			super(context, attrs, defStyle);
		}

		public NamebarView(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			// Hides the view while it has no area, for example when laid out with width 0, and
			// shows it again once both sides are nonzero.
			setVisibility((w == 0 || h == 0)? View.INVISIBLE : View.VISIBLE);
		}
		
		private static native boolean IsGridVisible();
		private static native void ShowGrid(boolean visible);
		private static native void SetGridInterval(int interval);

		@Override protected native long OnSurfaceCreated(Surface surface,
				int format, int width, int height);
		@Override protected native void OnSurfaceDestroyed(long nativeContext);
		@Override protected native long OnSurfaceChanged(Surface surface,
				int format, int width, int height, long nativeContext);
		/**
		 * Instance native, so it needs the inflated view. CreateView uses it to size the button
		 * strip.
		 */
		private native int GetTimeAxisHeight();
	}
}
