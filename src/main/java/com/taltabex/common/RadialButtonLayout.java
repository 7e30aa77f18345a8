/*
 * Presents five view buttons stacked in one spot that fan out on an arc when tapped and fold back
 * when one is chosen or the background is tapped. onClick switches between the two states: opening
 * calls show for each button and fades in a background fill, and closing goes through CloseMenu,
 * which calls hide for each button and fades the fill out. The registered RadialMenuClickListener
 * receives the chosen button's id, plus stop and restart spectrum ids around each transition, so
 * setMenuListener must be called before the first click or CloseMenu. lastViewClicked tracks the
 * selected button, which is kept on top of the closed stack.
 */
package com.taltabex.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;

import java.lang.ref.WeakReference;

public class RadialButtonLayout extends FrameLayout implements View.OnClickListener
{
	/**
	 * Length in milliseconds of every open and close animation, for the buttons and the background
	 * fill alike.
	 */
	private static final long DURATION_SHORT = 200;
	/**
	 * Set by the opening branch of onClick and cleared by CloseMenu; it decides which branch
	 * onClick takes.
	 */
	private boolean isOpen = false;
	private Toast toast;
	private WeakReference<Context> weakContext;

	View btn_menu_main;
	View backgroud_fill;
	View btn_menu_needle;
	View btn_menu_fork;
	View btn_menu_sonogram;
	View btn_menu_spectrum;
	View btn_menu_3d;
	View menu_extra_buttons;
	/**
	 * Cached result of the check in UpdatePurchased; when false, the sonogram and 3D buttons are
	 * faded to transparent on close and back to opaque on open.
	 */
	boolean isPurchased;

	/**
	 * All buttons rest at the same spot when closed, so the one brought to front is the only one
	 * visible.
	 */
	View lastViewClicked = null;

	public RadialButtonLayout(Context context)
	{
		this(context, null);
	}

	public RadialButtonLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RadialButtonLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		weakContext = new WeakReference<Context>(context);

		LayoutInflater
				.from(context)
				.inflate(R.layout.circle_menu, this);

		backgroud_fill = findViewById(R.id.backgroud_fill);
		btn_menu_needle = findViewById(R.id.btn_menu_needle);
		btn_menu_fork = findViewById(R.id.btn_menu_fork);
		btn_menu_sonogram = findViewById(R.id.btn_menu_sonogram);
		btn_menu_3d = findViewById(R.id.btn_menu_3d);

		// Must run after btn_menu_3d and btn_menu_sonogram are looked up, since it casts and
		// changes them; passing true leaves their images alone when already purchased.
		UpdatePurchased(context,true);

		btn_menu_spectrum = findViewById(R.id.btn_menu_spectrum);

		btn_menu_needle.setOnClickListener(this);
		btn_menu_fork.setOnClickListener(this);
		btn_menu_sonogram.setOnClickListener(this);
		btn_menu_3d.setOnClickListener(this);
		btn_menu_spectrum.setOnClickListener(this);

		lastViewClicked = btn_menu_spectrum;

