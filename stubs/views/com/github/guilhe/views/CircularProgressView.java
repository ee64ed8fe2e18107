/*
 * A small stand-in for the library view com.github.guilhe.views.CircularProgressView, which no
 * registry here serves. Written from the app's calls (ConnectActivity) plus setMax/getMax for a
 * 0-100 progress: a background ring and a progress arc (sweep = 360 * progress / max), optionally
 * animated with a ValueAnimator that reports each frame and the end to a callback.
 */
package com.github.guilhe.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressView extends View {

    public interface OnProgressChangeAnimationCallback {
        void onProgressChanged(float progress);

        void onAnimationFinished(float progress);
    }

    private float mProgress = 0f;
    private float mMax = 100f;
    private int mProgressColor = Color.parseColor("#FF4081");
    private int mRingColor = Color.LTGRAY;
    private boolean mBackgroundAlphaEnabled = false;
    private float mThickness;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private static final long FRAME_MS = 16;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ValueAnimator mAnimator;
    private long mAnimationStart;
    private OnProgressChangeAnimationCallback mCallback;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThickness = 8 * context.getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        setProgress(progress, false, 0);
    }

    // Moves to progress, animated over duration milliseconds when animate is true.
    public void setProgress(float progress, boolean animate, long duration) {
        cancelAnimation();
        float target = Math.max(0f, Math.min(mMax, progress));
        if (!animate || duration <= 0) {
            mProgress = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
                if (mCallback != null) {
                    mCallback.onProgressChanged(mProgress);
                }
            }
        });
        mAnimationStart = SystemClock.uptimeMillis();
        mHandler.post(mTick);
    }

    // Steps the animator from a Handler rather than from Choreographer frames, so an animation
    // the app restarts forever does not keep a Robolectric looper idling for ever.
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            ValueAnimator animator = mAnimator;
            if (animator == null) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - mAnimationStart;
            animator.setCurrentPlayTime(Math.min(elapsed, animator.getDuration()));
            if (elapsed < animator.getDuration()) {
                mHandler.postDelayed(this, FRAME_MS);
                return;
            }
            mAnimator = null;
            if (mCallback != null) {
                mCallback.onAnimationFinished(mProgress);
            }
        }
    };

    public float getMax() {
        return mMax;
    }

    public void setMax(float max) {
        mMax = max > 0 ? max : 1f;
        mProgress = Math.min(mProgress, mMax);
        invalidate();
    }

    // Back to 0 at once.
    public void resetProgress() {
        resetProgress(false);
    }

    // Back to 0, animated (over 300 ms, reported to the callback) when animate is true.
    public void resetProgress(boolean animate) {
        setProgress(0f, animate, 300);
    }

    public void setProgressAnimationCallback(OnProgressChangeAnimationCallback callback) {
        mCallback = callback;
    }

    // When enabled the ring is drawn in the progress colour, faded, instead of its own colour.
    public void setBackgroundAlphaEnabled(boolean enabled) {
        mBackgroundAlphaEnabled = enabled;
        invalidate();
    }

    // Sets the colour of the background ring.
    @Override
    public void setBackgroundColor(int color) {
        mRingColor = color;
        invalidate();
    }

    // A cancelled animation was replaced or reset, so it does not report an end.
    private void cancelAnimation() {
        mHandler.removeCallbacks(mTick);
        mAnimator = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = Math.min(mThickness, size / 4f);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mOval.set(left + stroke / 2f, top + stroke / 2f, left + size - stroke / 2f, top + size - stroke / 2f);

        mRingPaint.setStrokeWidth(stroke);
        if (mBackgroundAlphaEnabled) {
            mRingPaint.setColor(Color.argb(Color.alpha(mProgressColor) / 4, Color.red(mProgressColor),
                    Color.green(mProgressColor), Color.blue(mProgressColor)));
        } else {
            mRingPaint.setColor(mRingColor);
        }
        canvas.drawOval(mOval, mRingPaint);

        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(mProgressColor);
        canvas.drawArc(mOval, -90f, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
