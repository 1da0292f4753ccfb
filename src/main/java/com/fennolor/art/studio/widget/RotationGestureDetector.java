/*
 * Tracks the first pointer from its down and the second from its pointer-down, storing both start
 * positions and resetting the angle. Each move while both ids are set recomputes the angle from
 * the current positions and notifies the listener. Lifting a secondary pointer forgets the second
 * id, so moves stop reporting until another pointer lands; an up or cancel forgets both.
 * onTouchEvent always returns true.
 */
package com.fennolor.art.studio.widget;

import android.view.MotionEvent;

/**
 * Follows a two-finger turn: getAngle is the angle in degrees, within ±180 and counter-clockwise
 * positive, between the line through the two fingers when the second one landed and the line
 * through them now.
 */
public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;

    public interface OnRotationGestureListener {
        void onRotation(RotationGestureDetector detector);
    }

    private final OnRotationGestureListener listener;
    private int firstId = INVALID_POINTER_ID;
    private int secondId = INVALID_POINTER_ID;
    private float startX1, startY1, startX2, startY2;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                secondId = event.getPointerId(event.getActionIndex());
                int first = event.findPointerIndex(firstId);
                if (first < 0) break;
                startX1 = event.getX(first);
                startY1 = event.getY(first);
                startX2 = event.getX(event.getActionIndex());
                startY2 = event.getY(event.getActionIndex());
                // Each new second finger starts a fresh measurement from 0.
                angle = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstId != INVALID_POINTER_ID && secondId != INVALID_POINTER_ID) {
                    int i1 = event.findPointerIndex(firstId), i2 = event.findPointerIndex(secondId);
                    // findPointerIndex gives -1 for an id that is no longer in the event, so such
                    // a move is skipped.
                    if (i1 < 0 || i2 < 0) break;
                    angle = angleBetweenLines(event.getX(i1), event.getY(i1), event.getX(i2), event.getY(i2));
                    if (listener != null) listener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstId = INVALID_POINTER_ID;
                secondId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                secondId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }

    private float angleBetweenLines(float x1, float y1, float x2, float y2) {
        // Both angles are of the line from the second finger to the first. In screen coordinates,
        // where y grows downward, turning that line from pointing right (0) to pointing up (-90)
        // gives start minus now = 90, so counter-clockwise turns are positive.
        double start = Math.atan2(startY1 - startY2, startX1 - startX2);
        double now = Math.atan2(y1 - y2, x1 - x2);
        float degrees = (float) (Math.toDegrees(start - now) % 360);
        // % 360 keeps the sign of the difference, so results fall within -360..360 and are folded
        // into ±180: a start of 170 and a current -170 give 340, which becomes -20.
        if (degrees < -180f) degrees += 360f;
        if (degrees > 180f) degrees -= 360f;
        return degrees;
    }
}