		lastViewClicked.bringToFront();
		menu_extra_buttons = findViewById(R.id.menu_extra_buttons);
		// The extra buttons stay hidden until the opening fade of the background finishes.
		menu_extra_buttons.setVisibility(View.GONE);
	}

	/**
	 * Returns a button to its resting spot at translation 0,0, instantly when direct is true or
	 * over DURATION_SHORT otherwise; either way the selected button ends above the others, and an
	 * unpurchased extra button goes transparent.
	 */
	private final void hide(final View child, boolean direct,boolean isExtraButton)
	{
		if (direct)
		{
			child.setTranslationX(0);
			child.setTranslationY(0);
			if(isExtraButton && !isPurchased)
				child.setAlpha(0f);
			lastViewClicked.bringToFront();
		}
		else
		{
			ViewPropertyAnimator animator = child.animate()
					.setDuration(DURATION_SHORT)
					.translationX(0f)
					.translationY(0f);
			if(isExtraButton && !isPurchased)
				animator = animator.alpha(0f);
			AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					// Raising after the animation makes the selected button cover the others once
					// they have all reached the stack.
					if (child != lastViewClicked)
						lastViewClicked.bringToFront();
				}
			};
			animator.setListener(animatorListenerAdapter)
					.start();
		}
	}

	// offset is the 1-based slot of the button around the circle
	private final void show(final View child, final int offset, final int radius,boolean isExtraButton)
	{
		// The angle is 126 degrees plus 72 per slot, so slots 1 to 5 land at 198, 270, 342, 414
		// (54) and 486 (126) degrees, five evenly spaced points on a full circle.
		float startRadial = 126;
		final float radialStep = 360 / 5.0f;
		final float radial = startRadial + radialStep * offset;
		float rad = (float) (radial * Math.PI / 180);
		final float my_density = getResources().getDisplayMetrics().density;
		// The circle's centre sits 200dp above the resting spot; for slot 2 at density 2 with
		// radius 200px, 270 degrees gives cos 0 and sin -1, so tranX is 0 and tranY is -200 - 400
		// = -600px, straight up.
		final float dp200 = 200 * my_density;
		final float tranX = (radius * (float) Math.cos(rad));
		final float tranY = (radius * (float) Math.sin(rad)) - dp200;

		ViewPropertyAnimator animator = child.animate()
				.setDuration(DURATION_SHORT)
				.translationX(tranX)
				.translationY(tranY)
				.alpha(1);
		if(isExtraButton && !isPurchased)
			animator = animator.alpha(1f);
		animator.start();
	}

	/**
	 * With immediate everything snaps shut and spectrum restarts at once; otherwise spectrum is
	 * stopped, the fill fades out, and the restart waits for the fade to end.
	 */
	public void CloseMenu(boolean immediate)
	{
		lastViewClicked.setSelected(false);
		lastViewClicked.bringToFront();

		hide(btn_menu_spectrum, immediate,false);
		hide(btn_menu_needle, immediate,false);
		hide(btn_menu_fork, immediate,false);
		// Sonogram and 3D count as extra buttons, so they fade out too when not purchased.
		hide(btn_menu_sonogram, immediate,true);
		hide(btn_menu_3d, immediate,true);
		isOpen = false;
		setClickable(false);
		menu_extra_buttons.setVisibility(View.GONE);

		if (immediate)
		{
			backgroud_fill.setAlpha(0);
			backgroud_fill.setVisibility(INVISIBLE);
			RestartSpectrum();
		}
		else
		{
			StopSpectrum();
			backgroud_fill.animate()
					.setDuration(DURATION_SHORT)
					.alpha(0)
					.setListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animator)
						{
							super.onAnimationEnd(animator);
							backgroud_fill.setVisibility(INVISIBLE);
							RestartSpectrum();
						}
					})
					.start();
		}
	}

	RadialMenuClickListener menuListener;

	/**
	 * Both helpers forward a fixed resource id through menuListener, which is null until
	 * setMenuListener is called.
	 */
	void RestartSpectrum()
	{
		menuListener.onClick(R.id.restart_spectrum);
	}

	void StopSpectrum()
	{
		menuListener.onClick(R.id.stop_spectrum);
	}

	/**
	 * Unpurchased gets the off images at alpha 0; purchased gets the normal images at alpha 1,
	 * unless update_only_if_not_purchased is true, in which case nothing changes.
	 */
	public void UpdatePurchased(Context context,boolean update_only_if_not_purchased)
	{
		isPurchased = DiapasonApp.IsAdsRemovalPurchased();
		if (!isPurchased)
		{
			((ImageView) btn_menu_3d).setImageDrawable(context.getResources().getDrawable(R.drawable.view_button_3d_off));
			btn_menu_3d.setAlpha(0f);
			((ImageView) btn_menu_sonogram).setImageDrawable(context.getResources().getDrawable(R.drawable.view_button_sonogram_off));
			btn_menu_sonogram.setAlpha(0f);
		}
		else
			if(update_only_if_not_purchased)
				return;
		else
			{
				((ImageView) btn_menu_3d).setImageDrawable(context.getResources().getDrawable(R.drawable.view_button_3d));
				btn_menu_3d.setAlpha(1f);
				((ImageView) btn_menu_sonogram).setImageDrawable(context.getResources().getDrawable(R.drawable.view_button_sonogram));
				btn_menu_sonogram.setAlpha(1f);
			}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		if (isInEditMode())
		{
			return;
		}

	}

	public void onButtonClicked(View view)
	{
		view.getId();
	}

	@Override
	public void onClick(View clickedView)
	{
		bringToFront();

		if (isOpen)
		{
			lastViewClicked.setSelected(false);

			// A button id is reported and becomes the new selection; a tap on the layout
			// background falls to default and only closes the menu, keeping the previous
			// selection.
			int clickedId = clickedView.getId();
			switch (clickedId)
			{
				case R.id.btn_menu_spectrum:
				case R.id.btn_menu_needle:
				case R.id.btn_menu_fork:
				case R.id.btn_menu_sonogram:
				case R.id.btn_menu_3d:
					menuListener.onClick(clickedView.getId());
					lastViewClicked = clickedView;
					break;
				default:
					break;
			}

			CloseMenu(false);
		}
		else
		{
			// Spectrum stays stopped while the buttons fan out 100dp from the centre and restarts
			// once the background fill has faded in.
			StopSpectrum();
			int radius = (int) (100 * getResources().getDisplayMetrics().density);
			lastViewClicked.setSelected(true);

			show(btn_menu_spectrum, 1, radius,false);
			show(btn_menu_needle, 2, radius,false);
			show(btn_menu_fork, 3, radius,false);
			show(btn_menu_sonogram, 4, radius,true);
			show(btn_menu_3d, 5, radius,true);
			isOpen = true;
			setOnClickListener(this); // Dummy listener, just to be clickable
			// Lets taps outside the buttons close the menu; CloseMenu turns this off again.
			setClickable(true);
			backgroud_fill.setAlpha(0f);
			backgroud_fill.setVisibility(View.VISIBLE);

			backgroud_fill.animate()
					.setDuration(DURATION_SHORT)
					.alpha(1f)
					.setListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animator)
						{
							super.onAnimationEnd(animator);
							menu_extra_buttons.setVisibility(View.VISIBLE);
							RestartSpectrum();
						}
					})
					.start();
		}
		bringToFront();
	}

	/**
	 * Marks a button as selected without opening the menu; id must belong to a view inside this
	 * layout, or bringToFront is called on null.
	 */
	public void selectButton(int id)
	{
		lastViewClicked = findViewById(id);
		lastViewClicked.bringToFront();
	}

	public void setMenuListener(RadialMenuClickListener menuListener)
	{
		this.menuListener = menuListener;
	}

	public interface RadialMenuClickListener
	{
		void onClick(int id);
	}
}
