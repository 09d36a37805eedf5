package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the IndicatorSeekBar library (not served): a working seek bar. It draws a grey
 * track, the played part in white and a round thumb (unless hidden), and over the thumb the
 * indicator text, where "${PROGRESS}" stands for the progress, while the indicator's content view
 * is VISIBLE. Dragging sets the progress and tells the listener (fromUser true); setProgress tells
 * it too (fromUser false).
 */
public class IndicatorSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Indicator indicator;
    private OnSeekChangeListener listener;
    private float max = 100, progress;
    private boolean thumbHidden;
    private String textFormat = "${PROGRESS}";

    /**
     * Only View attributes are read; the library's own isb_ attributes, such as isb_max, are
     * ignored here.
     */
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new Indicator(context);
        paint.setTextSize(24);
        setMinimumHeight(64);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        change(progress, false);
    }

    public void hideThumb(boolean hide) {
        thumbHidden = hide;
        invalidate();
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setIndicatorTextFormat(String format) {
        textFormat = format;
        invalidate();
    }

    private void change(float value, boolean fromUser) {
        progress = Math.max(0, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onSeeking(new SeekParams(Math.round(progress), fromUser));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (!isEnabled() || width <= 0) {
            return false;
        }
        float value = (event.getX() - getPaddingLeft()) * max / width;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                change(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                change(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float y = getHeight() * 0.7f;
        float x = left + (right - left) * (max > 0 ? progress / max : 0);
        // Colours, track height and thumb radius are fixed; the library takes them from isb_
        // attributes.
        paint.setColor(Color.GRAY);
        canvas.drawRect(left, y - 3, right, y + 3, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, y - 3, x, y + 3, paint);
        if (!thumbHidden) {
            canvas.drawCircle(x, y, 10, paint);
        }
        if (indicator.getContentView().getVisibility() == VISIBLE) {
            String text = textFormat.replace("${PROGRESS}", String.valueOf(Math.round(progress)));
            canvas.drawText(text, Math.max(left, x - paint.measureText(text) / 2), y - 16, paint);
        }
    }
}
