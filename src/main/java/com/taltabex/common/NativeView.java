/*
 * Hosts a native-rendered window on an Android SurfaceView. The surface callbacks hand the Surface
 * to subclass hooks, which return a native root window pointer, and that pointer is passed to the
 * SurfaceTouchListener so touch, mouse and key input reach the same window. The expected order is
 * created, then changed any number of times, then destroyed; nativeRootWindowPtr,
 * isSurfaceCreated, theSurface and the last size and format fields carry state between these
 * calls. The view also opens UI for native code: a text prompt whose result returns through a
 * native callback, and a popup context menu. Key events other than a few system keys are logged
 * and offered to the touch listener before default handling.
 */
package com.taltabex.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.taltabex.studio.ListPopupMenu;

import java.util.ArrayList;

public abstract class NativeView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceTouchListener touchListener = null;
    /**
     * Set from the return of OnSurfaceCreated and OnSurfaceChanged, including 0. surfaceDestroyed
     * passes it to OnSurfaceDestroyed but does not reset it, which is why GetNativeRootWindowPtr
     * also checks isSurfaceCreated.
     */
    protected long nativeRootWindowPtr = 0;

    boolean isSurfaceCreated = false;
    Surface theSurface = null;

    public static final int nTrackTransitionMs = 125;

    /**
     * Counts entries into surfaceCreated so an outer call can tell that a nested one ran during
     * setFormat.
     */
    int reenter = 0;

    /**
     * Last surface size and format; -1 and -999 mean no live surface and are restored in
     * surfaceDestroyed.
     */
    int lastWidth = -1, lastHeight = -1;
    int lastFormat = -999;

    public NativeView(Context context) {
        super(context);

        Init();
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public NativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init();
    }

    /**
     * Shared by every constructor. Gesture detection starts off until SetGesturesEnabled(true),
     * and focus in touch mode lets the view take key events after a tap. Registering the holder
     * callback is what makes the surface methods below run.
     */
    private void Init() {
        touchListener = new SurfaceTouchListener(getContext(), this);
        touchListener.SetGestureDetection(false);

        setOnTouchListener(touchListener);

        setHapticFeedbackEnabled(false);

        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);

        getHolder().addCallback(this);
    }

    /**
     * OnSurfaceCreated and OnSurfaceChanged return the native root window pointer to store;
     * OnSurfaceDestroyed receives the stored one.
     */
    protected abstract long OnSurfaceChanged(Surface surface, int newSurfaceWidth, int newSurfaceHeight, int newFormat, long oldWindow);
    protected abstract long OnSurfaceCreated(Surface surface, int surfaceWidth, int surfaceHeight, int surfaceFormat);
    protected abstract void OnSurfaceDestroyed(long window);

    /**
     * Empty hooks, each called last in its surface callback, after the pointer and the touch
     * listener have been updated.
     */
    protected void AfterNativeViewCreated() {

    }
    protected void AfterNativeViewChanged() {

    }
    protected void AfterNativeViewDestroyed() {

    }


    /**
     * Returns 0 while no surface is live, even when the field still holds the pointer of a
     * destroyed window.
     */
    protected long GetNativeRootWindowPtr() {
        if(!isSurfaceCreated)
            return 0;

        return nativeRootWindowPtr;
    }

    /**
     * Packs the on-screen origin into one long, with y in the upper 32 bits and x in the lower.
     * For example, x = 100 and y = 200 gives (200 << 32) | 100 = 858993459300. A negative x fills
     * only the lower 32 bits, so y stays intact.
     */
    public long GetRootPosition() {
        int[] locOnScreen = new int[2];
        getLocationOnScreen(locOnScreen);
        return (((long)locOnScreen[1]) << 32) | (locOnScreen[0] & 0xFFFFFFFFL);
    }

    /**
     * OK passes the typed text with success true; Cancel, the back key or a touch outside pass an
     * empty string with success false. An empty entry and a cancel can only be told apart by the
     * flag.
     */
    public void GetStringForParameter(String parameterName, String currentValue, final long callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(parameterName);

        // Set up the input
        final EditText input = new EditText(getContext());
        // Plain text input, starting from the current value
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(currentValue);
        builder.setView(input);

        // The EditText is read when OK is clicked, so the callback receives whatever the user left
        // in the field.
        builder.setPositiveButton(getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                final String text = input.getText().toString();
                GetStringForParameterCallback(callback, text, true);
            }
        });
        builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GetStringForParameterCallback(callback, "", false);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GetStringForParameterCallback(callback, "", false);
            }
        });

        builder.show();
    }
    /**
     * Implemented natively; callback is the value passed into GetStringForParameter, returned
     * unchanged.
     */
    native void GetStringForParameterCallback(long callback, String value, boolean success);

    /**
     * Window-management requests that do nothing here; subclasses override the ones they handle.
     */
    public void OnRestoreRequested() {

    }
    public void OnMinimizeRequested() {

    }
    public void OnMaximizeRequested() {

    }
    public void OnDestroyRequested() {

    }
    public void OnMinimizeForDrag() {

    }
    public void OnSetGeometryRequested(int desktop, int x, int y, int width, int height, int event) {

    }

    public void SetGesturesEnabled(boolean enabled) {
        touchListener.SetGestureDetection(enabled);
    }

    /**
     * The three arrays are parallel. items.length sets the count, so ids and extraInfos must hold
     * at least as many entries, or the loop throws ArrayIndexOutOfBoundsException. x and y place
     * the menu inside this view, which serves as its anchor.
     */
    public void ShowContextMenu(int x, int y, String[] items, int[] ids, long[] extraInfos) {
        ArrayList<String> avItems = new ArrayList<>();
        ArrayList<Integer> avItemIds = new ArrayList<>();
        ArrayList<Long> avItemIppIdx = new ArrayList<>();

        for(int i = 0; i < items.length; i++)
        {
            avItems.add(items[i]);
            avItemIds.add(ids[i]);
            avItemIppIdx.add(extraInfos[i]);
        }

        ListPopupMenu popup = new ListPopupMenu(this);
        popup.SetItems(avItems, avItemIds, avItemIppIdx);
        popup.SetPositionInsideAnchor(x, y);
        popup.Show();
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event) {
        // A mouse button press takes focus, so later key events are delivered to this view.
        if(event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS)
            requestFocus();

        if(touchListener.onGenericMotionEvent(event))
            return true;

        return super.onGenericMotionEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // System and volume keys skip logging and the touch listener and go straight to default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_BUTTON_16:
                return super.onKeyDown(keyCode, event);
            default:
        }

        // Type 0 marks key down and 1 marks key up, both for the log and for DispatchKeyEvent. If
        // the listener does not consume the key, default handling runs.
        LogKey(0, keyCode, event);

        if(touchListener.DispatchKeyEvent(0, keyCode, event.isShiftPressed(), event.isAltPressed(), event.isCtrlPressed()))
            return true;

        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_BUTTON_16:
                return super.onKeyUp(keyCode, event);
            default:
        }

        LogKey(1, keyCode, event);

        if(touchListener.DispatchKeyEvent(1, keyCode, event.isShiftPressed(), event.isAltPressed(), event.isCtrlPressed()))
            return true;

        return super.onKeyUp(keyCode, event);
    }

    void LogKey(int type, int keyCode, KeyEvent event) {
        String uplow = "";
        switch (type) {
            case 0:
                uplow = "onKeyDown";
                break;
            default:
                uplow = "onKeyUp";
                break;
        }
        Log.d("KEYBOARD", uplow + ": " + Integer.toString(keyCode)
                + (event.isCtrlPressed() ? " CTRL " : " NOCTRL ")
                + (event.isAltPressed() ? " ALT " : " NOALT ")
                + (event.isShiftPressed() ? " SHIFT " : " NOSHIFT "));
    }

    /**
     * With a click listener set, the touch listener is detached so taps reach onClick; passing
     * null reattaches it. The drag listener returns false, so every drag is declined.
     */
    @Override public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);

        setOnTouchListener(listener != null ? null : touchListener);

        setOnDragListener(new OnDragListener() {
            @Override public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("", "SURF - changed: " + width + "x" + height);

        // When Android reports a different format, the holder is switched to the renderer's pixel
        // format. The native side always gets curFormat, while lastFormat keeps the format the
        // holder reported.
        int curFormat = RenderingUtils.GetPixelFormat();

        if (format != curFormat)
            holder.setFormat(curFormat);

        theSurface = holder.getSurface();

        lastWidth = width;
        lastHeight = height;
        lastFormat = format;

        // The native side receives the current window and returns the one to use from now on,
        // which may be a different pointer; touch and key input follow it. A view that stores its
        // window later itself returns 0 here, and the touch listener keeps the one it has.
        nativeRootWindowPtr = OnSurfaceChanged(theSurface, width, height, curFormat, nativeRootWindowPtr);
        if (nativeRootWindowPtr != 0)
            touchListener.SetNativeRootWindow(nativeRootWindowPtr);

        AfterNativeViewChanged();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("", "SURF - created");

        Rect rect = holder.getSurfaceFrame();
        int format = RenderingUtils.GetPixelFormat();

        int reenterCnt = ++reenter;
        lastFormat = format;
        holder.setFormat(format);

        // If setFormat triggers a nested surfaceCreated before it returns, that call increments
        // reenter. This outer call then sees a mismatch and returns, leaving the setup to the
        // nested call.
        if(reenterCnt != reenter)
            return;

        theSurface = holder.getSurface();
        nativeRootWindowPtr = OnSurfaceCreated(theSurface, rect.width(), rect.height(), format);
        lastWidth = rect.width();
        lastHeight = rect.height();

        // Set only after the native window exists, so GetNativeRootWindowPtr keeps returning 0
        // until then.
        isSurfaceCreated = true;

        // Unlike surfaceChanged, this passes the pointer on even when it is 0.
        touchListener.SetNativeRootWindow(nativeRootWindowPtr);

        AfterNativeViewCreated();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("", "SURF - destroyed");

        // The native window is released first. The listener is then cut off with 0 so input stops
        // going to it, and the cached surface, size and format fields return to their no-surface
        // values.
        OnSurfaceDestroyed(nativeRootWindowPtr);

        isSurfaceCreated = false;

        touchListener.SetNativeRootWindow(0);

        theSurface = null;

        lastWidth = -1;
        lastHeight = -1;
        lastFormat = -999;

        AfterNativeViewDestroyed();
    }
}
