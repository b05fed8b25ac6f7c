// Stand-in for the alphabet index fast-scroll RecyclerView library: no registry serves the
// library. Draws a bar of the adapter's SectionIndexer sections along the right edge; touching a
// letter scrolls the list to that section.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private float indexbarMargin;
    private Object[] sections = new Object[0];
    private boolean scrolling;

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
        init();
    }

    /**
     * No custom attributes are read from attrs in this stub, so index bar size, color and margin
     * settings given in XML are ignored, whereas the library reads them from its own styleable
     * attributes.
     */
    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barPaint.setColor(Color.BLACK);
        barPaint.setAlpha(153);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setIndexTextSize(12);
        indexbarMargin = dp(4);
    }

    public void setIndexBarTransparentValue(int alpha) {
        barPaint.setAlpha(alpha);
        invalidate();
    }

    public void setIndexbarMargin(float margin) {
        indexbarMargin = margin;
        invalidate();
    }

    public void setIndexTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!(getAdapter() instanceof SectionIndexer)) {
            return;
        }
        sections = ((SectionIndexer) getAdapter()).getSections();
        if (sections.length == 0) {
            return;
        }
        float barWidth = textPaint.getTextSize() * 1.6f;
        barRect.set(getWidth() - indexbarMargin - barWidth, indexbarMargin, getWidth() - indexbarMargin,
                getHeight() - indexbarMargin);
        canvas.drawRoundRect(barRect, barWidth / 2, barWidth / 2, barPaint);

        float step = barRect.height() / sections.length;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < sections.length; i++) {
            float baseline = barRect.top + step * i + (step - fm.ascent - fm.descent) / 2;
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && inBar(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inBar(event)) {
                    // Touching the bar here only scrolls the list; the library by default also
                    // shows a large preview of the touched section letter, which this stub never
                    // draws.
                    scrolling = true;
                    scrollToSection(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrolling) {
                    scrollToSection(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean inBar(MotionEvent event) {
        return sections.length > 0 && barRect.contains(event.getX(), event.getY());
    }

    private void scrollToSection(float y) {
        int section = (int) ((y - barRect.top) * sections.length / barRect.height());
        section = Math.max(0, Math.min(section, sections.length - 1));
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }
}
