/*
 * ImageView that clips the canvas to a rounded rectangle and only then lets ImageView draw, so the
 * image is cut to that shape.
 */
package com.brirafen.monstax.Common.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 가로 폭의 절반을 반지름으로 잘라 둥글게 그린다.
        Path path = new Path();
        // Both radii are half the width: 100x100 gives radius 50 and a circle; 100x200 gives
        // semicircular top and bottom ends.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), getWidth()/2.0f,getWidth()/2.0f, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
