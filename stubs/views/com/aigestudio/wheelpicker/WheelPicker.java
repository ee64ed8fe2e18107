/*
 * A small stand-in for the library view com.aigestudio.wheelpicker.WheelPicker, which no registry
 * here serves. Written from the app's calls (StadiumActivity, Stadium_Picker_Dialog): a vertical
 * wheel of items (shown via toString()) with one selected position, scrolled by drag/fling and
 * snapped to the nearest item when the finger is lifted.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of items and one selected index. A drag adds to a pixel offset that is held between
 * the first and last item. onDraw lays the items out around the fractional position this gives.
 * Lifting the finger turns the offset, plus 0.15 of the fling velocity, into a new index. For
 * example, with the default 48-pixel rows and no fling, a 100-pixel drag down from index 5 lands
 * on round(5 − 100/48) = 3.
 */
public class WheelPicker extends View {

    private final List<Object> mItems = new ArrayList<>();
    // -1 while there are no items.
    private int mSelected = -1;

    private int mVisibleItemCount = 5;
    private int mItemSpace = 12;
    private int mItemTextSize = 36;
    private int mItemTextColor = Color.GRAY;
    private int mSelectedItemTextColor = Color.BLACK;
    private Typeface mTypeface;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Drag distance in pixels since ACTION_DOWN; positive when the content moves down.
    private float mDragOffset;
    private float mLastY;
    private VelocityTracker mVelocityTracker;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<?> data) {
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
        }
        mSelected = clamp(mSelected < 0 ? 0 : mSelected);
        mDragOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return mSelected;
    }

    public void setSelectedItemPosition(int position) {
        mSelected = clamp(position);
        mDragOffset = 0;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        mVisibleItemCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setItemSpace(int space) {
        mItemSpace = space;
        requestLayout();
        invalidate();
    }

    public void setItemTextSize(int size) {
        mItemTextSize = size;
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        mItemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
        requestLayout();
        invalidate();
    }

    private int clamp(int position) {
        if (mItems.isEmpty()) {
            return -1;
        }
        return Math.max(0, Math.min(mItems.size() - 1, position));
    }

    private int itemHeight() {
        return Math.max(1, mItemTextSize + mItemSpace);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mItemTextSize);
        float maxWidth = 0;
        for (Object item : mItems) {
            maxWidth = Math.max(maxWidth, mPaint.measureText(String.valueOf(item)));
        }
        int width = (int) Math.ceil(maxWidth) + getPaddingLeft() + getPaddingRight();
        int height = mVisibleItemCount * itemHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty()) {
            return;
        }
        int itemHeight = itemHeight();
        // Fractional position of the item shown at the centre while dragging.
        float position = mSelected - mDragOffset / itemHeight;
        int centre = Math.round(position);
        float centreX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int half = mVisibleItemCount / 2 + 1;

        mPaint.setTypeface(mTypeface);
        mPaint.setTextSize(mItemTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        for (int i = centre - half; i <= centre + half; i++) {
            if (i < 0 || i >= mItems.size()) {
                continue;
            }
            float y = centreY + (i - position) * itemHeight;
            mPaint.setColor(i == centre ? mSelectedItemTextColor : mItemTextColor);
            canvas.drawText(String.valueOf(mItems.get(i)), centreX, y + baselineShift, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mItems.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastY = event.getY();
                mDragOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Keep the wheel between the first and the last item.
                float max = mSelected * (float) itemHeight();
                float min = (mSelected - (mItems.size() - 1)) * (float) itemHeight();
                mDragOffset = Math.max(min, Math.min(max, mDragOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float fling = mVelocityTracker.getYVelocity() * 0.15f;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // The stub jumps to the target index at once, unlike the library, which settles
                // there with an animated scroll.
                int target = clamp(Math.round(mSelected - (mDragOffset + fling) / itemHeight()));
                mSelected = target;
                mDragOffset = 0;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
