/*
 * Lets an ImageView ignore touches on its transparent parts. setupTouchMask scales the view's
 * bitmap to the view's layout width and height, then installs a touch listener that reads the
 * pixel under each touch from that scaled copy.
 */
package com.obrevo.game.input;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public final class TouchMaskHelper {
    private static Bitmap sourceBitmap;
    static Bitmap scaledBitmap;


    private static Bitmap getScaledBitmap() {
        return scaledBitmap;
    }

    private static void setupTouchMask(ImageView iv, View.OnClickListener onClickListener) {
        iv.setOnClickListener(onClickListener);
        Drawable drawable = iv.getDrawable();
        // The drawable must be a BitmapDrawable; another type throws here, after the click
        // listener is set but before the touch listener is.
        Bitmap sBitmap = ((BitmapDrawable) drawable).getBitmap();
        sourceBitmap = sBitmap;
        final Bitmap scaleBitmap = scaleBitmap(sBitmap, iv.getLayoutParams().width, iv.getLayoutParams().height);
        scaledBitmap = scaleBitmap;
        // Each listener keeps the mask scaled for its own view; the static field only holds the
        // most recent one.
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the touch so the click listener never sees it; a touch
                // outside the bitmap makes getPixel throw, and the catch returns false, which lets
                // the touch through.
                boolean z = false;
                try {
                    // consume touches on fully transparent pixels
                    if (scaleBitmap.getPixel((int) event.getX(), (int) event.getY()) == 0) {
                        z = true;
                    }
                    return z;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
    }

    /**
     * Scales each axis by target size over source size, so a 200 by 100 bitmap drawn at 400 by 50
     * uses factors 2.0 and 0.5, with filtering on.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) width) / ((float) bWidth), ((float) height) / ((float) bHeight));
        return Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
    }
}
