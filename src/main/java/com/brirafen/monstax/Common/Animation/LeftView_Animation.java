/*
 * Moves a view horizontally as an Animation: on each frame applyTransformation places the view's X
 * linearly between startX and targetX by the interpolated time, then requests layout.
 */
package com.brirafen.monstax.Common.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LeftView_Animation extends Animation
{
    View view;
    float startX, targetX;
    public LeftView_Animation(View view, float startX, float targetX)
    {
        this.view = view;
        this.startX  = startX;
        this.targetX = targetX;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Example: startX 0, targetX -300 and interpolatedTime 0.5 give X = 0 + (-300 - 0) * 0.5 =
        // -150.
        view.setX(startX + (targetX - startX) * interpolatedTime);
        view.requestLayout();
        //setX / 인자 : 화면상 왼쪽에서 떨어져 있는 pixel로 보여진다.
        //X좌표는 오른쪽으로 갈수록 증가한다.
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
