// Stand-in for the showcase GuideView library's GuideView: no registry serves the library. An
// overlay over the activity's decor view dims the screen, rings the target view and shows the
// title beside it; a touch allowed by the DismissType removes it and tells the listener.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class GuideView extends View {
    private final String title;
    private final View targetView;
    private final GuideListener guideListener;
    private final DismissType dismissType;
    private final Paint dimPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect targetRect = new Rect();

    private GuideView(Context context, Builder builder) {
        super(context);
        title = builder.title;
        targetView = builder.targetView;
        guideListener = builder.guideListener;
        dismissType = builder.dismissType;
        dimPaint.setColor(0xB3000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dp(2));
        boxPaint.setColor(Color.WHITE);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.titleTextSize,
                getResources().getDisplayMetrics()));
    }

    public void show() {
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        if (guideListener != null) {
            guideListener.onDismiss(targetView);
        }
    }

    private void findTargetRect() {
        int[] own = new int[2];
        int[] target = new int[2];
        getLocationInWindow(own);
        targetView.getLocationInWindow(target);
        int left = target[0] - own[0];
        int top = target[1] - own[1];
        targetRect.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        findTargetRect();
        // The stub draws only the dim layer, a ring and a title box; the library's GuideView also
        // draws an indicator line joining the target to its message box and can show content text
        // below the title.
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        float radius = Math.max(targetRect.width(), targetRect.height()) / 2f + dp(6);
        canvas.drawCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), radius, ringPaint);

        if (title == null) {
            return;
        }
        float pad = dp(10);
        float boxWidth = titlePaint.measureText(title) + pad * 2;
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        float boxHeight = fm.descent - fm.ascent + pad * 2;
        float left = targetRect.exactCenterX() - boxWidth / 2;
        left = Math.max(pad, Math.min(left, getWidth() - boxWidth - pad));
        float top;
        if (targetRect.exactCenterY() < getHeight() / 2f) {
            top = targetRect.exactCenterY() + radius + pad;
        } else {
            top = targetRect.exactCenterY() - radius - pad - boxHeight;
        }
        canvas.drawRoundRect(new RectF(left, top, left + boxWidth, top + boxHeight), dp(6), dp(6), boxPaint);
        canvas.drawText(title, left + pad, top + pad - fm.ascent, titlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            findTargetRect();
            boolean inTarget = targetRect.contains((int) event.getX(), (int) event.getY());
            if (dismissType == DismissType.anywhere
                    || (dismissType == DismissType.targetView && inTarget)
                    || (dismissType == DismissType.outside && !inTarget)) {
                dismiss();
            }
        }
        return true;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private String title;
        private View targetView;
        private int contentTextSize;
        private int titleTextSize = 14;
        private GuideListener guideListener;
        private DismissType dismissType = DismissType.anywhere;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        /**
         * The content text size is stored but never read by this stub, which draws only the title;
         * in the library it sets the size of the content text shown under the title.
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder setGuideListener(GuideListener guideListener) {
            this.guideListener = guideListener;
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
