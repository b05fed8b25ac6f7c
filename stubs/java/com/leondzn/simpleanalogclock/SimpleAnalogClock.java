// Stand-in for the SimpleAnalogClock library's clock view: no registry serves the library. Draws
// a dial with twelve hour marks and the hour, minute and second hands of the last time set.
package com.leondzn.simpleanalogclock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * This stub has only the Context constructor, so unlike the library's view it cannot be inflated
 * from a layout. It draws the face and hands as stroked lines and circles instead of tinted
 * drawables, and it moves only when setTime is called.
 */
public class SimpleAnalogClock extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hourTint = Color.BLACK;
    private int minuteTint = Color.BLACK;
    private int secondTint = Color.RED;
    private int faceTint = Color.BLACK;
    private int hour;
    private int minute;
    private int second;

    public SimpleAnalogClock(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setHourTint(int color) {
        hourTint = color;
        invalidate();
    }

    public void setMinuteTint(int color) {
        minuteTint = color;
        invalidate();
    }

    public void setSecondTint(int color) {
        secondTint = color;
        invalidate();
    }

    public void setFaceTint(int color) {
        faceTint = color;
        invalidate();
    }

    public void setTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f;
        if (r <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(faceTint);
        paint.setStrokeWidth(r / 20f);
        canvas.drawCircle(cx, cy, r - r / 40f, paint);
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(i * 30);
            float sin = (float) Math.sin(a);
            float cos = (float) Math.cos(a);
            canvas.drawLine(cx + sin * r * 0.8f, cy - cos * r * 0.8f, cx + sin * r * 0.9f, cy - cos * r * 0.9f, paint);
        }

        drawHand(canvas, cx, cy, (hour % 12 + minute / 60f) * 30f, r * 0.5f, r / 10f, hourTint);
        drawHand(canvas, cx, cy, (minute + second / 60f) * 6f, r * 0.75f, r / 14f, minuteTint);
        drawHand(canvas, cx, cy, second * 6f, r * 0.85f, r / 30f, secondTint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(secondTint);
        canvas.drawCircle(cx, cy, r / 14f, paint);
    }

    private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length, float width, int color) {
        double a = Math.toRadians(degrees);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * length, cy - (float) Math.cos(a) * length, paint);
    }
}
