package widget.gesture.rotation;

import android.view.MotionEvent;

/**
 * Follows the first two pointers of a gesture and reports, on each move while both are down, how
 * far the line between them turned since the previous event.
 */
public class RotationGestureDetector {
    public interface OnRotationGestureListener {
        void onRotation(RotationGestureDetector rotationDetector);
    }

    private static final int INVALID_POINTER_ID = -1;

    private final OnRotationGestureListener listener;
    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;
    private double lastLineAngle;
    private float angle;

    public RotationGestureDetector(OnRotationGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Degrees the line between the two pointers turned since the previous event, in (-180, 180];
     * positive is clockwise on screen.
     */
    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                secondPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId == INVALID_POINTER_ID) {
                    secondPointerId = event.getPointerId(event.getActionIndex());
                    Double start = lineAngle(event);
                    if (start != null) {
                        lastLineAngle = start;
                    } else {
                        secondPointerId = INVALID_POINTER_ID;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != INVALID_POINTER_ID && secondPointerId != INVALID_POINTER_ID) {
                    Double current = lineAngle(event);
                    if (current != null) {
                        double delta = Math.toDegrees(current - lastLineAngle) % 360.0;
                        if (delta > 180.0) {
                            delta -= 360.0;
                        } else if (delta <= -180.0) {
                            delta += 360.0;
                        }
                        lastLineAngle = current;
                        angle = (float) delta;
                        if (listener != null) {
                            listener.onRotation(this);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int liftedId = event.getPointerId(event.getActionIndex());
                if (liftedId == firstPointerId || liftedId == secondPointerId) {
                    // The pair is broken; a new second finger starts a new twist.
                    firstPointerId = liftedId == firstPointerId ? secondPointerId : firstPointerId;
                    secondPointerId = INVALID_POINTER_ID;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstPointerId = INVALID_POINTER_ID;
                secondPointerId = INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Angle in radians of the line from the first to the second pointer, or null when either is
     * missing from the event.
     */
    private Double lineAngle(MotionEvent event) {
        int first = event.findPointerIndex(firstPointerId);
        int second = event.findPointerIndex(secondPointerId);
        if (first < 0 || second < 0) {
            return null;
        }
        return Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first));
    }
}
