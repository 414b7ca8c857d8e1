/*
 * Draws a bar whose width shrinks from full to zero as a countdown runs, then calls back once.
 * setDuration posts a repeating runnable on a main-thread handler that recomputes the elapsed
 * fraction every 100 ms and invalidates the view. onDraw reads that shared fraction and sizes the
 * bar from the left edge.
 */
package com.talroria.aisotp.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 倒计时进度条：剩余时间画成逐渐缩短的横条，时间到时回调 OnFinishListener。
 */
public class CountDownProgressBar extends View {

    // 进度刷新间隔（毫秒）
    private static final int STEP = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 已经过去的比例，0 到 1
    private float progress;

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
    }

    /**
     * 开始一次 duration 毫秒的倒计时；正在进行的倒计时被取消，不回调。
     */
    public void setDuration(final int duration, final OnFinishListener listener) {
        // A null token clears every pending runnable on this handler, which is how an earlier
        // countdown stops without calling its listener.
        handler.removeCallbacksAndMessages(null);
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The fraction is measured from the start time rather than by counting ticks, so
                // late ticks cause no drift; for example, 15000 ms of 30000 gives 0.5, a
                // half-width bar.
                progress = Math.min(1f, (float) elapsed / duration);
                invalidate();
                if (elapsed >= duration) {
                    listener.onFinish();
                } else {
                    handler.postDelayed(this, STEP);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * (1 - progress), getHeight(), paint);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
