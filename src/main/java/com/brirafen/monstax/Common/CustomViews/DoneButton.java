/*
 * Button subclass with the three standard constructors, so it can be built in code or inflated
 * from XML; onDraw only delegates, so it draws as a plain Button.
 */
package com.brirafen.monstax.Common.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class DoneButton extends Button
{
    public DoneButton(Context context)
    {
        super(context);
    }
    public DoneButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public DoneButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
    }
}
