package com.brirafen.monstax.Common.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// View가 움직이도록 해주는 애니메이션, 타겟 뷰를 원하는 위치로 원하는 위치로 가도록해준다.
// 사용자가 View의 위치를 올리거나 내리도록 해준다.
public class ControlView_Animation extends Animation
{
    View view;
    float startY, targetY;
    public ControlView_Animation(View view, float startY, float targetY)
    {
        this.view = view;
        this.startY  = startY;
        this.targetY = targetY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Linear interpolation: with startY 100, targetY 300 and interpolatedTime 0.5 the view is
        // placed at 200. The view itself is moved, so the new Y stays after the animation ends.
        view.setY(startY + (targetY - startY) * interpolatedTime);
        view.requestLayout();
        //setY / 인자 : 화면상 최상단에서 떨어져 있는 pixel로 보여진다.
        //Y좌표는 아래로 갈수록 증가한다.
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
