/*
 * Draws a cross-shaped pad and turns touches into the same angle, power and direction values as
 * the joystick, using its angleOf and directionOf. onTouchEvent stores the last angle and power,
 * and onDraw brightens the cross while power is above 0. A runnable that reposts itself resends
 * the stored values between touch down and release, cancel or detach.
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
 * 十字方向键。Same values as JoystickView: angle 0 up / 90 right, power 0..100, direction 0
 * released, else 1..8 counter-clockwise from right (1 right, 3 up, 5 left, 7 down). Reported on
 * touch, on every move, every repeat interval while held, and once with 0, 0, 0 on release.
 */
public class ShiZiView extends View {

    public interface OnJoystickMoveListener {
        void onValueChanged(int angle, int power, int direction);
    }

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnJoystickMoveListener listener;
    private long repeatInterval = 100;
    private int lastAngle;
    private int lastPower;

    private final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            notifyValue();
            postDelayed(this, repeatInterval);
        }
    };

    public ShiZiView(Context context) {
        this(context, null);
    }

    public ShiZiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShiZiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnJoystickMoveListener(OnJoystickMoveListener listener, long repeatInterval) {
        this.listener = listener;
        this.repeatInterval = repeatInterval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Brighter while a direction is held.
        padPaint.setColor(lastPower > 0 ? Color.argb(0xCC, 0xFF, 0xFF, 0xFF) : Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        float w = getWidth();
        float h = getHeight();
        // Three bars form the cross: a full-height middle column, plus left and right squares in
        // the middle row.
        canvas.drawRect(w / 3, 0, w * 2 / 3, h, padPaint);
        canvas.drawRect(0, h / 3, w / 3, h * 2 / 3, padPaint);
        canvas.drawRect(w * 2 / 3, h / 3, w, h * 2 / 3, padPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Offsets are taken from the view's current centre on each event, because the view
                // keeps no stored geometry.
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                // Unlike the joystick, the touch is not clamped, and power is measured against
                // half the shorter side, capped at 100: on a 300 x 300 view, a touch at (250, 150)
                // gives angle 90, power 66 and direction 1.
                float radius = Math.min(getWidth(), getHeight()) / 2f;
                double distance = Math.sqrt(dx * dx + dy * dy);
                lastAngle = JoystickView.angleOf(dx, dy);
                // A zero-size view gives radius 0, so power is 0 and no direction is reported,
                // instead of dividing by zero.
                lastPower = radius > 0 ? (int) Math.min(100, 100 * distance / radius) : 0;
                invalidate();
                notifyValue();
                // Only touch down starts the repeat, after removing any queued one.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    removeCallbacks(repeatRunnable);
                    postDelayed(repeatRunnable, repeatInterval);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(repeatRunnable);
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
        // Ends the repeat chain when the view leaves the window.
        removeCallbacks(repeatRunnable);
    }

    private void notifyValue() {
        if (listener != null) {
            listener.onValueChanged(lastAngle, lastPower, JoystickView.directionOf(lastAngle, lastPower));
        }
    }
}
