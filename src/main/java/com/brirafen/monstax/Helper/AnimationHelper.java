/*
 * Starts view animations for movement, fading and rotation, each keeping its last frame after it
 * ends. Instances come from getInstance, which lazily makes one shared object, or from, which
 * makes a new one per call; none hold state.
 */
package com.brirafen.monstax.Helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper extends Activity{

    private static AnimationHelper instance;

    public static AnimationHelper getInstance() {
        if (instance == null) {
            // Locks only while no instance exists; the second check stops two threads from each
            // creating one.
            synchronized (AnimationHelper.class) {
                if (instance == null) {
                    instance = new AnimationHelper();
                }
            }
        }
        return instance;
    }

    private AnimationHelper(){}

    private AnimationHelper(Context context){

    }

    public static AnimationHelper from(Context context){
        return new AnimationHelper(context);
    }

    public void moveAnimation(View view,final float Fx, final float Tx, final float Fy, final float Ty, int duration) {
        // Offsets are pixels relative to the view's position: Fy 0 and Ty 100 slide it 100 px
        // down.
        TranslateAnimation moveY = new TranslateAnimation(Fx, Tx, Fy, Ty);
        moveY.setDuration(duration);
        // Only the drawing stays at the end point; the view's layout position and touch area do
        // not move.
        moveY.setFillAfter(true);
        view.startAnimation(moveY);
    }
    public void alphaAnimation(View view,boolean change,int duration){
        if (change) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(duration);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
    }

    public void rotateAnimation( View view, final float start, final float end, int duration ){
        // The pivot is the view's own center; angles are in degrees.
        RotateAnimation animation = new RotateAnimation(start, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);// 애니메이션 동작시간 설정(1/1000초단위)
        animation.setFillAfter(true);
        view.startAnimation(animation);

    }
}
