/*
 * Holds process-wide display metrics and hands them to native rendering code. SetAllMetrics must
 * be called with a Context first: it stores the DisplayMetrics, works out the large-screen flag,
 * and passes scale, dpi, size and that flag to the native side unless the native library failed to
 * load. Most getters read the stored metrics directly and throw before that call, while
 * GetActualDip, and so GetDip and DipToPix, fall back to 1.
 */
package com.taltabex.common;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;

import com.taltabex.diapason.DiapasonApp;

public class RenderingUtils
{
	private static int thePixelFormat = PixelFormat.RGBA_8888;

	public static float GetDip()
	{
		return GetActualDip();
	}

	public static int DipToPix(int dip)
	{
		return (int)(dip*GetDip());
	}

	/**
	 * Scales a dip width to pixels and keeps a 20px margin: at scale 2, 300 dip becomes 600px, and
	 * on a 580px-wide screen 580 < 620, so 560 is returned.
	 */
	public static int GetDialogWidth(int width)
	{
		width = (int)(width * GetDip());
		return (GetScreenWidth() < width + 20) ? GetScreenWidth() - 20 : width;
	}

	public static float GetDpi()
	{
		return theDisplayMetrics.ydpi;
	}

	public static int GetDpiCategory()
	{
		return theDisplayMetrics.densityDpi;
	}

	/**
	 * Scale comes from the physical vertical dpi rather than the bucketed density: ydpi 320 gives
	 * 2.0.
	 */
	public static float GetActualDip()
	{
		if(theDisplayMetrics == null)
			return 1.f;
		return (float) (theDisplayMetrics.ydpi / 160.0);
	}

	public static float GetNominalDip()
	{
		return theDisplayMetrics.density;
	}

	public static int GetScreenWidth()
	{
		return theDisplayMetrics.widthPixels;
	}

	public static int GetScreenHeight()
	{
		return theDisplayMetrics.heightPixels;
	}

	/**
	 * Uses the nominal density, not GetDip, so it can differ from widths computed with DipToPix.
	 */
	public static double GetScreenWidthInDip()
	{
		return theDisplayMetrics.widthPixels / theDisplayMetrics.density;
	}

	// returns true if we're in portrait mode
	public static boolean IsPortrait(Context context)
	{
		int orientation = context.getResources().getConfiguration().orientation;
		return (orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public static native void StartRendering(long nativeInstanceNr);

	public static native void StopRendering(long nativeInstanceNr);

	public static void SetAllMetrics(Context context)
	{
		theDisplayMetrics = context.getResources().getDisplayMetrics();
		SetupIsScreenLarge(context);

		if(DiapasonApp.libraryLoadingError)
			return;

		try
		{
			NativeSetDisplayMetrics(GetDip(), GetDpi(), theDisplayMetrics.widthPixels, theDisplayMetrics.heightPixels, IsScreenLarge() ? 1 : 0);
		}
		catch (UnsatisfiedLinkError e)
		{
			nTrackLog.d("DisplayMetrics", "UnsatisfiedLinkError in NativeSetDisplayMetrics");
		}

		nTrackLog.d("DisplayMetrics",
				"Setting display metrix: "
				+ Integer.toString(theDisplayMetrics.widthPixels)
				+ ":" + Integer.toString(theDisplayMetrics.heightPixels)
				+ " DPI: " + Float.toString(GetDip()));
	}

	private static DisplayMetrics theDisplayMetrics;

	static private native void NativeSetDisplayMetrics(float Dip, float Dpi, int w, int h, int isLargeScreen);

	static private boolean isScreenLarge;

	private static void SetupIsScreenLarge(Context context)
	{
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Sizes at or above LARGE, such as xlarge, count as large.
		isScreenLarge = ((screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE));
	}

	public static boolean IsScreenLarge()
	{
		return isScreenLarge;
	}

	public static int GetPixelFormat()
	{
		return thePixelFormat;
	}

	/**
	 * Logs the screen size bucket and returns the masked size value.
	 */
	static public int TestScreenSize(Context context)
	{
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE)
			Dbg.msg("Large screen");
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			Dbg.msg("Normal screen");
		else if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
			Dbg.msg("Small screen");
		else
			Dbg.msg("Screen neither large, normal or small: " + screenSize);

		return screenSize;
	}

	public static native void PrintWindowsState();



	static public native void EnableGlobalNativeRendering(boolean bOnOff);
}
