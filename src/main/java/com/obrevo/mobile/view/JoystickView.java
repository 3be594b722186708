/*
 * Draws a round base with a movable knob and turns touches into stick values. onSizeChanged sets
 * the centre and radii. onTouchEvent moves the knob and stores angle and power, and notifyValue
 * adds the direction before calling the listener. A runnable that reposts itself resends the
 * stored values from touch down until release, cancel or detach.
 */
package com.obrevo.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 虚拟摇杆。Reports, while touched and then every repeat interval until released:
 * angle in degrees, -180..180, 0 up, 90 right, -90 left, ±180 down (screen y grows downward);
 * power 0..100 (distance from the centre over the stick radius, capped);
 * direction 0 released or centred, else 1..8 in 45° sectors counter-clockwise from right:
 * 1 right, 2 up-right, 3 up, 4 up-left, 5 left, 6 down-left, 7 down, 8 down-right.
 * Release reports angle 0, power 0, direction 0.
 */
public class JoystickView extends View {

    public interface OnJoystickMoveListener {
        void onValueChanged(int angle, int power, int direction);

        void onBarClick(int position);
    }

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnJoystickMoveListener listener;
    /**
     * Milliseconds between repeats while the stick is held; a value set through the setter takes
     * effect from the next repost.
     */
    private long repeatInterval = 100;
    private float centerX;
    private float centerY;
    private float xPosition;
    private float yPosition;
    private float joystickRadius;
    private float buttonRadius;
    private int lastAngle;
    private int lastPower;

    /**
     * Posts itself again after each send, until removeCallbacks stops it.
     */
    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            notifyValue();
            postDelayed(this, repeatInterval);
        }
    };

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        basePaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        knobPaint.setColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
    }

    public void setOnJoystickMoveListener(OnJoystickMoveListener listener, long repeatInterval) {
        this.listener = listener;
        this.repeatInterval = repeatInterval;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        xPosition = centerX;
        yPosition = centerY;
        // The base circle spans the shorter side, the knob takes a quarter of that radius and its
        // centre travels the rest, so the knob stays inside the base: 200 x 400 gives buttonRadius
        // 25 and joystickRadius 75.
        float half = Math.min(w, h) / 2f;
        buttonRadius = half * 0.25f;
        joystickRadius = half - buttonRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, joystickRadius + buttonRadius, basePaint);
        canvas.drawCircle(xPosition, yPosition, buttonRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                double distance = Math.sqrt(dx * dx + dy * dy);
                // A touch beyond the travel radius is scaled back onto its edge in the same
                // direction, so the knob never leaves the base.
                if (distance > joystickRadius && distance > 0) {
                    dx = (float) (dx * joystickRadius / distance);
                    dy = (float) (dy * joystickRadius / distance);
                }
                xPosition = centerX + dx;
                yPosition = centerY + dy;
                lastAngle = angleOf(dx, dy);
                // Power uses the unclamped distance and is capped at 100: with a 75 px radius, 30
                // px gives 40 and 150 px gives 100.
                lastPower = joystickRadius > 0 ? (int) Math.min(100, 100 * distance / joystickRadius) : 0;
                invalidate();
                notifyValue();
                // Only touch down starts the repeat; removing first keeps a single chain if a down
                // arrives while a repeat is still queued.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    removeCallbacks(repeatRunnable);
                    postDelayed(repeatRunnable, repeatInterval);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(repeatRunnable);
                xPosition = centerX;
                yPosition = centerY;
                lastAngle = 0;
                lastPower = 0;
                invalidate();
                notifyValue();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the repeat chain when the view leaves the window without a release.
        removeCallbacks(repeatRunnable);
    }

    private void notifyValue() {
        if (listener != null) {
            listener.onValueChanged(lastAngle, lastPower, directionOf(lastAngle, lastPower));
        }
    }

    /**
     * Degrees from straight up, clockwise positive: (0,-1) gives 0, (1,0) 90, (-1,0) -90, (0,1) 180.
     */
    static int angleOf(float dx, float dy) {
        // Passing dx and -dy makes up (where screen y falls) 0 and right 90; rounding gives whole
        // degrees.
        return (int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)));
    }

    /**
     * 0 at the centre, else the 45° sector counter-clockwise from right (1 right, 3 up, 5 left,
     * 7 down).
     */
    static int directionOf(int angle, int power) {
        // When power truncates to 0 there is no direction, whatever the angle: with a 75 px
        // radius, that is any touch under 0.75 px from the centre.
        if (power == 0) {
            return 0;
        }
        // Angle counter-clockwise from right, 0..359.
        int a = ((90 - angle) % 360 + 360) % 360;
        // Adding 22 centres each 45° sector on its direction. Angle 45 gives a = 45, and 67/45+1 =
        // 2 (up-right). Angle 180 gives a = 270, and 292/45+1 = 7 (down). Values of a from 338 to
        // 359 wrap to 1 (right).
        return (a + 22) % 360 / 45 + 1;
    }
}
