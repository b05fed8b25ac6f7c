// Stand-in for the round-corner progress bar library's TextRoundCornerProgressBar: no registry
// serves the library. A horizontal bar with rounded ends, filled to progress out of 100, with a
// text drawn over it.
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Unlike the library's bar, this stub reads none of its XML attributes: colours start from fixed
 * greys and white, the text size is fixed at 12sp, and the maximum stays at 100 because there is
 * no setMax.
 */
public class TextRoundCornerProgressBar extends View {
    private static final float MAX = 100f;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;
    private String progressText = "";

    public TextRoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0xFFDDDDDD);
        progressPaint.setColor(0xFF888888);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTextProgressColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(progress, MAX));
        invalidate();
    }

    public void setProgressText(String text) {
        progressText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float radius = (bottom - top) / 2f;

        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        if (progress > 0) {
            rect.set(left, top, left + (right - left) * progress / MAX, bottom);
            canvas.drawRoundRect(rect, radius, radius, progressPaint);
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(progressText, (left + right) / 2f, (top + bottom - fm.ascent - fm.descent) / 2f, textPaint);
    }
}
