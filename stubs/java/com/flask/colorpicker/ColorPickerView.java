// Stand-in for the colour picker library's ColorPickerView: no registry serves the library. A
// hue (angle) and saturation (distance from the centre) wheel; a touch picks the colour under it,
// keeping the brightness and alpha of the colour last set.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library's view, which draws a wheel of separate dots and has linked lightness and
 * alpha sliders and colour listeners, this stub paints a continuous hue and saturation disc. It
 * has no listeners, so a touch only changes the colour that getSelectedColor returns.
 */
public class ColorPickerView extends View {
    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 0xFF;
    private Bitmap wheel;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4f);
    }

    /**
     * The callback flag is ignored and no listener is told. The library notifies its colour
     * listeners when the flag is true.
     */
    public void setColor(int color, boolean callback) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        wheel = null;
        invalidate();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private Bitmap makeWheel(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        float r = size / 2f;
        int[] pixels = new int[size * size];
        float[] pixel = {0f, 0f, hsv[2]};
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x + 0.5f - r;
                float dy = y + 0.5f - r;
                float d = (float) Math.sqrt(dx * dx + dy * dy);
                if (d <= r) {
                    pixel[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                    pixel[1] = d / r;
                    pixels[y * size + x] = Color.HSVToColor(pixel);
                }
            }
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        if (r <= 0) {
            return;
        }
        int size = (int) (r * 2);
        if (wheel == null || wheel.getWidth() != size) {
            wheel = makeWheel(size);
        }
        canvas.drawBitmap(wheel, centerX() - r, centerY() - r, null);

        double angle = Math.toRadians(hsv[0]);
        float mx = centerX() + (float) Math.cos(angle) * hsv[1] * r;
        float my = centerY() + (float) Math.sin(angle) * hsv[1] * r;
        markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(mx, my, r / 16f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float dx = event.getX() - centerX();
            float dy = event.getY() - centerY();
            hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            hsv[1] = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / radius());
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
