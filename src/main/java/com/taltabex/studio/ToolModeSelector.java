/*
 * Shows a focusable popup with a horizontally scrolling row of five tool buttons and applies the
 * chosen tool mode. The constructor builds each ToolView once and registers this object as its
 * click listener. Show centres the popup on the anchor view's window, and Dismiss closes it. A
 * click maps the pressed button to a ToolChangedDelegate.Mode, tells the optional delegate, passes
 * the mode to native code and closes the popup. GetCurrentMode reads the native mode back through
 * its own fixed number table.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

public class ToolModeSelector implements View.OnClickListener {
	/**
	 * A clickable tile with an icon above a 12sp label; all three constructors build the same
	 * children.
	 */
	private static class ToolView extends LinearLayout {

		ImageView img;
		TextView txt;

		public ToolView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			int pad = RenderingUtils.DipToPix(6);
			setPadding(pad, pad, pad, pad);
			setBackgroundResource(R.drawable.transport_btn_bg);

			img = new ImageView(getContext());
			// Height 0 with weight 1 makes the image and the label split the padded tile height
			// evenly.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0, 1.0f);
			lp.gravity = Gravity.BOTTOM;
			img.setLayoutParams(lp);

			addView(img);
			txt = new TextView(getContext());
			lp.gravity = Gravity.TOP;
			txt.setLayoutParams(lp);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(12);
			addView(txt);
		}

		public ToolView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(LinearLayout.VERTICAL);
			int pad = RenderingUtils.DipToPix(6);
			setPadding(pad, pad, pad, pad);
			setBackgroundResource(R.drawable.transport_btn_bg);

			img = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0, 1.0f);
			lp.gravity = Gravity.BOTTOM;
			img.setLayoutParams(lp);

			addView(img);
			txt = new TextView(getContext());
			lp.gravity = Gravity.TOP;
			txt.setLayoutParams(lp);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(12);
			addView(txt);
		}

		public ToolView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			setOrientation(LinearLayout.VERTICAL);
			int pad = RenderingUtils.DipToPix(6);
			setPadding(pad, pad, pad, pad);
			setBackgroundResource(R.drawable.transport_btn_bg);

			img = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0, 1.0f);
			lp.gravity = Gravity.BOTTOM;
			img.setLayoutParams(lp);

			addView(img);
			txt = new TextView(getContext());
			lp.gravity = Gravity.TOP;
			txt.setLayoutParams(lp);
			txt.setGravity(Gravity.CENTER);
			txt.setTextSize(12);
			addView(txt);

		}

		/**
		 * Gives the tile its label, icon and click handler, and places it at (row, col) as a 112
		 * dip square with a 4 dip margin on every side. The constructor calls this before addView,
		 * so the grid gets these GridLayout params when the tile is added.
		 */
		public void Setup(int row, int col, OnClickListener l, String name, int res) {
			int button_size = RenderingUtils.DipToPix(112);
			int margin = RenderingUtils.DipToPix(4);

			setOnClickListener(l);
			txt.setText(name);
			img.setImageResource(res);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(row),
					GridLayout.spec(col));
			lp.width = button_size;
			lp.height = button_size;
			lp.setMargins(margin, margin, margin, margin);
			setLayoutParams(lp);
		}
	}

	String TAG = "Tool Mode Selector";
	/**
	 * Created once in the constructor and reused by each Show and Dismiss.
	 */
	private PopupWindow popup;
	private View anchorView;
	private GridLayout popupLayout;
	private double dp = 1.0;
	private ToolView panButton;

	private ToolView selectButton;

	private ToolView moveButton;

	private ToolView envelopeButton;
	private ToolView flextimeButton;
	/**
	 * Optional; onClick skips the callback while this is null.
	 */
	ToolChangedDelegate toolChangedDelegate;

	void SetToolChangedDelegate(ToolChangedDelegate toolChangedDelegate) {
		this.toolChangedDelegate = toolChangedDelegate;
	}

	/**
	 * All five buttons sit in row 0, columns 0 to 4, giving a row of about 5 * 120 = 600 dip. The
	 * HorizontalScrollView scrolls that row on a screen narrower than that.
	 */
	public ToolModeSelector(Activity activity, View parent) {
		dp = RenderingUtils.GetNominalDip();
		anchorView = parent;
		popup = new PopupWindow(activity);
		popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes key and touch focus while it is shown.
		popup.setFocusable(true);

		// The grid sits inside a HorizontalScrollView, which becomes the popup's content view, so
		// scrolling moves the whole row.
		HorizontalScrollView sv = new HorizontalScrollView(activity);
		popupLayout = new GridLayout(activity);
		sv.addView(popupLayout);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		popupLayout.setLayoutParams(lp);

		popupLayout.setOrientation(LinearLayout.VERTICAL);

		panButton = new ToolView(activity);
		panButton.Setup(0, 0, this, "Pan mode", R.drawable.move_big);
		popupLayout.addView(panButton);

		selectButton = new ToolView(activity);
		selectButton.Setup(0, 1, this, "Selection mode", R.drawable.draw_big);
		popupLayout.addView(selectButton);

		moveButton = new ToolView(activity);
		moveButton.Setup(0, 2, this, "Move clips mode", R.drawable.drag_big);
		popupLayout.addView(moveButton);

		envelopeButton = new ToolView(activity);
		envelopeButton.Setup(0, 3, this, "Draw envelopes mode", R.drawable.envelope_big);
		popupLayout.addView(envelopeButton);

		flextimeButton = new ToolView(activity);
		flextimeButton.Setup(0, 4, this, "Flextime", R.drawable.flextime_big);
		popupLayout.addView(flextimeButton);

		popup.setContentView(sv);
	}

	public void Dismiss() {
		popup.dismiss();
	}

	public ToolChangedDelegate.Mode GetCurrentMode() {
		ToolChangedDelegate.Mode m;
		int native_mode = NativeGetToolMode();
		// Native numbers map as 0 envelope, 1 move, 2 select and 3 pan; any other value, negatives
		// included, reads as FLEXTIME.
		switch (native_mode) {
		case 0:
			m = ToolChangedDelegate.Mode.ENVELOPE;
			break;
		case 1:
			m = ToolChangedDelegate.Mode.MOVE;
			break;
		case 2:
			m = ToolChangedDelegate.Mode.SELECT;
			break;
		case 3:
			m = ToolChangedDelegate.Mode.PAN;
			break;
		default:
			m = ToolChangedDelegate.Mode.FLEXTIME;
			break;
		}
		return m;
	}

	public void Show(boolean atCenter) {
		// Centres the popup in the window that holds anchorView, with zero x and y offset.
		popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// PAN is the fallback: a view that matches no button logs an error and still applies PAN.
		ToolChangedDelegate.Mode mode = ToolChangedDelegate.Mode.PAN;
		if (v == envelopeButton) {
			mode = ToolChangedDelegate.Mode.ENVELOPE;
		} else if (v == moveButton) {
			mode = ToolChangedDelegate.Mode.MOVE;
		} else if (v == selectButton) {
			mode = ToolChangedDelegate.Mode.SELECT;
		} else if (v == panButton) {
			mode = ToolChangedDelegate.Mode.PAN;
		} else if (v == flextimeButton){
			mode = ToolChangedDelegate.Mode.FLEXTIME;
		} else {
			Log.e(TAG, "Mode option not handled!");
		}
		// The delegate hears of the change before native code is updated.
		if (toolChangedDelegate != null) {
			toolChangedDelegate.OnToolChanged(mode);
		}
		// Native code receives the mode's declaration index in ToolChangedDelegate.Mode.
		NativeSetToolMode(mode.ordinal());
		Dismiss();
	}

	private final static int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	private native void NativeSetToolMode(int mode);

	private native int NativeGetToolMode();

}
