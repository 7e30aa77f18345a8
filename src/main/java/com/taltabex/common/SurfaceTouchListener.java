package com.taltabex.common;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Routes input from one view to the native window set by SetNativeRootWindow: raw touches,
 * pinches, double taps, long presses, key events and mouse wheel or right-click.
 */
@SuppressWarnings("JniMissingFunction")
public class SurfaceTouchListener extends GestureDetector.SimpleOnGestureListener
    implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
  private static final String TAG = "Surface onTouch"; //$NON-NLS-1$

  // Pointer action codes passed to the native layer
  private static final short NT_POINTER_UNCHANGED = 0;
  private static final short NT_POINTER_DOWN = 1;
  private static final short NT_POINTER_UP = 2;
  private static final short NT_POINTER_MOVE = 3;
  private static final short NT_POINTER_CANCELLED = 4;
  private static final short NT_POINTER_WHEEL = 5;

  private Context context;

  /**
   * Stays 0 until SetNativeRootWindow is called, and every dispatch passes it unchanged, so
   * earlier events are sent to window 0.
   */
  private long nativeRootWindow = 0;

  private GestureDetector gestDetector;
  private ScaleGestureDetector scaleDetector;
  private boolean gestureDetectionEnabled = false;
  /**
   * Last event given to onTouch. Gesture callbacks report this event instead of the one the
   * detector passes them, so the native side always gets the raw pointer set. A long press fires
   * later, when the system has recycled this event, so it reports the detector's own copy.
   */
  private MotionEvent currentEvent;
  boolean isPinching = false;
  private View surface;
  private int firstPointerId;

  /**
   * Event kind, passed as the action argument of DispatchMultiTouchEvent. The NT_POINTER codes
   * above describe each pointer inside it.
   */
  private static final int NT_TOUCH_RAW_EVENT = 0;
  private static final int NT_TOUCH_DOUBLECLICK = 1;
  private static final int NT_TOUCH_PINCH_BEGIN = 2;
  private static final int NT_TOUCH_PINCH_UPDATE = 3;
  private static final int NT_TOUCH_PINCH_END = 4;
  private static final int NT_TOUCH_LONGPRESS = 5;
  private static final int NT_TOUCH_WHEEL = 6;

  public SurfaceTouchListener(Context context, View surface) {
    this.context = context;
    gestDetector = new GestureDetector(context, this);
    scaleDetector = new ScaleGestureDetector(context, this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // With quick scale off, only a two-finger pinch starts scaling, and a double tap followed by
      // a drag stays a double tap. The setter exists from KitKat on.
      scaleDetector.setQuickScaleEnabled(false);
    }
    this.surface = surface;
  }

  public void SetNativeRootWindow(long nativeWindow) {
    nativeRootWindow = nativeWindow;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    // The event's coordinates are relative to the surface already, as for raw touches.
    SendMultitouchEvent(e, NT_TOUCH_LONGPRESS, null);
  }

  /**
   * These callbacks return false, so gestDetector.onTouchEvent returns false and onTouch still
   * sends the event as a raw touch.
   */
  @Override
  public boolean onScroll(
      MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public boolean onFling(
      MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
  }

  @Override
  public boolean onDoubleTap(MotionEvent e) {
    // Returning true stops onTouch from also sending this event as a raw touch.
    SendMultitouchEvent(currentEvent, NT_TOUCH_DOUBLECLICK, null);
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  // ScaleListener
  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    // The focus point is truncated to int and sent ahead of the pointers, at index 0 with action
    // -1.
    Point pp = new Point((int) detector.getFocusX(), (int) detector.getFocusY());
    // NOTIFY THE C++ EVENT (HERE, SCALE) and add the Point
    SendMultitouchEvent(currentEvent, NT_TOUCH_PINCH_UPDATE, pp);
    return true;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    Point pp = new Point((int) detector.getFocusX(), (int) detector.getFocusY());
    // Cleared in SendMultitouchEvent once a lift leaves fewer than two pointers.
    isPinching = true;
    // NOTIFY THE C++ EVENT (HERE, SCALE)
    SendMultitouchEvent(currentEvent, NT_TOUCH_PINCH_BEGIN, pp);
    return true;
  }

  void printSamples(MotionEvent ev) {
    final int historySize = ev.getHistorySize();
    final int pointerCount = ev.getPointerCount();
    int action = currentEvent.getActionMasked();
    for (int h = 0; h < historySize; h++) {
      for (int p = 0; p < pointerCount; p++) {
        Log.d(
            "HISTORICAL",
            "OLD action "
                + Integer.toString(action)
                + " At time %d:"
                + Long.toString(ev.getHistoricalEventTime(h))
                + " pointer "
                + Integer.toString(p)
                + " - "
                + Float.toString(ev.getX(p))
                + ":"
                + Float.toString(ev.getY(p)));
      }
    }
    for (int p = 0; p < pointerCount; p++) {
      Log.d(
          "HISTORICAL",
          "action "
              + Integer.toString(action)
              + " At time "
              + Long.toString(ev.getEventTime())
              + " pointer "
              + Integer.toString(p)
              + " - "
              + Float.toString(ev.getX(p))
              + ":"
              + Float.toString(ev.getY(p)));
    }
  }

  /**
   * Writes from index 1 and leaves index 0 for an extra point, so both arrays need at least
   * pointerCount + 1 entries.
   */
  private void GetPointersCoordinates(int[] pointersX, int[] pointersY, MotionEvent event) {
    final int pointerCount = event.getPointerCount();
    MotionEvent.PointerCoords ptr = new MotionEvent.PointerCoords();
    for (int i = 0; i < pointerCount; i++) {
      event.getPointerCoords(i, ptr);
      pointersX[i + 1] = (int) ptr.x;
      pointersY[i + 1] = (int) ptr.y;
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  /// This method is called when we get any callback for a touch of multiple points
  /// to be used when in C++ we need to handle multitouch
  ////////////////////////////////////////////////////////////////////////////
  private void SendMultitouchEvent(MotionEvent event, int eventAction, Point point) {
    final int pointCount = event.getPointerCount();
    final int action = event.getActionMasked();
    final int actionIndex = event.getActionIndex();

    // With an extra point, pointer i is stored at i + 1. For example, two fingers plus a focus
    // point give three entries, with the focus at 0.
    int arraySize = pointCount;
    int base = 0;
    // In case there is an additional Point
    // we also send it to NT layer
    if (null != point) {
      arraySize += 1;
      base = 1;
    }

    int[] pointersX = new int[arraySize];
    int[] pointersY = new int[arraySize];
    int[] pointersXYAction = new int[arraySize];

    // First element in our final array is a point value (if set)
    // other elements in array are just coordinates of every pointer (touch)
    if (null != point) {
      pointersX[0] = point.x;
      pointersY[0] = point.y;
      pointersXYAction[0] = -1; // means that value is not from touch
    }

    MotionEvent.PointerCoords ptr = new MotionEvent.PointerCoords();
    for (int i = 0; i < pointCount; i++) {
      event.getPointerCoords(i, ptr);
      pointersX[i + base] = (int) ptr.x;
      pointersY[i + base] = (int) ptr.y;
      // Pointer ids are small non-negative numbers, so the cast keeps them in the low 16 bits. For
      // example, pointer id 3 going down packs to (1 << 16) | 3 = 65539.
      short pointerId = (short) event.getPointerId(i);

      // Actions for each pointer (start, finished etc)
      short actionStatus = NT_POINTER_UNCHANGED;

      // DOWN and UP carry a single pointer at index 0. MOVE marks every pointer as moving.
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          if (i == actionIndex) actionStatus = NT_POINTER_DOWN;
          else actionStatus = NT_POINTER_UNCHANGED;
          break;
        case MotionEvent.ACTION_UP:
          if (i == actionIndex) actionStatus = NT_POINTER_UP;
          else actionStatus = NT_POINTER_UNCHANGED;
          // pointCount still includes the lifting pointer, so pinching stays on only if two or
          // more remain. Three fingers with one lifting keeps it on; two turns it off.
          isPinching = (pointCount > 2);
          break;
        case MotionEvent.ACTION_MOVE:
          actionStatus = NT_POINTER_MOVE;
          break;
        case MotionEvent.ACTION_POINTER_DOWN: {
          if (i == actionIndex) actionStatus = NT_POINTER_DOWN;
          else actionStatus = NT_POINTER_UNCHANGED;
          break;
        }
        case MotionEvent.ACTION_POINTER_UP:
          if (i == actionIndex) actionStatus = NT_POINTER_UP;
          else actionStatus = NT_POINTER_UNCHANGED;
          isPinching = (pointCount > 2);
          break;
        case MotionEvent.ACTION_CANCEL:
          actionStatus = NT_POINTER_CANCELLED;
          break;
        // Any other action, such as hover, sends nothing to the native layer.
        default:
          Log.e("Touch", "CURSOR - Unhandled touch gesture in SendMultitouchEvent");
          return;
      }
      // In the (last, most significant) 16 bits of int we put the value of the pointer action
      // In first 16 bits of int we put id (or order) of the pointer in the current set of pointers
      pointersXYAction[i + base] = (actionStatus << 16) | pointerId;
    }

    // The action index goes in the native pointerId slot, and wheel deltas are zero for touch.
    DispatchMultiTouchEvent(
        nativeRootWindow,
        eventAction,
        pointersX,
        pointersY,
        pointersXYAction,
        actionIndex,
        isPinching,
        gestureDetectionEnabled,
        0.0f,
        0.0f);
  }

  private native void DispatchMultiTouchEvent(
      long window,
      int action,
      final int[] pointers_x,
      final int[] pointers_y,
      final int[] pointers_xy_action,
      long pointerId,
      boolean isPinching,
      boolean gestureDetection,
      float wheel_x,
      float wheel_y);

  /**
   * Returning true keeps this view receiving the rest of the gesture. While a scale is in
   * progress, events are consumed here and only the scale callbacks notify the native side.
   */
  public boolean onTouch(View v, MotionEvent event) {
    currentEvent = event;
    if (gestureDetectionEnabled) {
      scaleDetector.onTouchEvent(event);
      if (scaleDetector.isInProgress()) {
        return true;
      }
      if (gestDetector.onTouchEvent(event)) {
        return true;
      }
    }
    // NOT SCALE EVENT
    SendMultitouchEvent(currentEvent, NT_TOUCH_RAW_EVENT, null);
    return true;
  }

  private native boolean DispatchKeyEvent(
      long window, int action, int keyCode, boolean isAlt, boolean isCtrl, boolean isShift);

  public void SetGestureDetection(boolean set) {
    gestureDetectionEnabled = set;
  }

  /**
   * Bare arrow keys return false and never reach the native layer. Arrows with a modifier, and all
   * other keys, return the native result.
   */
  public boolean DispatchKeyEvent(
      int action, int keyCode, boolean isAlt, boolean isCtrl, boolean isShift) {
    // We do filtering here, if we want to dispatch it or not
    final boolean blockSurfaceArrowsEvents = true;
    if (blockSurfaceArrowsEvents
        && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            || keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
      // If any of (isAlt/isCtrl/isShift) is true - let it go down to the native layer
      if (!isAlt && !isCtrl && !isShift) {
        return false;
      }
    }
    return DispatchKeyEvent(nativeRootWindow, action, keyCode, isAlt, isCtrl, isShift);
  }

  /*
   * Handler for mouse scroll events from external mice
   */
  public boolean onGenericMotionEvent(MotionEvent event) {
    // Only pointer-class sources are handled. Input from other sources returns false.
    if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
      final int action = event.getAction();
      if (action == MotionEvent.ACTION_SCROLL) {
        MotionEvent.PointerCoords ptr = new MotionEvent.PointerCoords();
        event.getPointerCoords(0, ptr);
        // The scroll deltas are passed through as wheel_x and wheel_y.
        float delta_x = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
        float delta_y = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        int[] pointersX = new int[1];
        int[] pointersY = new int[1];
        int[] pointersXYAction = new int[1];
        pointersX[0] = (int) ptr.x;
        pointersY[0] = (int) ptr.y;
        short pointerId = (short) event.getPointerId(0);

        // Actions for each pointer (start, finished etc)
        short actionStatus = NT_POINTER_WHEEL;
        // Packs to (5 << 16) | id.
        pointersXYAction[0] = (actionStatus << 16) | pointerId;

        DispatchMultiTouchEvent(
            nativeRootWindow,
            NT_TOUCH_WHEEL,
            pointersX,
            pointersY,
            pointersXYAction,
            event.getActionIndex(),
            false,
            false,
            delta_x,
            delta_y);

        return true;
      } else if (action == MotionEvent.ACTION_BUTTON_PRESS) {
        // Only the secondary button is handled, and it is sent as a long press at the cursor, in
        // surface coordinates like touch long presses.
        if ((event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0) {
          MotionEvent.PointerCoords ptr = new MotionEvent.PointerCoords();
          event.getPointerCoords(0, ptr);
          int[] pointersX = new int[1];
          int[] pointersY = new int[1];
          int[] pointersXYAction = new int[1];
          pointersX[0] = (int) ptr.x;
          pointersY[0] = (int) ptr.y;
          short pointerId = (short) event.getPointerId(0);

          // Actions for each pointer (start, finished etc)
          short actionStatus = NT_POINTER_DOWN;
          pointersXYAction[0] = (actionStatus << 16) | pointerId;

          DispatchMultiTouchEvent(
              nativeRootWindow,
              NT_TOUCH_LONGPRESS,
              pointersX,
              pointersY,
              pointersXYAction,
              event.getActionIndex(),
              false,
              true, // secondary button press is sent as a long press
              0.0f,
              0.0f);

          return true;
        }

        return false;
      }
    }
    return false;
  }
};
